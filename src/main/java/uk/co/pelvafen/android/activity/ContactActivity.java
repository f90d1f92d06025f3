package uk.co.pelvafen.android.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.fragment.AddContactTabbedFragment;
import uk.co.pelvafen.android.fragment.BaseHistoryFragment;
import uk.co.pelvafen.android.fragment.ContactTabbedFragment;

/**
 * Contacts, groups and filters screen.
 * <p>
 * Pick mode (default): hosts ContactTabbedFragment. Taps mark the selection on the objects held
 * in ServiceUtil's lists; the "Done" item answers CONTACTLIST_ACTIVITY_ADD (41) and every other
 * way out (Back, Up) answers CONTACTLIST_ACTIVITY_CANCEL (42). The caller reads the selection
 * from ServiceUtil (BaseHistoryFragment.getItemSelect), not from the result Intent.
 * <p>
 * Manage mode (extra "ADD" = ResponderActivity.ADDCONTACTS_ACTIVITY): hosts
 * AddContactTabbedFragment; no result.
 * <p>
 * The list fragments start EditContactActivity with their own startActivityForResult, so its
 * results go straight back to them.
 */
public class ContactActivity extends P1AppCompactActivity {

    private static final int MENU_DONE = 1;

    private boolean addMode = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addMode = getIntent().getIntExtra("ADD", 0) == ResponderActivity.ADDCONTACTS_ACTIVITY;
        setTitle("Contacts");

        if (!addMode) {
            // Any exit other than "Done" is a cancel.
            setResult(BaseHistoryFragment.CONTACTLIST_ACTIVITY_CANCEL);
        }

        // After a restore the fragment manager has already re-added the fragment.
        if (savedInstanceState == null) {
            Fragment fragment = addMode ? AddContactTabbedFragment.newInstance() : ContactTabbedFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (!addMode) {
            menu.add(0, MENU_DONE, 0, "Done")
                    .setIcon(R.drawable.ic_done_white_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            setResult(BaseHistoryFragment.CONTACTLIST_ACTIVITY_ADD);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
