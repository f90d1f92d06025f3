/*
 * Presents the contact, group and filter lists as three tabs of a ViewPager. onCreateView inflates
 * the tabbed layout, builds a ContactListFragment for each list type, and attaches a
 * FragmentPagerAdapter backed by the child fragment manager. getItem returns one of those three
 * fields by position, and getPageTitle labels them Contacts, Groups and Filters. onCreate asks for
 * an options menu, so the host calls this fragment's menu callbacks.
 */
package uk.co.pelvafen.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import uk.co.pelvafen.android.R;

public class ContactTabbedFragment extends Fragment {


    public static final String TAG = ContactTabbedFragment.class.getSimpleName();

    /**
     * Assigned fresh in onCreateView and returned as-is by getItem, so they must be set before the
     * pager asks for pages.
     */
    private ContactListFragment contactsFragment = null;
    private ContactListFragment groupsFragment = null;
    private ContactListFragment filtersFragment = null;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;


    public ContactTabbedFragment() {

    }


    /**
     * Creates an instance with no arguments bundle; callers get the same result as from the
     * constructor.
     */
    public static ContactTabbedFragment newInstance() {

        ContactTabbedFragment contactFragment = new ContactTabbedFragment();

        return contactFragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // Without this flag the host activity would not include this fragment's options menu
        // items.
        this.setHasOptionsMenu(true);

    }


    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup container,
                             Bundle savedInstanceBundle) {

        View retView = infalter.inflate(R.layout.activity_contact_tabbed, container, false);

        // Using the child fragment manager keeps the pages tied to this fragment's lifecycle.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) retView.findViewById(R.id.pager);

        // list types: 0 contacts, 1 groups, 2 filters
        contactsFragment = new ContactListFragment(0);
        // List type 1 selects groups and 2 selects filters; 0, on the line above, selects
        // contacts.
        groupsFragment = new ContactListFragment(1);
        filtersFragment = new ContactListFragment(2);

        // Set after the three fields are assigned, so getItem never returns their starting null
        // values.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        return retView;

    }



    /**
     * A dummy fragment representing a section of the app, but that simply
     * displays dummy text.
     */
    public static class DummySectionFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Shown as the page label; a null title is displayed as the word "null".
         */
        private String title = null;

        public DummySectionFragment(String title) {
            this.title = title;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            Log.w("PageOne Start", "onCreateView [DummySectionFragment-" + title + "]");

            View rootView = inflater.inflate(R.layout.fragment_tabbed_dummy, container, false);
            TextView dummyTextView = (TextView) rootView.findViewById(R.id.section_label);
            // The empty-string prefix makes a null title display as "null".
            dummyTextView.setText(""+title);
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages are built only on first need; after that the fragment manager keeps them. Any
         * position above 1 maps to filtersFragment; for example, position 2 gives the filters
         * list.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Log.d("PageOne", "GET ITEM Position = "+position);
            if (position == 0) {
                return contactsFragment;
            } else if (position == 1) {
                return groupsFragment;
            } else {
                return filtersFragment;
            }

        }

        /**
         * A count of 3 means getItem and getPageTitle are only asked for positions 0, 1 and 2.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        /**
         * Returns a fixed English title for each page, or "unknown-" plus the position otherwise;
         * for example, 3 gives "unknown-3".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return "Contacts";
                case 1:
                    return "Groups";
                case 2:
                    return "Filters";
            }
            return "unknown-"+position;
        }
    }


}
