/*
 * Shows every smart device stored in the local database as a scrolling list, one row per device
 * with its name, presence status, platform icon, battery level, SOS marker, lone worker state,
 * last location and update times. onCreateView inflates the layout and calls postCreated, which
 * first builds the list view, adapter and refresh button once (setMemberView) and then fetches all
 * devices into dataList (loadMemberListData). The adapter reads the shared dataList field on each
 * call, so replacing that list and notifying the adapter redraws the rows. The fragment is
 * registered on the default EventBus for its whole lifetime and reloads the list whenever a saved
 * smart device list event reports status 200.
 */
package uk.co.pelvafen.android.fragment;

import android.accounts.Account;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.P1AppCompactActivity;
import uk.co.pelvafen.android.activity.SmartConsoleActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.quickaction.QuickAction;
import uk.co.pelvafen.android.sync.platform.P1AccountManager;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;

public class SmartConsoleListFragment extends Fragment
{
	
	/**
	 * Tag used by the error logs in postCreated and loadMemberListData.
	 */
	public static final String TAG = "PageOne";

	public static final int DEVICE_INFO_ACTIVITY = 90;

	private static final int ID_UP     = 1;
	private static final int ID_DOWN   = 2;
	/**
	 * One formatter for all rows, giving day of month, short month name and 24-hour time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");
    private MyCustomAdapter mAdapter = null;
    /**
     * Replaced with a new list on each load, and never edited in place; the adapter reads this
     * field directly, so getCount and getView always see the latest list.
     */
    ArrayList<SmartDeviceDB> dataList = new ArrayList<>();
    /**
     * Kept from onCreateView so the adapter can inflate rows; it stays null until the view has
     * been created.
     */
    private LayoutInflater inflator = null;
    private ListView myList = null;
    private ImageButton smartRefresh = null;
    private ServiceUtil  serviceUtil = null;
   private QuickAction quickAction = null;
   private View fragView = null;

	
	
	public SmartConsoleListFragment() 
	{
		super();
	}

	/**
	 * The argument is ignored, so this builds the same fragment as the no-argument constructor.
	 */
	public SmartConsoleListFragment(int i) 
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Registering here, with the matching unregister in onDestroy, keeps onEvent receiving
		// database events for the fragment's whole lifetime, including while no view exists.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
        // Clears the static ServicesChecked flag each time this fragment is destroyed.
        P1AccountManager.ServicesChecked = false;
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
       	Log.w("PageOne Start", getClass().getSimpleName()+"onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		inflator = inflater;
		// attachToRoot is false because the fragment host adds the returned view to the container
		// itself.
		fragView = inflater.inflate(R.layout.smart_console, container, false);

		serviceUtil = getServiceUtil();

		// Runs before the view is returned, so setMemberView has to find its widgets through
		// fragView and not through getView.
		postCreated();
		
		return fragView;
	}

	/**
	 * Casts the host's Application to P1Application and fails if the fragment is not attached,
	 * since getActivity then gives null.
	 */
	public P1Application getP1Application()
	{
		FragmentActivity activity = getActivity();
		return (P1Application)activity.getApplication()  ;
	}

	
	/**
	 * Order matters: loadMemberListData only fetches once setMemberView has created the adapter.
	 * Any exception is logged and swallowed, so onCreateView still returns the layout.
	 */
	public void postCreated() {
		try {
			setMemberView();
			loadMemberListData();
		} catch (Exception ex) {
			Log.e(TAG, "postAuthenticated", ex);
		}
	}
	
	/**
	 * Looks up the ServiceUtil once and caches it in the field.
	 */
	private ServiceUtil getServiceUtil() 
	{
		if (serviceUtil == null) 
		{
			serviceUtil = getP1Application().getServiceUtil();
		}
		return serviceUtil;
	}
	

	
	public Context getMyContext() {
		FragmentActivity activity = getActivity();
		return activity.getApplicationContext();
	}

	public void finish() {
		Log.d("PageOne", "SmartConsoleListFragment, Activity Finished");
		closeP1App();
	}
    public void closeP1App() {
        FragmentActivity activity = getActivity();
        // Only a P1AppCompactActivity host is asked to close; any other host is left alone.
        if (activity instanceof P1AppCompactActivity) {
            P1AppCompactActivity p1Act = (P1AppCompactActivity) activity;
            p1Act.closeMyApp();
        }
    }

	public void loadMemberListData() {
		
		try {
			P1Application p1App = 	getP1Application();
			View messageThread = getActivity().findViewById(R.id.message_thread);

			// Without an adapter there is nothing to show the data, so the database is not read
			// until setMemberView has run.
			if (mAdapter != null)
			{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getMyContext());
				// Falls back to "0" when the preference has never been set.
				String sortBy = sp.getString("consoleSortPref", "0");
				
				// the sort preference is read but does not change the list order
				if(sortBy.equals("0"))
				{
				}
				else if(sortBy.equals("1"))
				{
				}
				else if(sortBy.equals("2"))
				{
				}
					// The raw cast throws if the returned list is not an ArrayList; the catch
					// below logs that and leaves the old list in place.
					dataList = (ArrayList) DbProviderClientSyn.getInstance().findAllSmartDevices();
					refreshDataList();
			}
			
		} catch (Exception ex) {
			Log.e(TAG, "loadDataList" , ex);
		}
			

		
	}

	
	private void refreshDataList()
	{
        // Tells the list to rebuild its rows from dataList and then scrolls back to the first
        // device.
        mAdapter.notifyDataSetChanged();
        myList.setSelection(0);
	}
	
	public void setMemberView() {

		// The null check lets later calls reuse the existing adapter and listeners without
		// building them again.
		if (myList == null) {
			myList = (ListView) fragView
					.findViewById(R.id.memberList);
			
			smartRefresh = (ImageButton) fragView
					.findViewById(R.id.smartRefresh);

			
            ColorDrawable divider_gradient = P1Application.getDividerColour(getActivity());
            myList.setDivider(divider_gradient);
            myList.setDividerHeight(1);

			mAdapter = new MyCustomAdapter();
			myList.setAdapter(mAdapter);
			// A cache colour hint of 0 makes the list use a transparent cache hint while
			// scrolling.
			myList.setCacheColorHint(0);
			setListViewListener(myList);
			
			MyOnClickListener myListener = new MyOnClickListener();
			smartRefresh.setOnClickListener(myListener);
			
		}
		

	}

	/**
	 * Sends taps on the refresh button to reSyncData(true); taps on any other view are ignored.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		public MyOnClickListener() {
		}

		@Override
		public void onClick(View view) {
			
			if (view.getId() == R.id.smartRefresh) {
				reSyncData(true);
			}
			
		}
	}
	
	/**
	 * Asks ServiceUtil for the current account and builds an Android Account from its user name
	 * and the app's account type.
	 */
	public void reSyncData(boolean disp) {
		AccountDB currentAccount = ((P1Application) getActivity()
				.getApplication()).getServiceUtil().checkAccount();
		Account acc = new Account(currentAccount.getUname(), "uk.co.pelvafen.ACCOUNT");
	}


	public void setListViewListener(ListView list) {

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// Returning true marks the long press as handled, so no normal item click follows
				// it.
				return true;
			}
		});
		
	}

	public void handleLocationRefreshClicked(View v) {
		Log.d("PageOne", "handleLocationRefreshClicked");
	}

	public void handleLocationClicked(View v) {
		Log.d("PageOne", "handleLocationClicked");
	}

	public void handleLoneWorkerClicked(View v) {
		Log.d("PageOne", "handleLoneWorkerClicked");
	}
	/**
	 * Serves rows straight from dataList; getItem always returns null and each row's id is its
	 * position.
	 */
	class MyCustomAdapter extends BaseAdapter 
	{
		public MyCustomAdapter() 
		{
		}
		
		@Override
		public int getCount() 
		{
			return dataList.size();
		}

		@Override
		public String getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			// A new row is inflated on every call, and convertView is not reused. The null parent
			// means no layout parameters from the list are applied to the row.
			View row = inflator.inflate(R.layout.device_row, null);
            // If anything below throws, the row is still returned with whatever fields were set
            // before the failure.
            try {

            SmartDeviceDB dr = dataList.get(position);
            long  _id = dr.getId();
			String dev = dr.getDevice();
			String addrtype = dr.getAddress_type();
			String fname = dr.getFirst_name();
			String lname = dr.getSecond_name();


			String  address = dr.getAddress();
			// A null address becomes "unknown", so only an empty string reaches the "Unknown"
			// branch further down.
			if(address==null)
				address = "unknown";

			String pres = dr.getPresence_status() ;
			
			int battery = dr.getBattery();
			double sos = dr.getSos() ;
			double loneWorker = dr.getLw_active();
			long lwInterval = dr.getLw_interval();



			// Each stored time is in epoch milliseconds; a value of 0 formats as the start of the
			// epoch.
			GregorianCalendar cBattery = new GregorianCalendar();
			cBattery.setTimeInMillis(dr.getBattery_time());
			GregorianCalendar cLastUpdated = new GregorianCalendar();
			cLastUpdated.setTimeInMillis(dr.getDate_time_milli());
			GregorianCalendar cSosTime = new GregorianCalendar();
			cSosTime.setTimeInMillis(dr.getSos_time());
			GregorianCalendar cLocDate = new GregorianCalendar();
			cLocDate.setTimeInMillis(dr.getPostion_date_time());
			GregorianCalendar cLWStartTime = new GregorianCalendar();
			cLWStartTime.setTimeInMillis(dr.getLw_start_time());

			TextView deviceTV = (TextView)row.findViewById(R.id.deviceTV);
			Button statusBtn = (Button)row.findViewById(R.id.statusBtn);
			TextView batteryTV = (TextView)row.findViewById(R.id.batteryTV);
			TextView lastUpdatedTV = (TextView) row.findViewById(R.id.lastUpdatedTV);
			TextView locationTV = (TextView) row.findViewById(R.id.locationTV);
			TextView lDateTV = (TextView) row.findViewById(R.id.lDateTV);

			TextView loneWorkerUpdateTV = (TextView)row.findViewById(R.id.loneWorkerUpdateTV);

			TextView loneWorkerLbl   = (TextView)row.findViewById(R.id.loneWorkerLbl);

			ImageView markerIB = (ImageView)row.findViewById(R.id.markerIB);
			ImageView batteryIB = (ImageView)row.findViewById(R.id.batteryIB);
			ImageView deviceTypeIB = (ImageView)row.findViewById(R.id.deviceTypeIB);

			ImageView countDownStartStopIB = (ImageView)row.findViewById(R.id.countDownStartStopIB);
			ImageView locationIB = (ImageView)row.findViewById(R.id.locationIB);
			ImageView locationRefreshIB  = (ImageView)row.findViewById(R.id.locationRefreshIB );

				
			Button statusBtnAgain = (Button)row.findViewById(R.id.statusBtn);
			View sosView = row.findViewById(R.id.sosView);
			View addrView = row.findViewById(R.id.addressView);
			View loneWorkerView = row.findViewById(R.id.loneWorkerView);
			Drawable stopDwb = P1Application.getThemeDrawable(R.attr.p1StopB, getActivity());
			Drawable playDwb = P1Application.getThemeDrawable(R.attr.p1PlayB, getActivity());

				GregorianCalendar fourhoursCal = new GregorianCalendar();
				fourhoursCal.add(Calendar.HOUR, -4);

			// the point in time 24 hours ago, compared with the sos time
			GregorianCalendar sosday = new GregorianCalendar();
			sosday.add(Calendar.HOUR, -24);

			String fullName;
			

			// Builds "last, first (device)", leaving out any missing name part. For example, last
			// "B", first "A" and device "7" give "B, A (7)"; first "A" alone gives "A (7)"; with
			// both names null the result is just "7", or "null" if the device is also null.
			if(fname == null && lname == null )
			{
				fullName = "" + dev;
			}
			else
			{
				fullName = "";
				if(lname != null)
					fullName += lname;
				if(fname != null)
				{
					if(fullName.length() > 0)
						fullName += ", ";
					fullName += fname;
				}
				
				fullName += " ("+dev+")";
			}
			

			deviceTV.setText(fullName);

			// Presence is shown in upper case, and "UNKNOWN" is used when it is missing.
			if(pres != null)
				statusBtn.setText(pres.toUpperCase());
			else
				statusBtn.setText("UNKNOWN");
			
			// The platform code is matched without regard to case against four values, and any
			// other code hides the icon. When the code is null, the icon from the layout is left
			// as it is.
			if(addrtype != null)
			{
				Drawable targetDwb = null; 
			if(addrtype.equalsIgnoreCase("AOS"))
				{
					targetDwb = P1Application.getThemeDrawable(R.attr.p1Android, getActivity());
				}
				else if(addrtype.equalsIgnoreCase("iOS"))
				{
					targetDwb = P1Application.getThemeDrawable(R.attr.p1Apple, getActivity());
				}
				else if(addrtype.equalsIgnoreCase("BB"))
				{
					targetDwb = P1Application.getThemeDrawable(R.attr.p1BlackBerry, getActivity());
				}
				else if(addrtype.equalsIgnoreCase("PAGER2"))
					targetDwb = P1Application.getThemeDrawable(R.attr.p1Pager2, getActivity());
				
				if(targetDwb != null)
					deviceTypeIB.setImageDrawable(targetDwb);
				else
					deviceTypeIB.setVisibility(View.GONE);
			
			}

			// A battery value of 85 is shown as "85%".
			batteryTV.setText(battery+"%");


			// Shows the SOS marker only when the sos value is at least 1 and the sos time is
			// after the point 24 hours ago.
			if(sos >= 1 && cSosTime.after(sosday))
			{
				sosView.setVisibility(View.VISIBLE);
			}
			else
			{
				sosView.setVisibility(View.GONE);
			}



			// When the service is active, the due time is the start time plus the interval in
			// minutes, and a stop icon is shown. For example, a start of 09:00 with an interval of
			// 30 shows 09:30. When it is off, the row shows OFF with a play icon.
			if(loneWorker > 0)
			{
				cLWStartTime.add(Calendar.MINUTE,(int)lwInterval);
				loneWorkerLbl.setText("Loan Worker update due:");
				loneWorkerUpdateTV.setText(sdf.format(cLWStartTime.getTime()));

				countDownStartStopIB.setImageDrawable(stopDwb);
				
			}
			else
			{
				loneWorkerLbl.setText("Loan Worker Service:");
				loneWorkerUpdateTV.setText("OFF");
				countDownStartStopIB.setImageDrawable(playDwb);
			}



			if(address != null && address.length() > 0)
			{
				locationTV.setText(address);
			}
			else
				locationTV.setText("Unknown");

            // The location date and last update time use the same day-month-time format as the
            // lone worker due time.
            lDateTV.setText(sdf.format(cLocDate.getTime()));

            lastUpdatedTV.setText("Updated At:" + sdf.format(cLastUpdated.getTime()));

            } catch (Exception ex) {
                Log.e("PageOne List", getClass().getSimpleName() + "Exception", ex);
            }

			return row;
			
			
		}

	}

    public void refreshList() {
        loadMemberListData();
    }
    /**
     * Delivered on the main thread, so the reload can touch the list views directly. Only a
     * successful (200) save of the smart device list triggers the reload; every other event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1DbEvent rpt) {

        int respCode = rpt.getStatusCode();
        if (rpt.getEventType() == DBEventType.SAVE_LIST_SMARTDEVICE && respCode == 200) {
            refreshList();
        }
    }
    /**
     * The cast throws if the fragment is hosted by any other activity type.
     */
    public SmartConsoleActivity getSmartConsoleActivity(){
        return (SmartConsoleActivity)getActivity();
    }
    private SmartConsoleListFragment getSmartConsoleListFragment(){
        return this;
    }
}
