/*
 * Sets up a message history or compose screen from an Intent supplied when the fragment is
 * constructed. onCreateView inflates the layout into the inherited fragView and then runs
 * onPostCreateView, which reads the Intent's "TYPE" extra. CONVERSATION fills the recipient field
 * from the extras, titles the activity with the sender and hides the recipient row. COMPOSE and
 * COMPOSE_TO show that row and attach a contact autocomplete, and COMPOSE_TO also prefills the
 * "TO" extra. Fields such as myIntent, fragView, toView, isNewMessage and myClickListener are
 * inherited from BaseHistoryFragment.
 */
package uk.co.pelvafen.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import java.util.ArrayList;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.p1db2.adapter.P1ContactArrayAdapter;
import uk.co.pelvafen.p1db2.dao.ContactDB;

public class HistoryFragment extends BaseHistoryFragment {


    // maps a delivery type code to its list icon
    private Drawable getTypeDrawable(int type) {

        Context context = P1BaseApplication.getInstance().getApplicationContext();
        Drawable typeImage = null;

        if (type == 1) {
            typeImage = context.getDrawable(R.drawable.ic_list_ic_call);
        } else if (type == 2) {
            typeImage = context.getDrawable(R.drawable.ic_list_ic_call);
        } else if (type == 3) {
            typeImage = context.getDrawable(R.drawable.ic_list_ic_call);
        } else if (type == 4) {
            typeImage = context.getDrawable(R.drawable.ic_list_ic_email);
        } else if (type == 5) {
            typeImage = context.getDrawable(R.drawable.ic_list_ic_pager);
        } else if (type == 6) {
            typeImage = context.getDrawable(R.drawable.ic_list_ic_im2);
        } else if (type == 7) {
            typeImage = context.getDrawable(R.drawable.ic_list_ic_cellphone);
        } else if (type == 8) {
            typeImage = context.getDrawable(R.drawable.ic_list_ic_call);
        }

        return typeImage;

    }





    /**
     * With myIntent left null, onPostCreateView skips all setup.
     */
    public HistoryFragment() {

        super();
        myIntent=null;

    }


    /**
     * The Intent must be non-null, because its extras are read right away.
     */
    public HistoryFragment(Intent i) {

        this();
        myIntent = i;
        String type = myIntent.getStringExtra("TYPE");

    }




    @Override
    public void onCreate(Bundle savedInstanceBundle) {

        super.onCreate(savedInstanceBundle);
    }

    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup container,
                             Bundle savedInstanceBundle) {

        Log.w("PageOne Start", "onCreateView");

        super.onCreateView(infalter, container,
                savedInstanceBundle);

        this.inflator = infalter;

        // fragView must be set before onPostCreateView, which finds every view through
        // getFragView().
        fragView = inflator.inflate(R.layout.history_new_msg_new2, container, false);

        onPostCreateView();

        return fragView;

    }

    @Override
    public void onPostCreateView() {


        Intent i = getMyIntent();
        // When there is no Intent, nothing is configured and the base onPostCreateView is not
        // reached from here.
        if (i != null) {

            String type = i.getStringExtra("TYPE");
            toView = getFragView().findViewById(R.id.sendToLayout);
            toAddressesET = (AutoCompleteTextView) getFragView().findViewById(R.id.toAddress_autocomplete_textview);
            // mutate() gives this view its own copy of the background, so the white filter does
            // not change other views that share the same drawable.
            toAddressesET.getBackground().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            // The match ignores case, so "conversation" also selects this branch; a null or
            // unknown type skips every branch.
            if (type != null && type.equalsIgnoreCase("CONVERSATION")) {
                Bundle b = i.getExtras();
                sender = b.getString("SENDER");
                dispositive = b.getString("DISPOSITIVE");
                // getInt returns 0 if TYPE_DISPOSITIVE is missing.
                typeDispositive = b.getInt("TYPE_DISPOSITIVE");

                toAddressesET.setText(dispositive);
                this.getActivity().setTitle(sender);

                // Marks the screen as an existing conversation rather than a new message.
                isNewMessage = false;

                toView.setVisibility(View.GONE);
                getFragView().findViewById(R.id.myList);

                super.onPostCreateView();

            } else if (type != null && type.equalsIgnoreCase("COMPOSE")) {
                this.getActivity().setTitle("Compose");
                toView.setVisibility(View.VISIBLE);
                isNewMessage = true;
                // The cast requires the application to return an ArrayList; any other List type
                // would throw ClassCastException.
                ArrayList<ContactDB> aList = (ArrayList<ContactDB>) (getP1Application().getP1AllContactArray());
                P1ContactArrayAdapter adapter = new P1ContactArrayAdapter(getActivity(), R.id.contact_name_tv, aList, R.layout.contact_auto_list_member, R.id.caNameTV, R.id.caDescTV, R.id.caAddressTV);

                // Suggestions appear only after two characters have been typed.
                toAddressesET.setThreshold(2);
                toAddressesET.setAdapter(adapter);

                ImageButton btnSmsRecp = (ImageButton) getFragView().findViewById(R.id.contactSelectBtn);
                // The layout may not contain the picker button, so the listener is set only when
                // the button is found.
                if (btnSmsRecp != null) {
                    btnSmsRecp.setOnClickListener(myClickListener);
                }


            } else if (type != null && type.equalsIgnoreCase("COMPOSE_TO")) {
                this.getActivity().setTitle("Compose");
                toView.setVisibility(View.VISIBLE);
                isNewMessage = true;
                ArrayList<ContactDB> aList = (ArrayList<ContactDB>) (getP1Application().getP1AllContactArray());
                P1ContactArrayAdapter adapter = new P1ContactArrayAdapter(getActivity(), R.id.contact_name_tv, aList, R.layout.contact_auto_list_member, R.id.caNameTV, R.id.caDescTV, R.id.caAddressTV);

                toAddressesET.setThreshold(2);
                toAddressesET.setAdapter(adapter);

                // A missing "TO" extra gives null here.
                String toAddura = i.getStringExtra("TO");

                toAddressesET.setText(toAddura);

                ImageButton btnSmsRecp = (ImageButton) getFragView().findViewById(R.id.contactSelectBtn);
                if (btnSmsRecp != null) {
                    btnSmsRecp.setOnClickListener(myClickListener);
                }


            }

            // Runs for any present Intent, including a null or unrecognised TYPE.
            super.onPostCreateView();

        }
    }

    @Override
    public boolean onP1Click(View v) {
        return super.onP1Click(v);

    }

}
