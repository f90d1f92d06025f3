/*
 * Hosts the main messaging screen. It builds the action bar and places a conversation-list
 * fragment, plus a compose pane beside it on a landscape tablet. It routes menu choices, activity
 * results, broadcasts and EventBus events to that list fragment. A pending command intent lives in
 * ServiceUtil's shared slot: checkMyIntent chooses it in onCreate and onResume, onNewIntent
 * overwrites it, and initiateResumeService, reached from onResume through postStartUp, acts on it
 * and clears it. The activity registers with the default EventBus in onCreate and unregisters in
 * onDestroy.
 */
package uk.co.pelvafen.android.activity;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.handler.MessageServiceFragmetnHandler;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.fragment.BaseHistoryFragment;
import uk.co.pelvafen.android.fragment.HistoryFragment;
import uk.co.pelvafen.android.fragment.MessageServiceListFragment;
import uk.co.pelvafen.android.location.LocationUtil;
import uk.co.pelvafen.android.location.LocationUtilNew;
import uk.co.pelvafen.android.notify.MyC2MDNotification;
import uk.co.pelvafen.android.service.ButtonMonitorService;
import uk.co.pelvafen.android.sync.platform.P1AccountManager;
import uk.co.pelvafen.android.util.CompatibilityUtil;
import uk.co.pelvafen.android.util.LoneWorkerServiceUtil;
import uk.co.pelvafen.android.util.RepeatingNotificationUtil;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.util.GenericConstants;

public class ResponderActivity extends P1AppCompactActivity
{
	/**
	 * Request codes are not unique: SOS and lone worker share 2, and contact list and preferences
	 * share 40.
	 */
	public static final int SOS_ACTIVITY = 2;
	public static final int LONEWORKER_ACTIVITY = 2;
	public static final int CONVERSATION_ACTIVITY = 1;
	
	public static final int AUTH_ACTIVITY=50;
	/**
	 * PREFERENCE_APPLY_THEME, PREFERENCE_APPLY_MODE and PREFERENCE_WIPE_DATA are compared against
	 * the result code, not the request code, in onActivityResult.
	 */
	public static final int PREFERENCE_APPLY_THEME = 41;
	public static final int CONTACTLIST_ACTIVITY = 40;
	public static final int MAP_ACTIVITY = 60;
	public static final int PREFERENCE_ACTIVITY = 40;
	public static final int PREFERENCE_APPLY_MODE = 42;
	public static final int PREFERENCE_WIPE_DATA = 43;
	public static final int ADDCONTACTS_ACTIVITY = 45;
	public static final int AUTH_ACTIVITY_FAILED_ONLOAD = 53;
	/**
	 * As a request code in onActivityResult this only produces a log line.
	 */
	public static final int NOTIFICATION_ID_RECEIVED=4641;
	/**
	 * Created lazily by getRepeatingNotificationUtil; used to stop the repeating alarm when a
	 * HAS_UNREAD event carries false.
	 */
	private RepeatingNotificationUtil rUtil = null;
	private LocationUtil lUtil = null;
	private LocationUtilNew lUtilNew=null;

	private RelativeLayout mainFrame = null;
	private FrameLayout secondFrame = null;
	/**
	 * Assigned in onCreate, either from the layout or as a newly added fragment; nearly every
	 * menu, event and resume path below dereferences it.
	 */
	private MessageServiceListFragment conversationFragment = null;
	/**
	 * Assigned only on a landscape tablet, where it fills the container slot.
	 */
	private BaseHistoryFragment historyDetialsFrag = null;
	
	/**
	 * Holds the account from the latest SYNC_CONTACT_COMPLETE event.
	 */
	private Account account=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// An exception from the superclass onCreate is only logged, so the setup below still runs.
		try
		{
			super.onCreate(savedInstanceState);
		}
		catch(Exception e)
		{
			Log.d("PageOne", "EventBus responder ------------------------ "+e);
		}

		// Passing the launch intent lets it replace a stored command intent that is a different
		// object; see checkMyIntent.
		checkMyIntent(getIntent());
		getP1Application().setCaller(getClass().getName());

		lUtil = new LocationUtil(this);

		getP1Application().setLocationUtil(lUtil);

		// Turns the button monitor service on when the SOS power-key option is set; nothing here
		// turns it off.
		if (ButtonMonitorService.isSosPowerKeyEnabled(getBaseContext()))
		{

			ButtonMonitorService.setServiceEnabled(getBaseContext(), true);

		}

		// Home shows as a logo, not an up arrow; onOptionsItemSelected consumes the home item
		// without acting on it.
		ActionBar bar = getSupportActionBar();
		bar.setLogo(R.drawable.home_w);
		bar.setElevation(0.0f);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);

		// Inflating the layout here comes before any findViewById, which would otherwise find no
		// views.
		setContentView(R.layout.main_responder_activity);

		setTitle("Messages");

		FloatingActionButton fb = (FloatingActionButton) findViewById(R.id.fab);

		// On a landscape tablet the floating button is hidden and both panes are filled in one
		// transaction. Fragments the manager already restored are reused rather than added again,
		// so recreating the activity does not stack duplicates.
		if (CompatibilityUtil.isTabletAndLandscape())
		{
			doLargeToast("LANDSCAPE");

			fb.setVisibility(View.GONE);
			mainFrame = (RelativeLayout) findViewById(R.id.message_list_frag);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			conversationFragment = (MessageServiceListFragment) fm.findFragmentById(R.id.message_list_frag);
			if (conversationFragment == null)
			{
				conversationFragment = new MessageServiceListFragment();
				ft.add(R.id.message_list_frag, conversationFragment);
			}

			// This intent is never started; it only carries the TYPE "COMPOSE" and SENDER
			// "Compose" extras into HistoryFragment's constructor.
			Intent i = new Intent(getMyContext(), HistoryDetailActivity.class);

			Bundle launchData = new Bundle();
			launchData.putString("TYPE", "COMPOSE");
			launchData.putString("SENDER", "Compose");
			i.putExtras(launchData);

			historyDetialsFrag = (BaseHistoryFragment) fm.findFragmentById(R.id.container);
			if (historyDetialsFrag == null)
			{
				historyDetialsFrag = new HistoryFragment(i);
				ft.add(R.id.container, historyDetialsFrag);
			}

			ft.commit();

		}
		else
		{
			// On a phone, or a tablet in portrait, the list fragment comes from the layout itself
			// and no second pane is added.
			conversationFragment = (MessageServiceListFragment) this.getSupportFragmentManager().findFragmentById(
					R.id.message_list_frag);
		}
		
		// Only an existing ServiceUtil that reports no connection blocks the action, so with no
		// instance yet the tap goes straight on to composing.
		fb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ServiceUtil s = ((ServiceUtil) ServiceUtil.getExistingInstance());

				if(s!=null && !s.isInternetConnected())
				{
				Toast.makeText(P1BaseApplication.getInstance().getApplicationContext(), "You do not have an internet connection.", Toast.LENGTH_LONG).show();
				}
				else if (CompatibilityUtil.isTabletAndLandscape())
				{
					replaceFrameLayout();
				}
				else
				{
					conversationFragment.showNewConversation();
				}

			}

			
		});

		// message_thread is present only in some layouts; the border shape is applied only when it
		// is.
		View f = findViewById(R.id.message_thread);

		if (f != null)
		{
			f.setBackground(getP1Application().getBorderShape(this));
		}

		serviceUtil = getServiceUtil();

		// Called a second time with null, so it falls back to getIntent(); the stored intent is
		// now that same object and is dropped unless it carries a UNIQUE-ID extra.
		this.checkMyIntent(null);
		ServiceUtil s = ((ServiceUtil) ServiceUtil.getExistingInstance());

		if(s!=null)
		{
			if(!s.isInternetConnected())
			{
				this.doLargeToast("You do not have an internet connection.");
				
			}
		}

		// Registered last, once conversationFragment is set, because both event handlers use it.
		EventBus.getDefault().register(this);

	}

	@Override
	public void onResume()
	{
	    // Any exception is printed and swallowed, and the remaining resume steps are skipped.
	    try {
			super.onResume();

			// With the screen off, all resume work below is skipped; nothing here schedules it for
			// later.
			if (!isScreenOn())
			{
				return;
			}
			// Re-chooses the command intent before postStartUp's initiateResumeService consumes
			// it.
			checkMyIntent(null);

			// On every resume on a landscape tablet, a fresh compose pane replaces whatever the
			// pane was showing.
			if (CompatibilityUtil.isTabletAndLandscape())
			{
				replaceFrameLayout();
			}

			Log.d("PageOne", "onResume A");

			P1Application.setWidgetCmdActive(false);

			// Refreshed on each resume; closeMyApp calls shutDown on this field.
			serviceUtil = getServiceUtil();
			serviceUtil.cleanItemSelected();
			// setDefaults applies preferences and the service check before postStartUp runs the
			// fragment's post-login steps and dispatches the command intent.
			setDefaults();
			postStartUp();
		}
		catch (Exception e){
		    e.printStackTrace();
		}
	}

	/**
	 * Always builds a new compose-mode HistoryFragment and replaces the container's contents with
	 * it.
	 */
	private void replaceFrameLayout() {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		Intent i = new Intent(getMyContext(), HistoryDetailActivity.class);

		Bundle launchData = new Bundle();
		launchData.putString("TYPE", "COMPOSE");
		launchData.putString("SENDER", "Compose");

		i.putExtras(launchData);

		historyDetialsFrag = (BaseHistoryFragment) fm.findFragmentById(R.id.container);
		historyDetialsFrag = new HistoryFragment(i);

		ft.replace(R.id.container, historyDetialsFrag);
		ft.commit();

	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * An exception from the superclass start is printed and swallowed.
	 */
	@Override
	protected void onStart()
	{
		try {
			super.onStart();


		}
	    catch (Exception e){
		    e.printStackTrace();
	    }
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Pairs with the register call in onCreate; the default bus holds registered subscribers
		// until they unregister.
		EventBus.getDefault().unregister(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		Log.d("PageOne", "onCreateOptionsMenu A");

		MenuInflater inflater = getMenuInflater();

		// Landscape tablets use a separate menu resource; the fragment then adjusts whichever menu
		// was inflated.
		if (CompatibilityUtil.isTabletAndLandscape())
		{
			inflater.inflate(R.menu.menu_tablet, menu);
		}
		else
		{
			inflater.inflate(R.menu.menu, menu);
		}

		conversationFragment.setBasicMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		Log.d("PageOne", "onOptionsItemSelected");

		// Every branch, including the exit item and unknown items, ends by returning true, so no
		// selection reaches the superclass.
		if (item.getItemId() == android.R.id.home)
		{
			return true;
		}
		else if (item.getItemId() == R.id.compose)
		{
			replaceFrameLayout();
			return true;
		}
		else if (item.getItemId() == R.id.ustatus)
		{
			conversationFragment.showStatusDialog();
			return true;
		}
		else if (item.getItemId() == R.id.addContacts)
		{
			Intent i = new Intent(getMyContext(), ContactActivity.class);
			// The contact screen receives 45 under the ADD extra.
			i.putExtra("ADD", ADDCONTACTS_ACTIVITY);
			startActivity(i);

			return true;

		}
		else if (item.getItemId() == R.id.loginDetails)
		{
			Log.d("PageOne", R.id.loginDetails + "");

			showLogin();
			return true;
		}
		else if (item.getItemId() == R.id.preferences)
		{
			Log.d("PageOne", R.id.preferences + "");
			showPreferences();

			return true;
		}
		else if (item.getItemId() == R.id.exit)
		{
			closeMyApp();
		}

		return true;
	}

	public void showPreferences()
	{
		Intent i = new Intent(getBaseContext(), MyPreferenceActivity.class);
		// The result returns under request code 40, and the result code then selects theme reload,
		// mode reload, or wipe and exit.
		startActivityForResult(i, PREFERENCE_ACTIVITY);
	}

	public void showLogin()
	{
		Intent i = new Intent(getBaseContext(), LoginActivity.class);
		i.putExtra("AUTO-OFF", true);
		startActivity(i);
	}

	/**
	 * The console and map screens also use request code 40, so their results go through the same
	 * result-code checks as preferences.
	 */
	public void showSmartConsoleScreen()
	{
		Intent i = new Intent(getBaseContext(), ConsoleActivity.class);
		startActivityForResult(i, PREFERENCE_ACTIVITY);
	}

	public void showLocationScreen()
	{
		Intent i = new Intent(getBaseContext(), P1GoogleMapActivity.class);
		startActivityForResult(i, PREFERENCE_ACTIVITY);

	}

	/**
	 * Synchronized on the activity. Starts an asynchronous unread check, then dispatches the
	 * stored command intent by its TYPE extra. NOTIFICATION opens a conversation, SOS-START the
	 * SOS view, and LW-VIEW or LW_UPDATE_REQUEST the lone-worker view. Any other type, or no
	 * intent at all, reloads the member list.
	 */
	public synchronized void initiateResumeService()
	{

		DbProviderClientAsyn.getInstance().hasUnread();
		String type = null;
		Bundle data = null;

		Intent in = ServiceUtil.getActiveCommandIntent();

		if (in != null)
		{
			type = in.getStringExtra("TYPE");
			data = in.getExtras();

			MyC2MDNotification c2dM = new MyC2MDNotification();

			if (data != null)
			{
				// Without a "message" extra the parser is never initiated before it is queried
				// below; any exception from that is caught and printed.
				String msg = (String) data.get("message");

				if (msg != null)
				{
					c2dM.initiate(msg);
				}
			}

			if ((type != null) && type.equalsIgnoreCase("NOTIFICATION"))
			{
				try
				{
					int jobType = c2dM.getPayloadType();

					// msg.tx carries the transaction id as text; if it is missing or not numeric,
					// txID stays -1 (for example "abc" logs the parse error and passes -1).
					String tmp = (String) c2dM.getPayloadTable().get("msg.tx");
					int txID = -1;
					if (tmp != null)
					{
						try
						{
							txID = Integer.parseInt(tmp);
						}
						catch (Exception e)
						{
							Log.d("PageOne", "Error Setting txID", e);
						}
					}

					// A payload type of zero or less defaults to the send-message type, so the
					// conversation still opens.
					if (jobType <= 0)
					{
						jobType = GenericConstants.TypeID.TID_SEND_MESSAGE.getValue();
					}

					String name = c2dM.getDisplayName();
					// The display name is upper-cased; a null name throws, the catch below prints
					// it, and no conversation opens.
					conversationFragment.showConversation(name.toUpperCase(), jobType, txID);

				}
				catch (Exception e)
				{
					e.printStackTrace();

				}

			}
			else if ((type != null) && type.equalsIgnoreCase("SOS-START"))
			{
				ServiceUtil.setActiveCommandIntent(null);
				setIntent(null);
				conversationFragment.showSosService();

			}
			else if ((type != null) && type.equalsIgnoreCase("LW-VIEW"))
			{
				conversationFragment.showLWService();
			}
			else if ((type != null) && type.equalsIgnoreCase("LW_UPDATE_REQUEST"))
			{
				conversationFragment.showLWService();
			}
			else
			{
				conversationFragment.loadMemberListData();
			}

		}
		else
		{
			conversationFragment.loadMemberListData();
		}

		// With UNIQUE-ID removed, this same intent object fails the keep test in checkMyIntent's
		// equality branch if it is offered again.
		if ((in != null) && (in.getLongExtra("UNIQUE-ID", -1) != -1))
		{
			in.removeExtra("UNIQUE-ID");
		}

		// Clearing both the slot and the activity intent ends the command, so later
		// checkMyIntent(null) calls find nothing until onNewIntent stores another intent.
		ServiceUtil.setActiveCommandIntent(null);
		setIntent(null);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Only stores the intent, which is acted on at the next onResume; setIntent is not called,
		// so getIntent() still returns the earlier intent.
		ServiceUtil.setActiveCommandIntent(intent);
	}

	/**
	 * Decides which intent fills ServiceUtil's command slot, using getIntent() when the argument
	 * is null. Intent does not override equals, so the comparison is by identity. A different
	 * object replaces the stored one. The same object stays only if it has a UNIQUE-ID extra;
	 * otherwise the slot is emptied. If both candidates are null, the stored intent is written
	 * back unchanged.
	 */
	public void checkMyIntent(Intent inItIn)
	{
		Intent in = ServiceUtil.getActiveCommandIntent();

		if (inItIn == null)
		{
			inItIn = this.getIntent();
		}

		if (inItIn != null)
		{
			if ((in == null) || !in.equals(inItIn) || (in.hashCode() != inItIn.hashCode()))
			{
				in = inItIn;
			}
			else
			{
				if ((in != null) && (in.getLongExtra("UNIQUE-ID", -1) == -1))
				{
					in = null;
				}
			}
		}

		ServiceUtil.setActiveCommandIntent(in);
	}

	public Context getMyContext()
	{
		return this.getBaseContext();
	}

	public void setDefaults()
	{
		// An exception in any step is printed and skips the steps after it, so a throwing
		// lone-worker refresh also skips the message limit and the service check.
		try
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

			// Falls back to 60 when the preference is not set.
			int mExpire = sp.getInt("lwDurationPref", 60);
			// Refreshes the delay and notifies the lone-worker service only when
			// hasUpdateDelayChanged reports a change; re-reading an unchanged duration does
			// neither.
			boolean changed = LoneWorkerServiceUtil.hasUpdateDelayChanged(mExpire);

			if (changed)
			{
				LoneWorkerServiceUtil.refrestUpdateDelay(mExpire);
				this.getLoneWorkerServiceUtil().loneWorkerUpdated();
			}

			// Now Update List Size
			DbProviderClientSyn.getInstance().setMessageLimit(sp.getInt("messageLimitPref", 100));

			// Runs on every resume, so enabled services follow the current configuration.
			conversationFragment.checkEnabledServices();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * The steps run in order: post-login steps, status dialog, then command dispatch. A failure in
	 * either of the first two skips initiateResumeService and leaves the command intent stored.
	 */
	public void postStartUp()
	{
		try
		{
			conversationFragment.postAuthenticated();

			conversationFragment.prepareStatusDialog();
			
			this.initiateResumeService();
			
		}
		catch (Exception e)
		{
			Log.e("PageOne", "postAuthenticated", e);
		}
	}

	private LoneWorkerServiceUtil getLoneWorkerServiceUtil()
	{
		return (LoneWorkerServiceUtil) ((P1Application) this.getApplication()).getLoneWorkerServiceUtil();
	}

	private Handler loopHandler = null;

	public Handler getLoopHandler()
	{

		// Builds one MessageServiceFragmetnHandler bound to this activity on first use and returns
		// that same instance afterwards.
		if (this.loopHandler == null)
		{
			Log.d("PageOne", "getLoopHandler Returning newgmc MessageServiceHandler");
			this.loopHandler = new MessageServiceFragmetnHandler(this);
		}
		else
		{
			Log.d("PageOne", "getLoopHandler Returning existing MessageServiceHandler");
		}

		return this.loopHandler;
	}

	/**
	 * Passes a received broadcast to the list fragment and, in dual-pane mode, to the fragment in
	 * message_thread. If the MESSAGE bundle is missing, getString throws and is logged, so neither
	 * fragment sees that message. Always returns false.
	 */
	@Override
	protected boolean onP1Recieve(Context context, Intent intent)
	{
		try
		{
			Bundle data = intent.getBundleExtra("MESSAGE");

			data.getString("TASK");

			conversationFragment.onP1Recieve(context, intent);
			if (conversationFragment.isDualPane())
			{
				FragmentManager fm = getSupportFragmentManager();
				BaseHistoryFragment f = (BaseHistoryFragment)fm.findFragmentById(R.id.message_thread);
			    f.onP1Recieve(context,intent);
			}

		}
		catch (Exception e)
		{
			Log.d("PageOne", "MSG_RECIECED  " + e);
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Delivered on the main thread and handled by event type: MSG_RECIECED refreshes the list,
	 * SEND_STATUS stores or reports the status result, DELIVERY_ACK records the acknowledgment,
	 * and SYNC_CONTACT_COMPLETE requests a messaging sync. Other types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(P1RestEvent p1RestEvent)
	{
		// The CHANGE_PASSWORD reply is handled by P1Application, which sends the request.
		if (p1RestEvent.getEventType() == RestEventType.MSG_RECIECED)
		{
			Log.d("PageOne", "MSG_RECIECED");
			this.conversationFragment.refreshListOnUpdate();
		}
		else if (p1RestEvent.getEventType() == RestEventType.SEND_STATUS)
		{
			Log.d("PageOne", this.getClass().getSimpleName() + ": STATUS UPDATE!!!");
		
			// A non-null Status stores the fragment's current status under "status"; commit writes
			// it synchronously. A null object shows a toast and calls setUserStatus(false).
			Status statusx = (Status) p1RestEvent.getObject();
			if(statusx!=null)
			{
				conversationFragment.setCurrentStatus();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor spe = sp.edit();
				spe.putInt("status", conversationFragment.getCurrentStatus());
		        spe.commit();
			}
			else
			{
				 Toast.makeText(getApplicationContext(), "Remote status update failed at this time", Toast.LENGTH_LONG).show();
				 conversationFragment.setUserStatus(false);
			}
			
			
		}
		else if (p1RestEvent.getEventType() == RestEventType.DELIVERY_ACK)
		{
			// The object carries the history row id; only status 200 with a non-null id updates
			// the acknowledgment, and every other case is just logged.
			Long lid = (Long) p1RestEvent.getObject();

			if (p1RestEvent.getStatusCode() == 200)
			{
				if (lid != null)
				{
					DbProviderClientSyn.getInstance().updateAckHistory(lid);
					Log.d("PageOne", "ResponderActivity -- EventBus -- Delivery Ack");
				}
				else
				{
					Log.d("PageOne", "ResponderActivity -- EventBus -- Delivery Ack  -- ERROR lid is NULL");
				}
			}
			else
			{
				Log.d("PageOne", "Error ResponderActivity -- EventBus -- Delivery Ack");
			}

		}
		else if (p1RestEvent.getEventType() == RestEventType.MSG_RECIECED)
		{
			Log.d("PageOne", "ResponderActivity -- EventBus -- Messsage Recieved");
			this.conversationFragment.refreshListOnUpdate();
		}
		else if (p1RestEvent.getEventType() == RestEventType.SYNC_CONTACT_COMPLETE)
		{
			Log.d("PageOne", "ResponderActivity -- EventBus -- Sync Contact Complete");

			// Request an expedited sync of the messaging content provider for the account.
			Bundle settingsBundle = new Bundle();
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

			// Marks the provider syncable and auto-syncing for this account before the expedited
			// manual request, and keeps the account in the field.
			account = (Account) p1RestEvent.getObject();
			ContentResolver.setIsSyncable(account, "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", 1);
			ContentResolver.setSyncAutomatically(account, "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", true);
			ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", settingsBundle);
			
		}

	}

	/**
	 * Delivered on the main thread. HAS_UNREAD with false stops the repeating alarm,
	 * UPDATE_SERVICE_CONFIGURATION rechecks services only on status 200, and SYNC_CONTACT_COMPLETE
	 * makes the same sync request as the REST handler.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(P1DbEvent p1DbEvent)
	{
             
		int statusCode = p1DbEvent.getStatusCode();

		
		if (p1DbEvent.getEventType() == DBEventType.HAS_UNREAD)
		{
			Log.d("PageOne", "ResponderActivity -- EventBus -- has Unread");
			// The object is unboxed as a Boolean; true leaves the alarm running.
			if(!(Boolean) p1DbEvent.getaObject())
			{
				getRepeatingNotificationUtil().stopAlarmService();
			}	
		
		}

		else if (p1DbEvent.getEventType() == DBEventType.UPDATE_SERVICE_CONFIGURATION)
		{
			if (statusCode == 200)
			{

				Log.d("PageOne", "ResponderActivity -- EventBus -- Update Service Configuration");
				conversationFragment.checkEnabledServices();
			}
			else
			{
				Log.e("PageOne", "ResponderActivity -- EventBus -- Update Service Configuration");
			}

		}
		else if (p1DbEvent.getEventType() == DBEventType.SYNC_CONTACT_COMPLETE)
		{
			Log.d("PageOne", "ResponderActivity -- EventBus -- Sync Contact Complete");

			// Request an expedited sync of the messaging content provider for the account.
			Bundle settingsBundle = new Bundle();
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			

			// Here the account comes from the database event rather than the REST event.
			account = (Account) p1DbEvent.getaObject();
			ContentResolver.setIsSyncable(account, "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", 1);
			ContentResolver.setSyncAutomatically(account, "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", true);
			ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", settingsBundle);
		}

	}

	public MessageServiceListFragment getConversationFragment()
	{
		return conversationFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i)
	{
		Log.d("PageOne", "Got result = " + requestCode);

		super.onActivityResult(requestCode, resultCode, i);

		// Result codes are read only for request code 40: 41 reloads the theme, 42 reloads the
		// member list then the theme, and 43 logs out and closes. Any other result code, including
		// a cancelled screen, does nothing.
		if (requestCode == PREFERENCE_ACTIVITY)
		{
			if (resultCode == PREFERENCE_APPLY_THEME)
			{
				applyTheme();
			}
			else if (resultCode == PREFERENCE_APPLY_MODE)
			{
				getConversationFragment().loadMemberListData();
				applyTheme();
			}
			else if (resultCode == PREFERENCE_WIPE_DATA)
			{
				// The authentication flag is cleared here, and closeMyApp clears it again before
				// shutting services down.
				ServiceUtil.setAuthenticated(false);
				closeMyApp();
			}
		}
		else if (requestCode == NOTIFICATION_ID_RECEIVED)
		{
			
			Log.d("PageOne", "New Mewssage On Result!");
			
		}
	}

	private RepeatingNotificationUtil getRepeatingNotificationUtil()
	{
		if (rUtil == null)
		{
			rUtil = new RepeatingNotificationUtil(getApplicationContext());
		}

		return this.rUtil;

	}

	/**
	 * Resets the services-checked flag and stores the theme. It then finishes this activity and
	 * starts the package's launch intent with CLEAR_TOP, so the screen is rebuilt under the new
	 * theme.
	 */
	public void applyTheme()
	{
		Log.d("PageOne", "Apply Theme!");
		P1AccountManager.ServicesChecked = false;
		getP1Application().setThemePreference(this);
		finish();
		Intent iex = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		iex.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iex);

	}

	/**
	 * Runs the base close, clears authentication, calls shutDown on the serviceUtil field set in
	 * onCreate or onResume, then finishes the activity.
	 */
	@Override
	public void closeMyApp()
	{
		super.closeMyApp();
		ServiceUtil.setAuthenticated(false);

		serviceUtil.shutDown(this);
		super.finish();
	}

}
