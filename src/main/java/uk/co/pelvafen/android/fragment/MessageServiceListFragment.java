/*
 * Shows the user's message history as a list of conversation summaries read from the local
 * database, with a row of service buttons (SOS, location, lone worker, console) and a status
 * picker above it. onCreateView inflates the layout and calls setMemberView through
 * postAuthenticated, which binds the ListView, its adapter and one shared click listener to each
 * newly inflated layout. loadMemberListData replaces dataList, tags each entry with a contact
 * channel code, decides whether a detail pane is visible and then opens a conversation beside the
 * list or as a separate activity. The fragment is registered with EventBus from onCreate to
 * onDestroy, and its database and REST event handlers, like onP1Recieve, reload the list on the
 * main thread. prepareStatusDialog has to run before showStatusDialog or setUserStatus, because
 * both use the dialog and the status array it builds.
 */
package uk.co.pelvafen.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.pelvafen.android.sync.authenticator.AuthenticatorActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.ConsoleActivity;
import uk.co.pelvafen.android.activity.ContactActivity;
import uk.co.pelvafen.android.activity.HistoryDetailActivity;
import uk.co.pelvafen.android.activity.LWHistoryDetailActivity;
import uk.co.pelvafen.android.activity.LoneWorkerActivity;
import uk.co.pelvafen.android.activity.MyPreferenceActivity;
import uk.co.pelvafen.android.activity.P1AppCompactActivity;
import uk.co.pelvafen.android.activity.P1GoogleMapActivity;
import uk.co.pelvafen.android.activity.SOSHistoryDetailActivity;
import uk.co.pelvafen.android.activity.SosActivity;
import uk.co.pelvafen.android.activity.dialog.MessageServiceDialog;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.sync.platform.P1AccountManager;
import uk.co.pelvafen.android.util.CompatibilityUtil;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.account.SendStatusRequest;
import uk.co.pelvafen.entity.history.HistorySummaryBean;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.util.GenericConstants;

public class MessageServiceListFragment extends Fragment {

    /**
     * Tag for this class's log lines; some other log calls in the class pass their own literal
     * tags.
     */
    public static final String TAG = "PageOne";
    /**
     * Created in setMemberView and null until then; loadMemberListData only notifies it when it
     * exists.
     */
    private MyCustomAdapter mAdapter = null;
    /**
     * Rows shown by the adapter. Loading swaps in a new list instead of editing this one, and the
     * adapter reads the field through the outer instance, so a swap plus notifyDataSetChanged is
     * enough to redraw.
     */
    ArrayList<HistorySummaryBean> dataList = new ArrayList<HistorySummaryBean>();
    /**
     * -1 means the theme ID has not been read yet; isDarkTheme fills it on first use and then
     * reuses it.
     */
    private int themeID = -1;
    /**
     * Kept from onCreateView so that the adapter can inflate its rows.
     */
    private LayoutInflater inflator = null;
    private ListView myList = null;
    private ServiceUtil serviceUtil = null;
    /**
     * Status labels indexed by status number; filled from a string-array resource by
     * prepareStatusDialog.
     */
    private String[] myStatusArray = null;
    protected AlertDialog statusDialog = null;
    private ImageButton nSOSIB = null;
    private ImageButton nLocationIB = null;
    private ImageButton nLWIB = null;
    private ImageButton nExitIB = null;
    private ImageButton nConsoleIB = null;
    private ImageButton dropDownStatusIB = null;
    private TextView statusDescription = null;
    private View fragView = null;
    private Menu menu = null;
    /**
     * Index of the stored status, read from default preferences in prepareStatusDialog and used as
     * the dialog's checked item.
     */
    private int currentStatus = 1;
    /**
     * Last index passed to setUserStatus; it becomes currentStatus only when setCurrentStatus is
     * called.
     */
    private int requestedStatus = 1;
    /**
     * Recomputed on every loadMemberListData and false before the first load.
     */
    private boolean mDualPane;

    /**
     * Holds the most recent detail fragment created by setMyFragment or setMyFragmentTablet.
     */
    private BaseHistoryFragment historyDetialsFrag=null;


    /**
     * Android re-creates fragments through this public no-argument constructor.
     */
    public MessageServiceListFragment() {
    }

    public MessageServiceListFragment(int con) {
    }

    //Fired when the fragment is created
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Tells the host activity to include this fragment in its options menu callbacks.
        setHasOptionsMenu(true);

        // Registration makes the two @Subscribe onEvent methods receive posts; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);

    }


    @Override
    public void onDestroy() {
        // Clears the static flag that checkEnabledServices sets to true on success, so code
        // reading it sees services as unchecked once this fragment is gone.
        P1AccountManager.ServicesChecked = false;
        super.onDestroy();
        // Unregistering here stops event delivery to a destroyed fragment.
        EventBus.getDefault().unregister(this);


    }

    //OnCreateView for the fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.w("PageOne Start", getClass().getSimpleName() + "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflator = inflater;
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        this.fragView = inflater.inflate(R.layout.memberlist, container, false);
        // Caches the application's ServiceUtil before setMemberView and later account checks use
        // it.
        this.serviceUtil = getServiceUtil();

        //post authenticated is called to setup the defaults for the fragment view

        postAuthenticated();

        //Return the new fragment view
        return fragView;

    }


    //Public methods

    // Gets activitys P1Application so that global variables can be set
    public P1Application getP1Application() {
        // Requires the fragment to be attached; getActivity() returns null otherwise and the call
        // throws.
        return (P1Application) getActivity().getApplication();
    }


    //Calls setMemberView() to setup the default properties
    public void postAuthenticated() {

        // Any exception while finding or wiring views is logged, and onCreateView still returns
        // the inflated view.
        try {

            setMemberView();

        }
        catch (Exception e) {

            Log.e(TAG, "postAuthenticated", e);
        }
    }


    //returns ServiceUtil instance
    private ServiceUtil getServiceUtil() {

        // Fetched from the application once and then reused from the field.
        if (serviceUtil == null) {

            serviceUtil = getP1Application().getServiceUtil();
        }

        return serviceUtil;

    }

    //Opens the LoneWorker Activity
    public void openLoneWorkerActivity() {

        // Request code 2 is shared with showSosService and showLWService.
        Intent loneWActivity = new Intent(this.getMyContext(), LoneWorkerActivity.class);
        startActivityForResult(loneWActivity, 2);
    }


    public Context getMyContext() {
        // The application context, not the activity, is used to build every Intent in this class.
        return P1BaseApplication.getInstance().getApplicationContext();
    }



    public void finish() {

        // Delegates to closeP1App after logging.
        Log.d(TAG, "MessageServiceActivity, Activity Finished");
        closeP1App();

    }


    //Closes the P1 app through the hosting activity
    public void closeP1App() {
        FragmentActivity currentActivity = getActivity();
        // Only a P1AppCompactActivity host can close the app; any other host, or a null activity
        // after detach, makes this a no-op.
        if (currentActivity instanceof P1AppCompactActivity) {

            ((P1AppCompactActivity)currentActivity).closeMyApp();
        }
    }




    /**
     * Load the conversation list for display
     */
    public void loadMemberListData() {


        // All failures are logged, which leaves dataList as it was at the moment of the failure.
        try {


            // Conversation mode 1 loads findHistorySummary, any other mode loads
            // findHistoryConversationSummary; the cast assumes the returned list is an ArrayList.
            if (getP1Application().getConversationMode() == 1) {

                this.dataList = (ArrayList<HistorySummaryBean>) DbProviderClientSyn.getInstance().findHistorySummary();

            } else {

                this.dataList = (ArrayList<HistorySummaryBean>) DbProviderClientSyn.getInstance().findHistoryConversationSummary();

            }

            //TODO: This needs to be incorperated into the aove SQL
            this.setTypeObjetc();


            //Check to see if we are dualPlane
            View detailsFrame = getActivity().findViewById(R.id.message_thread);
            // The layout is treated as dual pane only when the activity contains a message_thread
            // view and that view is VISIBLE; a missing or hidden view gives false.
            mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;


            //If in dual plane mode, select thread
            if(isDualPane()){

                //On Dual Pane Start, we want a conversation to load entailed with the frame
                //if we do not have a least 1 conversation, then we load a compooser
                if(dataList != null && dataList.size() >= 1) {

                    // On a dual-pane load the first summary (index 0) fills the detail pane; with
                    // an empty or null list the three-argument overload opens a blank composer
                    // there instead.
                    HistorySummaryBean itemSelectedOnStartup = dataList.get(0);

                    // Uses the five-argument overload so the remote address and channel code
                    // travel with the conversation.
                    showConversation(itemSelectedOnStartup.getDisplayName(),
                            itemSelectedOnStartup.getType(),
                            itemSelectedOnStartup.getTransactionID(),
                            itemSelectedOnStartup.getRemoteAddress(),
                            itemSelectedOnStartup.getTypeObject());

                }else {

                        //No conversations, just open a composer window instead
                        showConversation(null,GenericConstants.TypeID.TID_SEND_MESSAGE.getValue(), -1);

                }
            }

            //only the message list adpater if it exists
            if(mAdapter != null){
                // Skipped before setMemberView has created the adapter, because refreshDataList
                // dereferences both mAdapter and myList.
                refreshDataList();
            }


        }
        catch (Exception e) {

            // The log label differs from the method name, which matters when searching logs.
            Log.e(TAG, "loadDataList", e);

        }

    }


    /**
     * Shows a conversation in detail
     * This method either adds a fragment [for tablet landscape]
     * or opens an activity for all other layouts . . . . . .
     */
    private void showConversation(String sender, int bodyType, int requestID, String dispositive, int typeDispositive){

        // Private variant used by list clicks and the dual-pane startup; it also has a
        // tablet-landscape branch that the public overload lacks.
        Intent conversationActivity = null;

        // Lone-worker types are tested before SOS types, so a body type matching both opens the
        // lone-worker detail; anything else opens the general history detail.
        if (RestProviderClient.isLoneWorkerCommmand(bodyType)) {
            Log.d(TAG, "TYPE LW REQUEST");
            conversationActivity = new Intent(this.getMyContext(), LWHistoryDetailActivity.class);
        }

        else if (RestProviderClient.isSosCommmand(bodyType)) {
            Log.d(TAG, "TYPE SOS INFO");
            conversationActivity = new Intent(this.getMyContext(), SOSHistoryDetailActivity.class);
        } else {

            conversationActivity = new Intent(this.getMyContext(), HistoryDetailActivity.class);
        }

        // See if we have a sender field so we know which conversation to go to
        Bundle bundle = new Bundle();

        //Pull up the compose window
        if ( sender == null ) {
            // With no sender the bundle asks for a composer, and requestID, dispositive and
            // typeDispositive are ignored.
            bundle.putString("TYPE", "COMPOSE");
            bundle.putString("SENDER", "Compose");
        }

        //Pull up the selected sender
        else {
            // These five extras identify the conversation: remote address, channel code from
            // setTypeObjetc, display name and transaction ID.
            bundle.putString("TYPE", "CONVERSATION");
            bundle.putString("DISPOSITIVE", dispositive);
            bundle.putInt("TYPE_DISPOSITIVE", typeDispositive);
            bundle.putString("SENDER", sender);
            bundle.putInt("TX_ID", requestID);
        }

        //Add bedle extras to the intent
        conversationActivity.putExtras(bundle);



        // Dual pane puts the detail into message_thread, tablet landscape without a visible pane
        // puts it into container, and every other layout starts the activity with request code 1;
        // in the first two cases the Intent only carries the extras to the fragment.
        if( isDualPane() ){

            //[DUALPLANE, LANDSCAPE, LANDSCAPE-TABLET ALL BELONG TO THIS]
            this.setMyFragment(conversationActivity, bodyType);

        }else if ( CompatibilityUtil.isTabletAndLandscape() ) {


            //[TABLET IN LANDSCAPE, BUT THE DUALPLANE OVERRIDE IS SWITCHED OFF IN THE GUI]
            this.setMyFragmentTablet(conversationActivity, bodyType);

        }else {

            //[ANY OTHER LAYOUTS]
            startActivityForResult(conversationActivity, 1);

        }


    }



    /**
     * For every history entry, each contact whose first name equals the display name (ignoring
     * case) is tested in turn, and the remote address is compared against phone1, phone2 and
     * phone3 exactly, then email, pager, IM and smart ignoring case, giving codes 1 to 7, or 8 if
     * nothing matches. A later contact with the same name overwrites an earlier result, and
     * entries that match no name keep their existing code. For example, an address equal to the
     * named contact's phone2 gets 2, which getTypeDrawable turns into the call icon.
     */
    private void setTypeObjetc() {

        //Set the type(mobile/office/other, etc) - CROSS REFERENCE WITH CONTACT
        //TODO: development for hte second requrest (cross etc);
        if(dataList.size() > 0){


            // Contacts come from the existing ServiceUtil instance; a null list leaves every code
            // unchanged, and any exception here reaches loadMemberListData's catch, which skips
            // the pane selection and refresh after it.
            ArrayList<ContactDB> contactList = (ArrayList<ContactDB>) ServiceUtil.getExistingInstance().getContacts();
           if( contactList !=  null){

                for( HistorySummaryBean historyItem : dataList){

                      // Cost grows as entries times contacts, because every pair is compared.
                      for (ContactDB contactItem: contactList ){

                          //match with names and numbers
                          if(contactItem.getFirst_name().equalsIgnoreCase(historyItem.getDisplayName())){

                              //Phone 1
                              if (historyItem.getRemoteAddress().equals(contactItem.getPhone1())){
                                    // Codes 1 to 3 are the phone slots and all map to the call
                                    // icon in getTypeDrawable.
                                    historyItem.setTypeObject(1);
                              }

                              //Phone 2
                              else if(historyItem.getRemoteAddress().equals(contactItem.getPhone2())){
                                    historyItem.setTypeObject(2);
                              }

                              //Phone 3
                              else if(historyItem.getRemoteAddress().equals(contactItem.getPhone3())){
                                    historyItem.setTypeObject(3);
                              }

                              //Email
                              else if(historyItem.getRemoteAddress().equalsIgnoreCase(contactItem.getEmail())){
                                    historyItem.setTypeObject(4);
                              }
                              //Pager
                              else if(historyItem.getRemoteAddress().equalsIgnoreCase(contactItem.getPager())){
                                     historyItem.setTypeObject(5);
                              }

                              //IM
                              else if(historyItem.getRemoteAddress().equalsIgnoreCase(contactItem.getIm())){
                                     historyItem.setTypeObject(6);
                              }

                              //Smart
                              else if(historyItem.getRemoteAddress().equalsIgnoreCase(contactItem.getSmart())){
                                     historyItem.setTypeObject(7);
                              }

                              //CatchAll
                              else{
                                // Name matched but the address matched none of the contact's
                                // fields.
                                historyItem.setTypeObject(8);
                              }

                          }
                      }
                }
           }
        }


    }


    //------------------------------------------------
    //-------------REFRESH LIST ROUTINES---------------
    //------------------------------------------------

    /**
     * This method refreshes the messagelist and sets the focus of the screen back to the top,
     * i.e. forces a scroll to happen
     */
    private void refreshDataList() {

        // Redraws from the current dataList and then scrolls back to the first row; both adapter
        // and list must already exist.
        this.mAdapter.notifyDataSetChanged();
        this.myList.setSelection(0);

    }


    public void setMemberView() {

        // Views are found and wired once for each inflated layout.
        if (this.myList == null || this.myList != this.fragView.findViewById(R.id.memberList)) {

            // Rewiring happens when no list has been bound yet or when fragView has been
            // re-inflated with a different ListView, compared by identity; otherwise the call does
            // nothing.
            this.myList = (ListView) this.fragView.findViewById(R.id.memberList);

            // The divider colour comes from the application theme and is drawn one pixel high.
            ColorDrawable c = P1Application.getDividerColour(getActivity());
            this.myList.setDivider(c);
            this.myList.setDividerHeight(1);

            // A fresh adapter each time a layout is wired; it has no copy of the data and reads
            // dataList directly.
            this.mAdapter = new MyCustomAdapter();
            this.myList.setAdapter(this.mAdapter);


            // A cache colour hint of 0 (transparent) stops the list from painting a solid colour
            // behind rows while it scrolls.
            myList.setCacheColorHint(0);

            // Adds the tap handler that opens a conversation and the long-press handler that opens
            // the options dialog.
            setListViewListener(this.myList);

            // One listener serves every button and tells them apart by view ID.
            MyOnClickListener onClick = new MyOnClickListener();
            this.nSOSIB = (ImageButton) this.fragView.findViewById(R.id.sosIB);
            this.nLocationIB = (ImageButton) this.fragView.findViewById(R.id.locationIB);
            this.nLWIB = (ImageButton) this.fragView.findViewById(R.id.lonewIB);
            this.nExitIB = (ImageButton) this.fragView.findViewById(R.id.exitIB);
            this.dropDownStatusIB = (ImageButton) this.fragView.findViewById(R.id.statusDropDownIB);
            this.nConsoleIB = (ImageButton) this.fragView.findViewById(R.id.consoleIB);
            this.statusDescription = (TextView) this.fragView.findViewById(R.id.statusDescriptionTV);


            // These four buttons are expected in the layout and are not null-checked, unlike the
            // optional status views below.
            this.nSOSIB.setOnClickListener(onClick);
            this.nLocationIB.setOnClickListener(onClick);
            this.nLWIB.setOnClickListener(onClick);
            this.nConsoleIB.setOnClickListener(onClick);

            //TODO: Do we ever need to show this button again ???, if so it will need to be further
            //      down
            this.nExitIB.setVisibility(View.GONE);

            // The status button and the status text are optional in the layout, and both open the
            // same status dialog when present.
            if (this.dropDownStatusIB != null) {
                this.dropDownStatusIB.setOnClickListener(onClick);
            }

            if (this.statusDescription != null) {
                this.statusDescription.setOnClickListener(onClick);
            }

        }

    }


    /**
     * Public variant without address or channel extras; outside dual pane it always starts an
     * activity, with no tablet-landscape branch.
     */
    public void showConversation(String sender, int bodyType, int requestID ) {

        Intent conversationActivity = null;

        if (RestProviderClient.isLoneWorkerCommmand(bodyType)) {
            Log.d(TAG, "TYPE LW REQUEST");
            conversationActivity = new Intent(this.getMyContext(), LWHistoryDetailActivity.class);
        }

        else if (RestProviderClient.isSosCommmand(bodyType)) {
            Log.d(TAG, "TYPE SOS INFO");
            conversationActivity = new Intent(this.getMyContext(), SOSHistoryDetailActivity.class);
        } else {

            conversationActivity = new Intent(this.getMyContext(), HistoryDetailActivity.class);

        }

        // See if we have a sender field so we know which conversation to go to
        Bundle bundle = new Bundle();
        // A null sender produces a composer bundle, and requestID is then ignored.
        if ( sender == null ) {
            bundle.putString("TYPE", "COMPOSE");
            bundle.putString("SENDER", "Compose");
        }
        else {
            bundle.putString("TYPE", "CONVERSATION");
            bundle.putString("SENDER", sender);
            bundle.putInt("TX_ID", requestID);
        }

        conversationActivity.putExtras(bundle);

        // Only two outcomes here: detail pane in message_thread, or an activity with request code
        // 1.
        if (  isDualPane() ){
            this.setMyFragment(conversationActivity,bodyType);
        } else {
            startActivityForResult(conversationActivity, 1);
        }

    }


    //Shows a new conversation composer
    public void showNewConversation() {

        // The composer always uses the general history detail, whatever type is passed to
        // setMyFragment below.
        Intent conversationActivity = new Intent(this.getMyContext(), HistoryDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "COMPOSE");
        bundle.putString("SENDER", "Compose");
        conversationActivity.putExtras(bundle);

        // This choice rests on tablet-landscape detection rather than isDualPane, unlike the
        // showConversation overloads.
        if ( CompatibilityUtil.isTabletAndLandscape() ) {
            //Adding the activity to a fragment now !!
            this.setMyFragment(conversationActivity,GenericConstants.TypeID.TID_SEND_MESSAGE.getValue() );

        } else {
            startActivityForResult(conversationActivity, 1);

        }

    }


    /**
     *
     *
     * DUALPLANE SPECIFIC SECTION FOR ADDING THE FRAGMENT TO THE SCREEN
     *
     */

    public void setMyFragment(Intent conversationActivity, int bodyType ) {


        // The fragment class is chosen by body type in the same order as the activity choice, and
        // the Intent passed to its constructor carries the extras.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        historyDetialsFrag = (BaseHistoryFragment) fragmentManager.findFragmentById(R.id.container);


        if (RestProviderClient.isLoneWorkerCommmand(bodyType)) {
            historyDetialsFrag = new LWHistoryFragment(  conversationActivity);
        } else if (RestProviderClient.isSosCommmand(bodyType)) {
            historyDetialsFrag = new SOSHistoryFragment( conversationActivity);
        } else {
            historyDetialsFrag = new HistoryFragment( conversationActivity);
        }


        // FragmentManager and Transaction
        FragmentManager fm = fragmentManager;
        // Replaces whatever is in message_thread with a fade; commit schedules the change to run
        // later on the main thread.
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.message_thread, historyDetialsFrag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();


    }


    /**
     *
     *
     * ANY OTHER LAYOUT USE THIS VERSION, E.G TABLEET IN LANDSCAPE
     *
     */

    public void setMyFragmentTablet(Intent conversationActivity, int bodyType ) {

        // Same fragment choice as setMyFragment, but it replaces the container view and uses no
        // transition.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // FragmentManager and Transaction
        FragmentManager fm = fragmentManager;
        FragmentTransaction ft = fm.beginTransaction();
        historyDetialsFrag = (BaseHistoryFragment) fragmentManager.findFragmentById(R.id.container);

        if (RestProviderClient.isLoneWorkerCommmand(bodyType)) {
            historyDetialsFrag = new LWHistoryFragment(conversationActivity);
        } else if (RestProviderClient.isSosCommmand(bodyType)) {
            historyDetialsFrag = new SOSHistoryFragment( conversationActivity);
        } else {
            historyDetialsFrag = new HistoryFragment(conversationActivity);
        }

       ft.replace(R.id.container, historyDetialsFrag);
        ft.commit();
    }


    //Opens the location map activity
    public void showLocationMap() {

        // Request code 60 is used only by the map.
        Intent mapActivity = new Intent(this.getMyContext(), P1GoogleMapActivity.class);
        startActivityForResult(mapActivity, 60);
    }

    public void showSosService() {

        // SOS-START is the only extra; request code 2 is shared with the lone-worker screens.
        Intent sosIntent = new Intent(this.getMyContext(), SosActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("TYPE", "SOS-START");

        sosIntent.putExtras(bundle);

        startActivityForResult(sosIntent, 2);
    }

    public void showPreferences() {


            // Preferences and contacts both use request code 40.
            Intent i = new Intent(this.getMyContext(), MyPreferenceActivity.class);
            startActivityForResult(i, 40);


    }


    public void showContacts() {


            Intent i = new Intent(this.getMyContext(), ContactActivity.class);
            startActivityForResult(i, 40);


    }





    public void showLWService() {

        // Opens the lone-worker detail activity with LW_UPDATE_REQUEST as its TYPE extra, under
        // request code 2.
        Intent sosIntent = new Intent(this.getMyContext(), LWHistoryDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("TYPE", "LW_UPDATE_REQUEST");

        sosIntent.putExtras(bundle);

        startActivityForResult(sosIntent, 2);

    }



    private boolean isDarkTheme() {

        // Read from the application once and cached; the method returns true only when the ID
        // equals 3.
        if (themeID < 0) {
            this.themeID = P1Application.getThemeID(getActivity());
        }

        return (this.themeID == 3);

    }

    /**
     * Turns the channel codes from setTypeObjetc into row icons: 1, 2, 3 and 8 give the call icon,
     * 4 email, 5 pager, 6 IM, 7 cellphone. Any other code, such as an entry never matched to a
     * contact, returns null, which clears the row's image.
     */
    private Drawable getTypeDrawable(int bodyType)
    {
        Context _context = P1BaseApplication.getInstance().getApplicationContext();

        switch (bodyType){
            case 1:

                return _context.getDrawable(R.drawable.ic_list_ic_call);

            case 2:

                return _context.getDrawable(R.drawable.ic_list_ic_call);
            case 3:

                return _context.getDrawable(R.drawable.ic_list_ic_call);
            case 4:

                return _context.getDrawable(R.drawable.ic_list_ic_email);
            case 5:

                return _context.getDrawable(R.drawable.ic_list_ic_pager);
            case 6:

                return _context.getDrawable(R.drawable.ic_list_ic_im2);
            case 7:

                return _context.getDrawable(R.drawable.ic_list_ic_cellphone);
            case 8:

                return _context.getDrawable(R.drawable.ic_list_ic_call);

            default:

                return null;
        }
    }


    /**
     * Holds one row's subviews so recycled rows skip findViewById; a row stores it in its view
     * tag.
     */
    static class ViewHolder {
        private View memberRow;

        private TextView inSenderLabel;

        private TextView inSubjectLabel;

        private TextView indateLabel;

        private View inrow;

        private ImageView inImUser;

    }


    /**
     * Exposes dataList to the ListView; the row count is its size and each item ID is simply the
     * position.
     */
    class MyCustomAdapter extends BaseAdapter {


        @Override
        public int getCount() {

            return MessageServiceListFragment.this.dataList.size();

        }


        @Override
        public String getItem(int i) {

            // Always returns null; the click handlers index dataList by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A recycled row is reused only when it carries a ViewHolder tag; otherwise a new row
            // is inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder == null) {

                //Create a new holder
                holder = new ViewHolder();

                //Inflate the R.layout
                convertView = inflator.inflate(R.layout.list_member, null);

                //Get the referenes to the layout objects
                TextView mname = (TextView) convertView.findViewById(R.id.senderTV);
                // The row layout must contain all four of these views, since they are used without
                // null checks.
                TextView msubject = (TextView) convertView.findViewById(R.id.subjectTV);
                ImageView imUser = (ImageView) convertView.findViewById(R.id.imUser);
                TextView indate = (TextView) convertView.findViewById(R.id.messageDateTime);

                //Save the references
                holder.inrow = convertView;
                // The row root is stored so getView can return it and later recoloured for read or
                // unread state.
                holder.inSenderLabel = mname;
                holder.inSubjectLabel = msubject;
                holder.inImUser = imUser;
                holder.indateLabel = indate;

                //set the tag in the row
                holder.inrow.setTag(holder);

            }


            // The position indexes the outer dataList, so it must hold at least position + 1
            // entries.
            HistorySummaryBean item = dataList.get(position);

            // A conversation counts as unread when totalReceived minus getTotalRead is above zero;
            // for example 5 received and 3 read gives 2, so the row is bold and coloured, while 3
            // and 3 gives 0, a normal row.
            int listCount = item.getTotal();
            int totalReceived = item.getTotalReceived();
            int unReadCount = item.getTotalRead();
            String sub = item.getMessageText();

            // A null message text is shown as a fixed placeholder rather than crashing on
            // length().
            if (sub == null) {
               sub = "MISSING!";
            }

            int len = sub.length();

            // Text longer than 30 characters keeps only its first 30; a 45-character message shows
            // characters 0 to 29.
            if (len > 30){
                sub = sub.substring(0, 30);
            }


            String dname = item.getDisplayName();
            String datetimeStr = item.getDisplayTime(P1Application.getMyDateFormat());


           // The sender label always carries the total in brackets; only its style and the row
           // background depend on unread state.
           if( (totalReceived - unReadCount) > 0){
                holder.inSenderLabel.setText(dname + " (" + listCount + ")");
                holder.inSenderLabel.setTypeface(null, Typeface.BOLD);
               //--
                holder.inSubjectLabel.setText(sub);
                holder.inSubjectLabel.setTypeface(null, Typeface.BOLD);
               //--
                holder.indateLabel.setText("(" + datetimeStr + ")");
                holder.indateLabel.setTypeface(null, Typeface.BOLD);

                TypedValue typedValue = new TypedValue();
                // Resolves the theme's p1PrimaryColour attribute and takes its colour value from
                // data; getContext() must be non-null, so the fragment has to be attached.
                Resources.Theme theme =  getContext().getTheme();
                theme.resolveAttribute(R.attr.p1PrimaryColour, typedValue, true);

                int color = typedValue.data;

                holder.inrow.setBackgroundColor(color);

            }else{

                holder.inSenderLabel.setText(dname + " (" + listCount + ")");
                holder.inSenderLabel.setTypeface(null, Typeface.NORMAL);

                holder.inSubjectLabel.setTypeface(null, Typeface.NORMAL);

                // Newlines become spaces only in the read branch; unread rows show the truncated
                // text unchanged.
                sub = sub.replaceAll("\n", " ");
                holder.inSubjectLabel.setText(sub);
                holder.indateLabel.setText("(" + datetimeStr + ")");
                holder.indateLabel.setTypeface(null, Typeface.NORMAL);

                //Set the backgroud color if read
                Drawable d = P1Application.getThemeDrawable(R.attr.p1BotBarBackground,getActivity());
                // Read rows take their background drawable from the theme's p1BotBarBackground
                // attribute.
                holder.inrow.setBackground(d);


            }


            //Set the imageView
            holder.inImUser.setImageDrawable(MessageServiceListFragment.this.getTypeDrawable(item.getTypeObject()));

            // The icon set just above comes from the entry's channel code via getTypeDrawable.
            return holder.inrow;

        }


    }

/**
 * Routes every button tap by view ID: SOS, location and lone worker need an existing ServiceUtil
 * that reports internet, otherwise a toast is shown, while status, console and exit act at once.
 */
private class MyOnClickListener implements View.OnClickListener {


        public MyOnClickListener() {

        }

        @Override
        public void onClick(View inView) {


            // Fetched on each tap and may be null, which the network checks below treat as
            // offline.
            ServiceUtil util = ServiceUtil.getExistingInstance();


            // Same connectivity gate as the location and lone-worker branches.
            if ( inView.getId() == R.id.sosIB ) {

                //Check to see if we have an internet connection
                if( util == null || !util.isInternetConnected()){

                    Toast.makeText(P1BaseApplication.getInstance().getApplicationContext()
                            , "You do not have an internet connection.", Toast.LENGTH_LONG).show();


                }else{

                    showSosService();
                }

            }

            //LOCATION BUTTON
            else if( inView.getId() == R.id.locationIB ) {

                //Check to see if we have an internet connection
                if( util == null || !util.isInternetConnected()){

                    Toast.makeText(P1BaseApplication.getInstance().getApplicationContext()
                            , "You do not have an internet connection.", Toast.LENGTH_LONG).show();


                }else{

                    showLocationMap();

                }

            }else if( inView.getId() == R.id.lonewIB ){

                //Check to see if we have an internet connection
                if( util == null || !util.isInternetConnected()){

                    Toast.makeText(P1BaseApplication.getInstance().getApplicationContext()
                            , "You do not have an internet connection.", Toast.LENGTH_LONG).show();


                }else{

                    openLoneWorkerActivity();

                }

            }

            //STATUS
            else if( inView.getId() == R.id.statusDropDownIB ){

                // The status button and the status text both need prepareStatusDialog to have run
                // first.
                showStatusDialog();

            }
            //CONSOLE
            else if( inView.getId() == R.id.consoleIB ){

                showConsole();

            }
            else if( inView.getId() == R.id.statusDescriptionTV ){

                showStatusDialog();

            }

            //EXIT BUTTON
            else if( inView.getId() == R.id.exitIB ){

                // Authentication is cleared before the app closes, so a restart does not treat the
                // user as logged in.
                ServiceUtil.setAuthenticated(false);

                closeP1App();

            }


        }


    }


    /**
     * Starts the authenticator with ID, AUTO_CONNECT and CLOSE_ON_CANCEL extras under request code
     * 50.
     */
    public void onStartupAuthenticate(boolean isPreStart, boolean closeWindowOnCancel) {


        Intent intent = new Intent(getMyContext(), AuthenticatorActivity.class);

        intent.putExtra("ID", "onStartupAuthenticate");

        intent.putExtra("AUTO_CONNECT", isPreStart);
        intent.putExtra("CLOSE_ON_CANCEL", closeWindowOnCancel);


        startAuthActivity(intent);


    }


    public void startAuthActivity(Intent intent) {

        this.startActivityForResult(intent, 50);


    }

    /**
     * Synchronized on this fragment, so concurrent calls run one at a time. With no stored account
     * it only clears the shared flag and leaves every button as it is; otherwise each button is
     * shown with its drawable or hidden according to the account's flags, and the flag is set true
     * only when the whole pass succeeds.
     */
    public synchronized void checkEnabledServices() {

        Log.d(TAG, "Calling checkEnabledServices B");

        try {

            // The blank drawable is put on disabled buttons.
            Drawable blankDrawable = getResources().getDrawable(R.drawable.blank);

            //Reset other items based on the account preferences res
            this.serviceUtil = this.getServiceUtil();
            // Reuses or lazily fetches the application's ServiceUtil before checking the account.
            AccountDB account = this.serviceUtil.checkAccount();

            if ( account == null ) {
                P1AccountManager.ServicesChecked = false;
                return;
            }

            if (!account.isLocateEnabled()){
                this.enableImageButton(nLocationIB, false, blankDrawable );
                this.nLocationIB.setVisibility(View.GONE);
            }else{
                // Enabled buttons take application drawables looked up by the keys LOCATE, SOS, LW
                // and DASH.
                Drawable d = P1Application.getDrawableElement(getActivity(),"LOCATE");
                this.enableImageButton(nLocationIB, true, d);
            }


            if (!account.isSosEnabled()) {
                this.enableImageButton(nSOSIB, false, blankDrawable);
                this.nSOSIB.setVisibility(View.GONE);
            }else{
                Drawable d = P1Application.getDrawableElement(getActivity(),"SOS");
                this.enableImageButton(nSOSIB, true, d);
            }



            if (!account.isLoneWorkderEnabled()){
                this.enableImageButton(nLWIB, false, blankDrawable);
                this.nLWIB.setVisibility(View.GONE);
            }else{
                Drawable d = P1Application.getDrawableElement(getActivity(),"LW");
                this.enableImageButton(nLWIB, true, d);
            }



            // The console button is the reverse case: shown only when admin access is enabled.
            if (account.isAdminEnabled()) {

                Drawable d = P1Application.getDrawableElement(getActivity(),"DASH");
                this.enableImageButton(nConsoleIB, true, d);
            }else{
                this.enableImageButton(nConsoleIB, false, blankDrawable);
                this.nConsoleIB.setVisibility(View.GONE);
            }

            //Set the menu
            if (this.menu != null) {
                // Only possible after setBasicMenu has stored a menu.
                this.setBasicMenu(this.menu);

            }

            // Set only when every button update above has completed without throwing.
            P1AccountManager.ServicesChecked = true;
        }
        catch (Exception e) {
            Log.e("PageOne Services","Problem loading!",e);

            // Any exception while updating leaves the services marked as unchecked.
            P1AccountManager.ServicesChecked = false;

        }
    }


    public void setBasicMenu(Menu menu) {

        // Kept so that checkEnabledServices can apply it again after the services change.
        this.menu = menu;
        this.serviceUtil = this.getServiceUtil();
        AccountDB account = this.serviceUtil.checkAccount();

        if (account != null) {

            if (account.isResponderEnabled()) {

            }

        }
    }


    //Enables the specificed image button
    public void enableImageButton(ImageButton imageButton, boolean angel, Drawable d) {

        // One flag sets visibility, clickability and enabled state together, and the drawable is
        // applied either way; a null button throws here and is logged, not propagated.
        try {

            if (!angel) {
                imageButton.setVisibility(View.GONE);
            } else {
                imageButton.setVisibility(View.VISIBLE);
            }

            imageButton.setClickable(angel);
            imageButton.setEnabled(angel);

            imageButton.setImageDrawable(d);


        }
        catch (Exception e) {
            Log.e(
                    "PageOne Services",
                    "Problem loading 2!",
                    e
            );
        }

    }

    /**
     * Full reload, not just a redraw: in dual pane it also reopens the first conversation in the
     * detail pane each time.
     */
    public void refreshListOnUpdate() {

          loadMemberListData();

    }


    //Builds the Status Dialog Popupmenu which will be launched when status is pressed
    public void prepareStatusDialog() {

        //Build the default status string array
        this.myStatusArray = null;
        // The array is nulled just above, so every call reloads the fixed status labels from
        // resources.
        if ( this.myStatusArray == null || this.myStatusArray.length < 1 ) {
            this.myStatusArray = this.getResources().getStringArray(R.array.fixedStatusArray);
        }


        // Set the current status
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getMyContext());
        // Reads the stored status index from default preferences with 1 as the default; this
        // method never writes it.
        this.currentStatus = settings.getInt("status", 1);

        // Shows the stored status label without sending it; the stored index must fall inside the
        // status array.
        this.setUserStatus(this.currentStatus, false);


        // MAIN DIALOG FOR STATUS
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Status");

        // The stored index is pre-checked, and picking an item both shows and sends the new status
        // before closing; currentStatus stays unchanged until setCurrentStatus.
        builder.setSingleChoiceItems(myStatusArray, this.currentStatus, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {


                //Set the new status
                setUserStatus(which, true);
                dialog.cancel();

            }


        });

        // Cancel only dismisses, so nothing is sent.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });

        // Built but not shown; showStatusDialog displays this instance.
        this.statusDialog = builder.create();


    }

    public void setUserStatus(boolean isSendToServer) {

        // Applies currentStatus again, for example to resend it when isSendToServer is true.
        this.setUserStatus(this.currentStatus, isSendToServer);

    }

    /**
     * Sets the user status
     *
     * @param status
     * @param isSendToServer
     */
    void setUserStatus(int status, boolean isSendToServer) {

        this.requestedStatus = status;
        // The index must lie inside myStatusArray, and statusDescription must exist, so both
        // prepareStatusDialog and setMemberView must have run.
        String statusText = this.myStatusArray[this.requestedStatus];

        this.statusDescription.setText("Status: " + statusText);


        if (isSendToServer) {

            // Without a stored account a toast is shown and nothing is sent, though the label has
            // already changed.
            AccountDB account = this.getServiceUtil().checkAccount();
            if (account == null) {
                Toast.makeText(getMyContext(), "No account is stored.", Toast.LENGTH_LONG).show();
                return;
            }
            AccountRequest ar = new AccountRequest(account.getUname(), account.getPwd());

            // The label text, not its index, is sent along with the account's stored username and
            // password.
            SendStatusRequest ssr = new SendStatusRequest(ar, myStatusArray[requestedStatus]);
            RestProviderClient.getInstance().sendStatus(ssr, this.getContext());

        }

    }

    private void showConsole() {
        // Request code 0 is used only by the console.
        Intent consoleIntent = new Intent(this.getActivity().getApplicationContext(), ConsoleActivity.class);

        startActivityForResult(consoleIntent, 0);
    }


    //Shows the status popupmenu
    public void showStatusDialog() {
        // Requires prepareStatusDialog to have built statusDialog first.
        this.statusDialog.show();

    }


    //sets the current status id to the selected value in the status dialog
    public void setCurrentStatus() {

        //Set the current status
        this.currentStatus = this.requestedStatus;
    }


    //Returns the currentstatus number selected by the user [E.G 3]
    public int getCurrentStatus() {

        // Holds the status index, which is the position in the status label array.
        return this.currentStatus;
    }

    //Checks to see if we are in dualplane
    public boolean isDualPane() {
        // Set by loadMemberListData; false before the first load.
        return mDualPane;
    }



    /**
     * --------------------------------------------
     *
     *  P1RECIEVE PROCESSOR
     *
     * ---------------------------------------------
     *
     * @param context
     * @param intent
     * */
    public void onP1Recieve(Context context, Intent intent) {

            // The action extra must be present, since it is compared before any null check.
            Bundle bundle = intent.getBundleExtra("MESSAGE");
            String action = intent.getStringExtra("P1_ACTION");

        // See if we have a bundle, if so we have recieved a callback from
        // the rest client
        if (action.equalsIgnoreCase( "REFRESH-LIST" ) ) {

            // REFRESH-LIST forces a reload whether or not a bundle came with the Intent.
            this.refreshListOnUpdate();

        }
        else if (bundle != null) {

            String taskCallback = bundle.getString("TASK");
            // A missing REST_METHOD_ID reads as 0, and a missing TASK string makes the comparison
            // below throw.
            int bodyType = bundle.getInt("REST_METHOD_ID");


            // Reloads for a DATA task or for send-message, lone-worker or SOS methods; any other
            // callback is ignored.
            if (taskCallback.equalsIgnoreCase( GenericConstants.FieldID.DATA.getValue() )
                    || bodyType == GenericConstants.TypeID.TID_SEND_MESSAGE.getValue()
                    || RestProviderClient.isLoneWorkerCommmand(bodyType)
                    || RestProviderClient.isSosCommmand(bodyType)) {

                this.refreshListOnUpdate();

            }
        }


    }


    //-----------------------------------------------
    // [START] ADAPTER SELECTOR
    //-----------------------------------------------

    public void setListViewListener(ListView listView) {

        // A tap opens the tapped summary through the five-argument showConversation, which picks
        // pane, tablet fragment or activity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentAdapter, View viewya, int position, long id) {


                HistorySummaryBean item = dataList.get(position);

                int type = item.getType();
                showConversation(item.getDisplayName(), type, item.getTransactionID(), item.getRemoteAddress(), item.getTypeObject());

            }
        });


        // Long presses go to onLongListItemClick, which returns true so that no normal click
        // follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                return onLongListItemClick(view, position, id);

            }

        });

    }



    protected int getConversationMode() {

        // Requires an attached fragment, because it goes through getActivity().
        return this.getP1Application().getConversationMode();

    }


    protected boolean onLongListItemClick(View viewya, int position, long id) {

        Log.i("PAGEONE", "onLongListItemClick id=" + id);


        // Address, transaction ID and display name come from dataList at the pressed position.
        String rAddress = this.dataList.get(position).getRemoteAddress();
        Integer conversationMode = getConversationMode();
        Integer TX = this.dataList.get(position).getTransactionID();

        // Show the options dialog for the selected item
        MessageServiceDialog dialogX = new MessageServiceDialog(this.getActivity(), rAddress, conversationMode, TX, this.dataList.get(position).getDisplayName());
        // The dialog gets the host activity plus the entry's address, conversation mode,
        // transaction ID and name.
        dialogX.show();

        // Returning true consumes the long press.
        return (true);

    }

    /**
     * Runs on the main thread. The delete events reload only on status 200 with a positive row ID
     * and log when the ID is zero or less, the update events reload on 200, and any other status
     * shows a toast. Sync, login and display-name events only redraw the current rows without
     * querying the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1DbEvent event){

        int status  = event.getStatusCode();
        // The long row ID is narrowed to int, which keeps only its lower 32 bits, so very large
        // IDs can appear as zero or negative.
        int rowID  = (int) event.getRowID();

         if( event.getEventType() == DBEventType.DELETE_ROW_HISTORY) {

             if ( event.getStatusCode() == 200) {


                 if (rowID > 0) {
                     // A positive row ID means at least one row was affected, so the list is
                     // reloaded from the database.
                     this.refreshListOnUpdate();
                 } else {
                     Log.w("pageOne", "MessageServiceListFragment: nothing delete...");
                 }
             }
             else{

                 //TODO: implement message for databse error
                 Toast.makeText(this.getContext(),"Error, we can remove the row. ",Toast.LENGTH_SHORT).show();

             }




          }
        else if(event.getEventType() == DBEventType.DELETE_BY_DISPLAYNAME_AND_TDX_HISTORY) {


             if (event.getStatusCode() == 200) {


                 if (rowID > 0) {
                     this.refreshListOnUpdate();
                 } else {
                     Log.w("pageOne", "MessageServiceListFragment: nothing delete...");
                 }
             }
             else{

                 //TODO: implement message for databse error
                 Toast.makeText(this.getContext(),"Error, we can remove the rows. ",Toast.LENGTH_SHORT).show();

             }

        }
        else if( event.getEventType() == DBEventType.DELETE_BY_DISPLAYNAME_HISTORY) {

             if (status == 200) {


                 if (rowID > 0) {
                     this.refreshListOnUpdate();
                 } else {
                     Log.w("pageOne", "MessageServiceListFragment: nothing delete...");
                 }
             }
             else{

                 //TODO: implement message for databse error
                 Toast.makeText(this.getContext(),"Error, we can remove the rows. ",Toast.LENGTH_SHORT).show();

             }

        }

        else if (event.getEventType() == DBEventType.UPDATE_HISTORY_BY_REMOTE_LOG_ID) {

            if (event.getStatusCode() == 200) {

                // Reloads on success; any other status only shows a toast.
                this.refreshListOnUpdate();

            }
            else{
                //TODO: implement message for databse error
                Toast.makeText(this.getContext(),"Error, we can update the rows. ",Toast.LENGTH_SHORT).show();
            }


        }
        else if (event.getEventType() == DBEventType.UPDATE_LOCATIONS) {

            if (event.getStatusCode() == 200) {

                this.refreshListOnUpdate();

            }
            else{
                //TODO: implement message for databse error
                Toast.makeText(this.getContext(),"Error, we can update the locations. ",Toast.LENGTH_SHORT).show();
            }


        }
        else if (event.getEventType() ==  DBEventType.SYN_COMPLETE ) {

            // Redraw only, so it requires setMemberView to have created the adapter and list.
            this.refreshDataList();

        }

        //Login Complete
       else if (event.getEventType() ==  DBEventType.LOGIN_COMPLETE ) {

            this.refreshDataList();

        }
        else if (event.getEventType() ==  DBEventType.CHECK_DISPLAYSNAMES) {

            //check display names
            DbProviderClientAsyn.getInstance().checkDisplayNames();

            //Update the screen
            this.refreshDataList();

        }

    }

    /**
     * Runs on the main thread and mirrors onP1Recieve: a list refresh, a data or send-message
     * event, or a lone-worker or SOS method ID triggers a full reload, and anything else is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1RestEvent event){


        int bodyType  = event.getRestMethod();


        // REFRESH_LIST reloads without looking at the method ID.
        if( event.getEventType() ==  RestEventType.REFRESH_LIST){

            this.refreshListOnUpdate();


        }else if(event.getEventType() == RestEventType.DATA
                || event.getEventType() == RestEventType.TID_SEND_MESSAGE
                || RestProviderClient.isLoneWorkerCommmand(bodyType)
                || RestProviderClient.isSosCommmand(bodyType)){

            this.refreshListOnUpdate();

        }


    }





}
