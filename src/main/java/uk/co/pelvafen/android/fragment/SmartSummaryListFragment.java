/*
 * Shows the stored smart devices as a list of status rows, each with a name, presence colour, SOS
 * flag, lone-worker state and map button, and refreshes when the database reports a saved device
 * list. onCreateView inflates the layout, then postCreated builds the list and adapter once per
 * view and loads all devices into dataList, which the inner adapter reads on every redraw. The
 * refresh button asks the sync framework for an immediate sync. The fragment stays registered on
 * the default EventBus from onCreate to onDestroy, so reloads can arrive while it exists. Compose
 * helpers open the message screen addressed to one device or to every device sharing a status.
 */
package uk.co.pelvafen.android.fragment;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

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
import uk.co.pelvafen.android.activity.ConsoleActivity;
import uk.co.pelvafen.android.activity.HistoryDetailActivity;
import uk.co.pelvafen.android.activity.P1AppCompactActivity;
import uk.co.pelvafen.android.activity.SmartConsoleActivity;
import uk.co.pelvafen.android.activity.handler.MySmartDashClickListener;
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

public class SmartSummaryListFragment extends Fragment {

	public static final String TAG = "PageOne";

	public static final int DEVICE_INFO_ACTIVITY = 90;

	SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");
	
	
	private MyCustomAdapter mAdapter = null;


	/**
	 * Shared with MyCustomAdapter, which reads it on each getCount and getView; loadMemberListData
	 * replaces the whole list rather than editing it.
	 */
	ArrayList<SmartDeviceDB> dataList = new ArrayList<SmartDeviceDB>();

	
	private LayoutInflater inflator = null;

	private static final int ID_UP = 1;
	private static final int ID_DOWN = 2;

	private ListView myList = null;
	private ImageButton smartRefresh = null;


	private ServiceUtil serviceUtil = null;

	private QuickAction quickAction = null;


	// Inflated View
	private View fragView = null;

	public SmartSummaryListFragment() {
	}

	/**
	 * The int argument is not kept, so this builds the same fragment as the no-argument
	 * constructor.
	 */
	public SmartSummaryListFragment(int i) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//-- register events		
		EventBus.getDefault().register(this);


	}
	
	@Override
	public void onDestroy() {

		// Clears the shared services-checked flag so the account manager checks services again
		// after this screen goes away.
		P1AccountManager.ServicesChecked = false; //reset services

		super.onDestroy();

		//-- unregister events
		EventBus.getDefault().unregister(this);

	}	


	@Override
	public View onCreateView(LayoutInflater inflator_, ViewGroup container,
			Bundle savedInstanceState) {

		Log.w("PageOne Start", getClass().getSimpleName() + "onCreateView");
		
		super.onCreateView(inflator_, container, savedInstanceState);

		inflator = inflator_;

		

		fragView = inflator_.inflate(R.layout.smart_console_summary, container, false);
		// Cleared so that setMemberView treats the newly inflated view as unset and wires a fresh
		// list, adapter and button to it.
		myList = null;

		serviceUtil = getServiceUtil();

		// Must run after fragView is assigned, because setMemberView looks its widgets up inside
		// it.
		postCreated();

		return fragView;
	}	

	public P1Application getP1Application() {
		return (P1Application) getActivity().getApplication();
	}	

	/**
	 * Any exception from building or loading the list is logged rather than thrown, so the view is
	 * still returned to the framework.
	 */
	public void postCreated() {
		try {

			setMemberView();
			loadMemberListData();

		} catch (Exception e) {
			Log.e(TAG, "postAuthenticated", e);
		}
	}


	private ServiceUtil getServiceUtil() {		
		if (serviceUtil == null) {
			serviceUtil = getP1Application().getServiceUtil();
		}
		return serviceUtil;
	}

	public Context getMyContext() {
		return getActivity().getApplicationContext();
	}


	public void finish() {
		Log.d(TAG, "SmartConsoleListFragment, Activity Finished");
		closeP1App();
	}

	public void closeP1App() {
		final FragmentActivity activity = getActivity();
		if (activity instanceof P1AppCompactActivity) {
			((P1AppCompactActivity) activity)
			.closeMyApp();
		}
	}	

	/**
	 * Loads only once setMemberView has created the adapter; before that the call does nothing.
	 * Errors from the database query are logged and the previous list stays shown.
	 */
	public void loadMemberListData() {
		// Load Console List Data from DB

		try {

			getActivity().getContentResolver();
			getP1Application();
			
			getActivity().findViewById(R.id.message_thread);

			if (mAdapter != null) {

				
				String sortBy = PreferenceManager.getDefaultSharedPreferences(getMyContext()).getString("consoleSortPref", "0");
				boolean sortTargeted = true;
				boolean sortName = true;

				if(sortBy.equals("0") || sortBy.equals("1")){
					sortName = false;
				}else if(sortBy.equals("2")){
					sortTargeted = false;
				}

				// Replaces the adapter's data with every smart device in the database, in the
				// order the query returns them.
				dataList = (ArrayList<SmartDeviceDB>) DbProviderClientSyn.getInstance().findAllSmartDevices();

				refreshDataList();
			}
		} catch (Exception e) {

			Log.e(TAG, "SmartSummaryListFragment Error loadDataList", e);
		}  

	}

	private void refreshDataList() {
		mAdapter.notifyDataSetChanged();
		// Scrolls back to the first row after each reload.
		myList.setSelection(0);
	}


	public void setMemberView() {

		// Setup runs once per inflated view. Later calls keep the existing list, adapter and listeners.
		if (myList == null) {

			//-- find view

			myList = (ListView) fragView.findViewById(R.id.memberList);	
			smartRefresh = (ImageButton) fragView.findViewById(R.id.smartRefresh);

			ColorDrawable sage = P1Application.getDividerColour(getActivity());

			//-- show dividers
			myList.setDivider(sage);
			myList.setDividerHeight(1);

			mAdapter = new MyCustomAdapter();
			myList.setAdapter(mAdapter);
			// A zero (transparent) cache colour hint avoids a solid background flashing behind
			// rows while scrolling.
			myList.setCacheColorHint(0);

			//-- set listener on the docked list
			setListViewListener(myList);
			MyOnClickListener listener = new MyOnClickListener();
			smartRefresh.setOnClickListener(listener);	

		}
	}


	/**
	 * Asks Android's sync framework for an expedited, manual sync of the device provider for the
	 * account named by the checked account's user name; P1_FORCE_NOW carries the caller's flag to
	 * the sync code.
	 */
	public void reSyncData(boolean forceHistoryExpected) {

		P1Application p1app = (P1Application) getActivity().getApplication();
		AccountDB accountDB = p1app.getServiceUtil().checkAccount();

		Account account = new Account(accountDB.getUname(), "uk.co.pelvafen.ACCOUNT");
		Bundle bundle = new Bundle();
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		bundle.putBoolean("P1_FORCE_NOW", forceHistoryExpected);
		ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", bundle);
	}	


	public void setListViewListener(ListView listView_) {
		//-- add listener to the device list
		listView_.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v,
					int position, long id) {

			}
		});

		listView_
		.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {

				return true;
			}
		});

	}

	/**
	 * Reads rows straight from the fragment's dataList; item ids are the row positions.
	 */
	class MyCustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View container, ViewGroup parent) {
			// A new row is inflated for each call, so nothing set on an earlier row carries over.
			View rowView = inflator.inflate(R.layout.device_status_row, null);

			try {

				// Any failure while filling the row is caught below, and the row is returned with
				// whatever had been set up to that point.
				SmartDeviceDB smartDeviceDB = dataList.get(position);
				long deviceId = smartDeviceDB.getId();
				String device = smartDeviceDB.getDevice();
				String firstName = smartDeviceDB.getFirst_name();
				String secondName = smartDeviceDB.getSecond_name();
				String address_type = smartDeviceDB.getAddress_type();
				String address = smartDeviceDB.getAddress();
				String presence_status = smartDeviceDB.getPresence_status();
				int battery = smartDeviceDB.getBattery();
				double sos = smartDeviceDB.getSos();
				double lw_active = smartDeviceDB.getLw_active();
				long lw_interval = smartDeviceDB.getLw_interval();
				long sos_timeMillis = smartDeviceDB.getSos_time();
				long lw_start_timeMillis = smartDeviceDB.getLw_start_time();

				GregorianCalendar sos_time = new GregorianCalendar();
				sos_time.setTimeInMillis(sos_timeMillis);

				GregorianCalendar lw_start_time = new GregorianCalendar();
				lw_start_time.setTimeInMillis(lw_start_timeMillis);

				// Set the GUI

				View loneWorkerBox = rowView.findViewById(R.id.loneworkerView);
				TextView loneWorkerTV = (TextView) rowView.findViewById(R.id.loneworkerTV);
				TextView deviceTV = (TextView) rowView.findViewById(R.id.deviceTV);
				TextView sosTV = (TextView) rowView.findViewById(R.id.sosTV);
				TextView statusTV = (TextView) rowView.findViewById(R.id.statusTV);

				ImageButton mapMI = (ImageButton) rowView.findViewById(R.id.locationIB);
				ImageButton loneWorkerMI = (ImageButton) rowView.findViewById(R.id.loneworkerIB);

				Drawable roundedBackgroundGrey = getResources()
						.getDrawable(R.drawable.rounded_background_grey);

				Drawable roundedBackgroundGreen = getResources()
						.getDrawable(R.drawable.rounded_background_green);

				Drawable roundedBackgroundBlue = getResources()
						.getDrawable(R.drawable.rounded_background_blue);


				GregorianCalendar smartThreshold_date = new GregorianCalendar();
				smartThreshold_date.add(Calendar.HOUR, -4);

				GregorianCalendar sosThreshold_date = new GregorianCalendar();
				sosThreshold_date.add(Calendar.HOUR, -24);

				String memberBuddy = "";

				// Builds the label as surname, then first name, then the device in brackets. For
				// example "Smith" and "Ann" on device "D1" give "Smith, Ann (D1)"; only "Ann"
				// gives "Ann (D1)"; no names at all give just "D1".
				if((firstName == null) && (secondName == null)){
					memberBuddy = memberBuddy + device;
				}else{
					if(secondName != null){
						memberBuddy = memberBuddy + secondName;
					}

					if(firstName != null){
						if(memberBuddy.length() > 0) {
							memberBuddy = memberBuddy + ", ";
						}
						memberBuddy = memberBuddy + firstName;			
					}
					memberBuddy = memberBuddy + " ("+device+")";
				}

				deviceTV.setText(memberBuddy);

				// The hosting activity must be a ConsoleActivity; otherwise the cast throws, the
				// catch below logs it and the row keeps its layout defaults.
				MySmartDashClickListener onFlagPrompt = new MySmartDashClickListener((ConsoleActivity) getActivity(), smartDeviceDB);	

				mapMI.setOnClickListener(onFlagPrompt);
				statusTV.setOnClickListener(onFlagPrompt);
				deviceTV.setOnClickListener(onFlagPrompt);
				loneWorkerMI.setOnClickListener(onFlagPrompt);

				// A null status leaves the status label with the background from the layout.
				if((presence_status != null)){

					// "AVAILABLE" in any case is green, any status beginning with "IN" is blue,
					// and every other status is grey.
					if(presence_status.toUpperCase().equalsIgnoreCase("AVAILABLE")){
						statusTV.setBackground(roundedBackgroundGreen);
					}else if(presence_status.toUpperCase().startsWith("IN")){
						statusTV.setBackground(roundedBackgroundBlue);
					}else{
						statusTV.setBackground(roundedBackgroundGrey);
					}
				}


				Log.d("PageOne SOS TIME", sos_time.getTime().toLocaleString());
				Log.d("PageOne AFTER TIME", sosThreshold_date.getTime().toLocaleString());

				// Show SOS flag if raised within the last 24 hours
				if(sos >= 1.0){
					if(sos_time.after(sosThreshold_date)){
						sosTV.setVisibility(0);						
					}else{
						sosTV.setVisibility(8);
					}
				}else{
					sosTV.setVisibility(8);
				}

				// Show lone worker state on View
				if(lw_active > 0){
					loneWorkerBox.setBackground(getResources()
							.getDrawable(R.drawable.rounded_background_green));
					loneWorkerTV.setText("ON");
				}else{
					loneWorkerBox.setBackground(getResources()
							.getDrawable(R.drawable.rounded_background_grey));
					loneWorkerTV.setText("OFF");

				}


				// The map button is shown only for a non-empty address other than "unknown" in any
				// letter case.
				if((address != null) && (address.length() > 0) && (!address.equalsIgnoreCase("unknown"))){
					mapMI.setVisibility(0);
				}
				else{
					mapMI.setVisibility(8);
				}

			} catch (Exception e) {
				Log.e(TAG +" List", getClass().getSimpleName() + "Exception", e);
			}

			return rowView;		
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			int id = v.getId();

			// Only the refresh button is handled; clicks on other views are ignored.
			if (id == R.id.smartRefresh) {

				ServiceUtil serviceUtil = ServiceUtil.getExistingInstance();

				// A sync is requested only when a ServiceUtil already exists and reports a
				// connection; otherwise the user sees a toast.
				if ((serviceUtil != null) && (serviceUtil.isInternetConnected())) {
					reSyncData(true);
				}else {
					Toast.makeText(P1BaseApplication.getInstance().getApplicationContext(), "You do not have an internet connection.", Toast.LENGTH_LONG).show();	

				}
			}
		}	
	}		

	public void handleLocationRefreshClicked(View view) {

		Log.d(TAG, "handleLocationRefreshClicked" );
	}

	public void handleLocationClicked(View view) {

		Log.d(TAG, "handleLocationClicked" );
	}

	public void handleLoneWorkerClicked(View view) {

		Log.d(TAG, "handleLoneWorkerClicked" );
	}

	public void refreshList() {

		loadMemberListData();

	}

	/**
	 * Delivered on the main thread, so the list can be reloaded directly; only a successful
	 * (status 200) save of the smart-device list triggers it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(P1DbEvent event) {

		int statusCode = event.getStatusCode();

		if (event.getEventType() == DBEventType.SAVE_LIST_SMARTDEVICE && statusCode == 200) {

			refreshList();

		} 			

	}	


	private SmartSummaryListFragment getSmartSummaryListFragment() {			

		return this;

	}	

	public SmartConsoleActivity getSmartConsoleActivity() {			

		// The hosting activity must be a SmartConsoleActivity or the cast throws.
		return (SmartConsoleActivity) getActivity();

	}
	
	
	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	public ArrayList<SmartDeviceDB> getStatusMembers(String statusFrom) {
		
		ArrayList<SmartDeviceDB> dataList = null;

		try {

			DbProviderClientSyn dbsyn = DbProviderClientSyn.getInstance();

			dataList = (ArrayList<SmartDeviceDB>) dbsyn.findMembersByStatus(statusFrom);

		} catch (Exception e) {

			Log.e(TAG, "loadDataList", e);
		}  

		return dataList;
	}	
	
	public void composeStatusMessage(View v, SmartDeviceDB item) {
		
		String recipients = "";

		String statusCompose = item.getPresence_status();

		ArrayList<SmartDeviceDB> statusMembers =  getStatusMembers(statusCompose);

		// A null result and an empty result both lead to the same toast, and no screen is opened.
		if(statusMembers == null || statusMembers.size() <= 0){

			Toast.makeText(getMyContext(), "No device availalbe with a status of " + statusCompose, Toast.LENGTH_LONG).show();	

		}else{

			// Each device is followed by "; ", so two devices D1 and D2 give "D1; D2; ".
			for (SmartDeviceDB smartDeviceDB : statusMembers) {

				recipients = recipients + smartDeviceDB.getDevice();
				recipients = recipients + "; ";
			}

			Intent viewIntent = new Intent(getMyContext(), HistoryDetailActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("TYPE", "COMPOSE_TO");	
			bundle.putString("TO", recipients);
			bundle.putString("SENDER", "Status Compose");

			viewIntent.putExtras(bundle);
			composeConversationMessage(viewIntent);
		}	
	}	
	
	/**
	 * Opens the compose screen addressed to this one device, with the same extras as
	 * composeStatusMessage.
	 */
	public void composeMessage(View v, SmartDeviceDB item) {

		String recipients = item.getDevice();

		Intent viewIntent = new Intent(getMyContext(), HistoryDetailActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("TYPE", "COMPOSE_TO");	
		bundle.putString("TO", recipients);
		bundle.putString("SENDER", "Status Compose");

		viewIntent.putExtras(bundle);

		composeConversationMessage(viewIntent);
	}
	
	/**
	 * Both compose paths start the message screen through here with request code 1.
	 */
	public void composeConversationMessage(Intent messageIntent) {

		startActivityForResult(messageIntent, 1);		

	}
}
