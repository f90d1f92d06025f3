/*
 * Shows a list of smart devices with each one's presence, SOS flag and lone-worker timer, read
 * from the local database. onCreateView inflates the layout, then postCreated wires the ListView,
 * adapter and refresh button and loads the devices into dataList. The adapter builds each row from
 * that list. The refresh button requests an expedited sync through ContentResolver for the stored
 * account. The fragment is registered on the default EventBus from onCreate to onDestroy, and it
 * reloads the list when a successful smart-device list save event arrives on the main thread.
 * Compose helpers open HistoryDetailActivity with recipient extras built from one device or from
 * every device sharing a presence status.
 */
package uk.co.pelvafen.android.fragment;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.HistoryDetailActivity;
import uk.co.pelvafen.android.activity.P1AppCompactActivity;
import uk.co.pelvafen.android.activity.SmartConsoleActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.quickaction.QuickAction;
import uk.co.pelvafen.android.sync.platform.P1AccountManager;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;

public class SmartLoneWorkerConsoleListFragment extends Fragment {

    public static final String TAG = "PageOne";

    public static final int DEVICE_INFO_ACTIVITY = 90;
    private static final int ID_UP = 1;
    private static final int ID_DOWN = 2;
    /**
     * Formats the lone-worker due time in each row as day, short month name and 24-hour time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");
    /**
     * Set in onCreateView; MyCustomAdapter.getView inflates every row with it, so rows can only be
     * built after the view has been created.
     */
    private LayoutInflater inflator = null;
    private MyCustomAdapter mAdapter = null;
    /**
     * loadMemberListData replaces this reference wholesale. The adapter reads the field on every
     * call, so the new list is seen after notifyDataSetChanged.
     */
    ArrayList<SmartDeviceDB> dataList = new ArrayList<SmartDeviceDB>();
    private ListView myList = null;
    private ImageButton smartRefresh = null;
    private ServiceUtil serviceUtil = null;
    private QuickAction quickAction = null;
    private View fragView = null;

    public SmartLoneWorkerConsoleListFragment() {

    }//SmartLoneWorkerConsoleListFragment

    /**
     * The int argument is ignored, so this builds the same state as the no-argument constructor.
     */
    public SmartLoneWorkerConsoleListFragment(int i) {

    }//SmartLoneWorkerConsoleListFragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts for the whole fragment lifetime, not just the view's, so onEvent can
        // run whenever the fragment exists; the reload path it triggers catches and logs its own
        // exceptions.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // Clears the shared static flag on P1AccountManager whenever this fragment is destroyed.
        P1AccountManager.ServicesChecked = false;
        super.onDestroy();
        // Matches the register call in onCreate, so this instance stops receiving P1DbEvent
        // deliveries.
        EventBus.getDefault().unregister(this);

    }//onDestroy


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.w("PageOne Start", this.getClass().getSimpleName()+"onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        // Kept for MyCustomAdapter, which has no inflater of its own.
        this.inflator = inflater;

        fragView = inflater.inflate(R.layout.smart_console_lw, container, false);
        serviceUtil = getServiceUtil();
        // Runs before fragView is returned to the framework, which is why setMemberView looks
        // views up through fragView rather than the activity.
        postCreated();

        return fragView;

    }//onCreateView


    public P1Application getP1Application() {
        return (P1Application) getActivity().getApplication();
    }//getP1Application


    public void postCreated() {

        // Order matters: setMemberView creates mAdapter, and loadMemberListData does nothing while
        // mAdapter is null, so swapping the two calls would leave the list empty. Any failure is
        // logged, and the inflated view is still returned.
        try {
            setMemberView();
            loadMemberListData();


        } catch (Exception e) {
            Log.e("PageOne", "postAuthenticated", e);
        }//try-catch

    }//postCreated


    /**
     * Lazily fetched from the application and cached in the field; onCreateView assigns the same
     * object back to it.
     */
    private ServiceUtil getServiceUtil() {
        if (serviceUtil == null) {
            serviceUtil = getP1Application().getServiceUtil();
        }//if
        return this.serviceUtil;
    }//getServiceUtil


    public Context getMyContext() {
        return getActivity().getApplicationContext();
    }//getMyContext


    public void finish() {

        Log.d("PageOne", "SmartConsoleListFragment, Activity Finished");

        closeP1App();


    }//finish


    public void closeP1App() {

        FragmentActivity activity2 = getActivity();

        // Only a P1AppCompactActivity host is asked to close; any other host is left alone.
        if (activity2 instanceof P1AppCompactActivity) {
            P1AppCompactActivity p1c = (P1AppCompactActivity) activity2;
            p1c.closeMyApp();
        }//if


    }//closeP1App


    public void loadMemberListData() {

        FragmentActivity activity = null;
        ListView smartMessageListView = null;
        String consoleSortPref = null;

        try {

            P1Application app = getP1Application();
            activity = getActivity();

            smartMessageListView = (ListView) activity.findViewById(R.id.message_thread);

            // mAdapter is null until setMemberView has run, so calls made before then do not touch
            // the database. After it has run, each call reads every smart device again and redraws
            // the list.
            if (mAdapter != null) {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getMyContext());
                consoleSortPref = sp.getString("consoleSortPref", "0");

                if (consoleSortPref.equals("0")) {
                }//if

                if (consoleSortPref.equals("1")) {
                }//if

                if (consoleSortPref.equals("2")) {
                }//if

                // get data here
                dataList = (ArrayList<SmartDeviceDB>) DbProviderClientSyn.getInstance().findAllSmartDevices();

                refreshDataList();


            }//if

        } catch (Exception e) {
            // Failures such as a missing activity after detach are logged here, and the list keeps
            // showing its previous data.
            Log.e("PageOne", "loadDataList", e);
        }//try-catch


    }//loadMemberListData


    private void refreshDataList() {

        // Rows are rebuilt from the current dataList, and the list is scrolled back to the first
        // row on every reload.
        mAdapter.notifyDataSetChanged();
        myList.setSelection(0);

    }//refreshDataList


    public void setMemberView() {

        if (myList == null || fragView.findViewById(R.id.memberList) != myList) {

            // The guard means the adapter and listeners are wired once per inflated view, even
            // if postCreated runs again.
            myList = (ListView) fragView.findViewById(R.id.memberList);
            smartRefresh = (ImageButton) fragView.findViewById(R.id.smartRefresh);

            ColorDrawable divcolor = P1Application.getDividerColour(getActivity());

            myList.setDivider(divcolor);
            myList.setDividerHeight(1);
            // Tell list to use our adapter
            mAdapter = new MyCustomAdapter();
            myList.setAdapter(mAdapter);
            // A cache colour hint of 0 makes it transparent, so the list background shows through
            // while scrolling.
            myList.setCacheColorHint(0);


            setListViewListener(myList);


            View.OnClickListener nextOcl = new MyOnClickListener();
            // The listener compares the view id, so only the smartRefresh button starts a sync.
            smartRefresh.setOnClickListener(nextOcl);


        }//if

    }//setMemberView



    public void reSyncData(boolean forceNow) {

        P1Application app = (P1Application) getActivity().getApplication();
        AccountDB ad = app.getServiceUtil().checkAccount();
        // Builds the sync account from the stored user name and the app's account type, so the
        // request targets that user's account.
        Account a = new Account(ad.getUname(), "uk.co.pelvafen.ACCOUNT");
        Bundle params = new Bundle();
        // Expedited and manual flags ask the sync framework to run at once, regardless of the
        // auto-sync setting and any backoff.
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // Custom extra passed through to the sync adapter in its extras bundle.
        params.putBoolean("P1_FORCE_NOW", forceNow);
        // The account is marked syncable and set to sync automatically for the smart-device
        // provider before the request, so the sync framework will run the request for that
        // authority.
        ContentResolver.setIsSyncable(a, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", 1);
        ContentResolver.setSyncAutomatically(a, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", true);
        ContentResolver.requestSync(a, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", params);


    }//reSyncData


    public void setListViewListener(ListView myList) {

        // Tapping a row does nothing.
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }//onItemClick

        });//setOnItemClickListener


        myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int arg2, long arg3) {

                // Returning true consumes the long press, so no further long-click handling such
                // as a context menu follows.
                return true;

            }//onItemLongClick

        });//setOnItemLongClickListener


    }//setListViewListener


    /**
     * Only writes a debug log entry, as do the two handlers below.
     */
    public void handleLocationRefreshClicked(View view) {

        Log.d("PageOne", "handleLocationRefreshClicked");


    }//handleLocationRefreshClicked


    public void handleLocationClicked(View view) {

        Log.d("PageOne", "handleLocationClicked");

    }//handleLocationClicked


    public void handleLoneWorkerClicked(View view) {

        Log.d("PageOne", "handleLoneWorkerClicked");

    }//handleLoneWorkerClicked


    public void refreshList() {

        loadMemberListData();

    }//refreshList


    /**
     * Delivery on the main thread lets refreshList touch the adapter and ListView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1DbEvent event) {

        int statusCode = event.getStatusCode();

        // Only a successful (200) save of the smart-device list reloads the rows; every other
        // event type or status is ignored.
        if (event.getEventType() == DBEventType.SAVE_LIST_SMARTDEVICE) {
            if (statusCode == 200) {
                refreshList();
            }//if
        }//if


    }//onEvent


    public SmartConsoleActivity getSmartConsoleActivity() {

        // The cast throws ClassCastException if the host activity is not a SmartConsoleActivity.
        SmartConsoleActivity mma = (SmartConsoleActivity) getActivity();
        return mma;

    }//getSmartConsoleActivity


    public ArrayList<SmartDeviceDB> getStatusMembers(String status) {

        ArrayList<SmartDeviceDB> statusType = null;

        try {
            // Returns null if the lookup throws. composeStatusMessage treats null the same as an
            // empty result.
            statusType = (ArrayList<SmartDeviceDB>) DbProviderClientSyn.getInstance().findMembersByStatus(status);
        } catch (Exception e) {
            Log.e("PageOne", "loadDataList", e);
        }

        return statusType;

    }//getStatusMembers


    public void composeStatusMessage(View view, SmartDeviceDB model) {

        // The tapped device's own status selects the recipients, so the device itself is usually
        // among them.
        String myStatus = model.getPresence_status();

        ArrayList<SmartDeviceDB> toList = getStatusMembers(myStatus);

        if (toList != null && toList.size() > 0) {

            Iterator msghas = toList.iterator();

            String threadTo = "";

            // Each device is followed by "; ", so devices d1 and d2 give "d1; d2; ", including the
            // trailing separator.
            while (msghas.hasNext()) {
                SmartDeviceDB model2 = (SmartDeviceDB) msghas.next();
                threadTo = threadTo + model2.getDevice();
                threadTo = threadTo + "; ";
            }//while

            Intent intent = null;
            Bundle bun = null;

            intent = new Intent(getMyContext(), HistoryDetailActivity.class);
            bun = new Bundle();

            // HistoryDetailActivity receives a compose request: TYPE marks it, TO holds the
            // recipient string and SENDER the label.
            bun.putString("TYPE", "COMPOSE_TO");
            bun.putString("TO", threadTo);
            bun.putString("SENDER", "Status Compose");

            intent.putExtras(bun);
            composeConversationMessage(intent);


        } else {
            // Reached when the status lookup fails or no device has that status.
            Toast.makeText(getMyContext(), "No device availalbe with a status of " + myStatus, Toast.LENGTH_LONG).show();
        }//if


    }//composeStatusMessage


    public void composeMessage(View view, SmartDeviceDB model) {

        Intent intent = null;
        Bundle bun = null;

        // A single device goes into TO with no "; " separator, unlike the status-group form.
        String threadTo = model.getDevice();

        intent = new Intent(getMyContext(), HistoryDetailActivity.class);
        bun = new Bundle();

        bun.putString("TYPE", "COMPOSE_TO");
        bun.putString("TO", threadTo);
        bun.putString("SENDER", "Status Compose");

        intent.putExtras(bun);
        composeConversationMessage(intent);

    }//composeMessage


    public void composeConversationMessage(Intent intent) {

        // Started with request code 1.
        startActivityForResult(intent, 1);

    }//composeConversationMessage


    private SmartLoneWorkerConsoleListFragment getSmartLoneWorkerConsoleListFragment() {
        return this;
    }//getSmartLoneWorkerConsoleListFragment


    /**
     * Rows read dataList by position. getItem returns null and each item id is its position, so
     * callers cannot fetch device objects through the adapter.
     */
    class MyCustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null dataList gives an empty list instead of an exception.
            return dataList == null ? 0 : dataList.size();
        }//getCount

        @Override
        public String getItem(int position) {
            return null;
        }//getItem

        @Override
        public long getItemId(int position) {
            return position;
        }//getItemId


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // Each call inflates a fresh row and fills it from dataList at this position.
            View vi = inflator.inflate(R.layout.device_loneworker_row, null);
            TextView deviceTV = null;

            TextView presenceTV = null;
            TextView sosTV = null;
            TextView loneworkerTV = null;
            ProgressBar loneworkerProgress = null;
            View loneWorkerV = null;

            // Any exception while binding, such as unboxing a null lw_interval, is logged, and the
            // row is returned with whatever was set before the failure.
            try {

                final SmartDeviceDB thisList = dataList.get(position);


                long id = thisList.getId();
                String device = thisList.getDevice();
                String address_type = thisList.getAddress_type();
                String first_name = thisList.getFirst_name();
                String second_name = thisList.getSecond_name();
                String email_address = thisList.getAddress();
                String presence_status = thisList.getPresence_status();
                int battery = thisList.getBattery();
                double sos = thisList.getSos();
                double lw_active = thisList.getLw_active();
                // Boxed value, unboxed in the duration calculation below.
                Long lw_interval = thisList.getLw_interval();

                GregorianCalendar sosTimeCal = new GregorianCalendar();
                sosTimeCal.setTimeInMillis(thisList.getSos_time());

                GregorianCalendar lastTimeCal = new GregorianCalendar();
                lastTimeCal.setTimeInMillis(thisList.getDate_time_milli());

                GregorianCalendar lwStartCal = new GregorianCalendar();
                lwStartCal.setTimeInMillis(thisList.getLw_start_time());


                sosTV = (TextView) vi.findViewById(R.id.sosTV);


                String theTitle = "";

                deviceTV = (TextView) vi.findViewById(R.id.deviceTV);
                presenceTV = (TextView) vi.findViewById(R.id.statusTV);
                loneWorkerV = (View) vi.findViewById(R.id.loneWorkerV);
                loneworkerTV = (TextView) vi.findViewById(R.id.loneworkerTV);
                loneworkerProgress = (ProgressBar) vi.findViewById(R.id.loneworkerProgress);

                // Progress colours: blue while running, orange past 75 percent, red once the due
                // time has passed.
                Drawable pbDraw = P1Application.getThemeDrawable(R.attr.p1ProgressBlue, getActivity());
                Drawable pbOrange = P1Application.getThemeDrawable(R.attr.p1ProgressOrange, getActivity());
                Drawable pbRed = P1Application.getThemeDrawable(R.attr.p1ProgressRed, getActivity());

                Drawable drawableGrey = getResources().getDrawable(R.drawable.rounded_background_grey);
                Drawable drawableGreen = getResources().getDrawable(R.drawable.rounded_background_green);
                Drawable drawableBlue = getResources().getDrawable(R.drawable.rounded_background_blue);


                GregorianCalendar fourHoursAgoCal = new GregorianCalendar();
                fourHoursAgoCal.add(GregorianCalendar.HOUR, -4);

                GregorianCalendar dayAgoCal = new GregorianCalendar();
                // Now minus 24 hours, computed again for every row; the SOS check compares against
                // it.
                dayAgoCal.add(GregorianCalendar.HOUR, -24);


                // With second name Surname, first name Given and device d1, the title is "Surname,
                // Given (d1)". With only the first name it is "Given (d1)", and with neither name
                // it is just "d1".
                if ((first_name != null) || (second_name != null)) {
                    if (second_name != null) {
                        theTitle = theTitle + second_name;
                    }//if
                    if (first_name != null) {
                        // The comma is only added after a surname.
                        if (theTitle.length() > 0) {
                            theTitle = theTitle + ", ";
                        }//if
                        theTitle = theTitle + first_name;
                    }//if
                    theTitle = theTitle + " (" + device + ")";
                } else {
                    theTitle = theTitle + device;
                }//if


                deviceTV.setText(theTitle);

                if (presence_status != null) {

                    presenceTV.setText(presence_status.toUpperCase());

                    // AVAILABLE gives a green badge. Any status starting with IN gives blue, and
                    // any other status grey. Case does not matter, because the text is upper-cased
                    // first.
                    if (presence_status.toUpperCase().equalsIgnoreCase("AVAILABLE")) {
                        presenceTV.setBackgroundDrawable(drawableGreen);
                    } else {
                        if (presence_status.toUpperCase().startsWith("IN")) {
                            presenceTV.setBackgroundDrawable(drawableBlue);
                        } else {
                            presenceTV.setBackgroundDrawable(drawableGrey);
                        }//if

                    }//if

                } else {
                    // Only the text changes, so the badge keeps the background from the row
                    // layout.
                    presenceTV.setText("UNKNOWN");
                }//if

                // SOS flag is only shown if it was raised within the last 24 hours
                if (sos >= 1.0) {
                    if (sosTimeCal.after(dayAgoCal)) {
                        sosTV.setVisibility(View.VISIBLE);
                    } else {
                        sosTV.setVisibility(View.GONE);
                    }//if
                } else {
                    sosTV.setVisibility(View.GONE);
                }//if


                // Any lw_active above zero counts as an active timer. Zero or negative shows
                // "[INACTIVE]" with an empty blue bar.
                if (lw_active > 0.0) {

                    // interval is in minutes
                    long lw_dur = (long) (lw_interval * 60.0 * 1000.0);
                    long lw_begin_time = lwStartCal.getTimeInMillis();
                    // Due time is the start time plus the interval; an interval of 60 minutes is
                    // 3,600,000 ms after the start.
                    long lw_due_time = lw_begin_time + lw_dur;

                    // Past the due time, the bar is forced full and red whatever the elapsed
                    // fraction.
                    if (System.currentTimeMillis() > lw_due_time) {
                        loneworkerProgress.setProgress(100);
                        loneworkerProgress.setProgressDrawable(pbRed);
                        loneworkerTV.setText("[EXPIRED]");
                    } else {

                        long b5 = System.currentTimeMillis() - lw_begin_time;

                        double a = lw_dur;

                        double p = 100.0 / a;

                        // Percentage elapsed. With a 60-minute interval and a start 45 minutes
                        // ago, 2,700,000 ms times 100/3,600,000 gives 75. At 46 minutes it rounds
                        // to 77.
                        int rma = (int) Math.round(p * b5);

                        // 75 exactly stays blue, while 77 turns orange.
                        if (rma > 75) {
                            loneworkerProgress.setProgressDrawable(pbOrange);
                        } else {
                            loneworkerProgress.setProgressDrawable(pbDraw);
                        }//if

                        loneworkerProgress.setProgress(rma);

                        // Shows the absolute due time rather than the time remaining.
                        loneworkerTV.setText("[Due : " + sdf.format(lw_due_time) + "]");

                    }//

                } else {
                    // The bar is reset on every inactive row so that it shows empty.
                    loneworkerProgress.setProgress(0);
                    loneworkerProgress.setProgressDrawable(pbDraw);
                    loneworkerTV.setText("[INACTIVE]");
                }//if


            } catch (Exception e) {
                Log.e("PageOne List", this.getClass().getSimpleName() + "Exception", e);
            }//try-catch

            return vi;
        }//getView

    }//inner class MyCustomAdapter


    private class MyOnClickListener implements View.OnClickListener {

        public MyOnClickListener() {

        }//MyOnClickListener


        @Override
        public void onClick(View v) {

            int vid = v.getId();

            if (vid == R.id.smartRefresh) {

                ServiceUtil su = ServiceUtil.getExistingInstance();
                // A sync is only requested when a ServiceUtil instance already exists and reports
                // an internet connection; otherwise a toast is shown and nothing is requested.
                if ((su != null) && (su.isInternetConnected())) {
                    reSyncData(true);
                } else {
                    Toast.makeText(P1BaseApplication.getInstance().getApplicationContext(), "You do not have an internet connection.", Toast.LENGTH_LONG).show();
                }
            }

        }//onClick

    }//inner class MyOnClickListener


}//outer class SmartLoneWorkerConsoleListFragment
