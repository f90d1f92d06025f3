package uk.co.pelvafen.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import uk.co.pelvafen.android.R;

/**
 * Console screen with paged lists. The adapter creates the summary, lone-worker and map fragments
 * lazily and keeps them in these fields.
 */
public class ConsoleTabbedFragment extends Fragment {


    public static final String TAG = ConsoleTabbedFragment.class.getSimpleName();

    SmartLoneWorkerConsoleListFragment loneWorkerFragment = null;
    SmartSummaryListFragment summaryFragment = null;
    SmartConsoleMapFragnent mapFragment = null;


    SectionsPagerAdapter mSectionsPagerAdapter;
    public ViewPager mViewPager;




    public ConsoleTabbedFragment() {

    }


    public static ConsoleTabbedFragment newInstance() {

        ConsoleTabbedFragment contactFragment = new ConsoleTabbedFragment();

        return contactFragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

    }


    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup container,
                             Bundle savedInstanceBundle) {

        View retView = infalter.inflate(R.layout.activity_console_tabbed, container, false);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) retView.findViewById(R.id.pager);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        return retView;

    }

    /**
     * Refreshes only the pages the adapter has already created or restored. Both fields stay null
     * until instantiateItem first hands them back.
     */
    public void refreshList() {

        if (summaryFragment != null)
            summaryFragment.refreshList();
        if (loneWorkerFragment != null)
            loneWorkerFragment.refreshList();
    }



    /**
     * A placeholder fragment for a section without its own content.
     */
    public static class DummySectionFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Inflates smart_console_lw. The section number argument is not read here.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.smart_console_lw, container, false);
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

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Other positions get a DummySectionFragment with the section
            // number as its lone argument.
            if (position == 0){
                // Each page is created once and stored, so refreshList reaches the same instance
                // that the adapter handed out.
                if (summaryFragment == null) {
                    summaryFragment = new SmartSummaryListFragment();
                }
                return summaryFragment;
            } else if (position == 1) {
                if (loneWorkerFragment == null) {
                    loneWorkerFragment = new SmartLoneWorkerConsoleListFragment();
                }
                return loneWorkerFragment;
            } else if (position == 2) {
                if (mapFragment == null) {
                    mapFragment = new SmartConsoleMapFragnent();
                }
                return mapFragment;
            } else {


            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            // Section numbers are 1-based, so position 3 stores 4.
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
            fragment.setArguments(args);
            return fragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A restored page does not pass through getItem, so keep the instance handed back here.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                summaryFragment = (SmartSummaryListFragment) item;
            } else if (position == 1) {
                loneWorkerFragment = (SmartLoneWorkerConsoleListFragment) item;
            }
            return item;
        }

        /**
         * The pager only asks for positions below this count. With 2, the map and placeholder
         * branches are not reached.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return "Devices";
                case 1:
                    return "Lone Worker";
                case 2:
                    return "Location";
            }
            // Positions outside 0 to 2 get no title.
            return null;
        }
    }


}
