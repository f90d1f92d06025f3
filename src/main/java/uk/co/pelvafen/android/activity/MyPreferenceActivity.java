/*
 * Builds the application's settings screen from an XML preference resource and looks up each
 * preference by key into a field. Most preferences are wired to one shared listener. On creation,
 * checkDefaultPreferences fills summaries and derived state by calling each check method with
 * null, meaning "use the stored value". The listener calls the same methods with the newly chosen
 * value, so each method must handle both cases. Depending on the key, a change pushes settings
 * into the application object, requests a sync, deletes local data, or sets a result code and
 * finishes. The activity registers with EventBus in onCreate and unregisters in onDestroy,
 * receiving unread-message events on the main thread.
 */
package uk.co.pelvafen.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.service.ButtonMonitorService;
import uk.co.pelvafen.android.util.RepeatingNotificationUtil;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.p1db2.bo.HistoryBO;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.p1utils.util.SeekBarPreference;
import uk.co.pelvafen.rest.util.AdapterHelper;

/**
 * This class will display the preference options available for this application.
 * Preference options are specified in the res/xml/preferences.xml file
 */
public class MyPreferenceActivity extends PreferenceActivity {
	/**
	 * Assigned only in getDelegate, on its first call, and used here only to reach the support
	 * action bar.
	 */
	private AppCompatDelegate mDelegate;
	/**
	 * Each preference field is looked up by key in onCreate and compared by identity in the
	 * listener to decide which handler runs.
	 */
	ListPreference statusPref = null;
	ListPreference recurringNotificationsPref = null;
	ListPreference connectionPref = null;
	ListPreference themeListPref = null;

	ListPreference wipePref = null;
	ListPreference syncPref = null;
	EditTextPreference versionPref = null;
	ListPreference locationModePref = null;
	ListPreference locationProviderPref = null;
	ListPreference conversationModePref = null;
	EditTextPreference testPref = null;
	EditTextPreference directLinePref = null;
	EditTextPreference passwordPref = null;
	SeekBarPreference maxMessagePref = null;
	Preference activeUserpref = null;
	EditTextPreference cloudRegPref = null;
	ListPreference timezonePref = null;
	ListPreference dateFormatPref = null;
	CheckBoxPreference keyMonPref = null;

	/**
	 * Stays null until getServiceUtil first fetches it from the application.
	 */
	private ServiceUtil serviceUtil2 = null;
	/**
	 * A single listener instance serves every wired preference; it tells them apart by comparing
	 * against the fields above.
	 */
	private MyPreferenceListener myPreferenceListener = new MyPreferenceListener();

	/**
	 * Creates the delegate on the first call and returns the same one afterwards; no callback is
	 * passed.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null /*
															 * activity/dialog as
															 * appcompat callback
															 */);
		}
		return mDelegate;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		P1Application application = (P1Application) getApplication();
		// Runs before super.onCreate, so any theme it applies is already in place when the
		// activity builds its views.
		getP1Application().setThemePreference(this);

		super.onCreate(savedInstanceState);

		ActionBar actionBar = getDelegate().getSupportActionBar();
		// Enabling the up affordance makes android.R.id.home reach onOptionsItemSelected, which
		// finishes the activity.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);

		// setup listener so when user chooses a value the action will fire.
		statusPref = (ListPreference) findPreference("notifyListPref");
		// Both change and click listeners are set; clicks are only logged and reported as handled.
		statusPref.setOnPreferenceChangeListener(myPreferenceListener);
		statusPref.setOnPreferenceClickListener(myPreferenceListener);

		recurringNotificationsPref = (ListPreference) findPreference("recurringNotificationsPref");
		recurringNotificationsPref.setOnPreferenceChangeListener(myPreferenceListener);
		recurringNotificationsPref.setOnPreferenceClickListener(myPreferenceListener);

		versionPref = (EditTextPreference) findPreference("versionPref");

		locationModePref = (ListPreference) findPreference("locationPref");
		locationModePref.setOnPreferenceChangeListener(myPreferenceListener);

		locationProviderPref = (ListPreference) findPreference("locationProviderPref");
		locationProviderPref.setOnPreferenceChangeListener(myPreferenceListener);

		connectionPref = (ListPreference) findPreference("connectionListPref");
		connectionPref.setOnPreferenceChangeListener(myPreferenceListener);

		themeListPref = (ListPreference) findPreference("themeListPref");
		themeListPref.setOnPreferenceChangeListener(myPreferenceListener);

		conversationModePref = (ListPreference) findPreference("conversationModePref");
		conversationModePref.setOnPreferenceChangeListener(myPreferenceListener);

		testPref = (EditTextPreference) findPreference("testUnlockPref");
		testPref.setOnPreferenceChangeListener(myPreferenceListener);

		directLinePref = (EditTextPreference) findPreference("directLinePref");
		directLinePref.setOnPreferenceChangeListener(myPreferenceListener);

		passwordPref = (EditTextPreference) findPreference("passwordPref");
		passwordPref.setOnPreferenceChangeListener(myPreferenceListener);

		wipePref = (ListPreference) findPreference("wipePref");
		// The wipe and sync lists act as commands, so the chosen entry triggers doWipe or doSync
		// without being written to shared preferences.
		wipePref.setPersistent(false);
		wipePref.setOnPreferenceChangeListener(myPreferenceListener);

		syncPref = (ListPreference) findPreference("syncPref");
		syncPref.setPersistent(false);
		syncPref.setOnPreferenceChangeListener(myPreferenceListener);

		cloudRegPref = (EditTextPreference) findPreference("cloudRegPref");
		// The text box is disabled, so the dialog acts only as a confirmation. Pressing its
		// positive button reaches the cloudRegPref branch of the listener.
		cloudRegPref.getEditText().setEnabled(false);
		cloudRegPref.setOnPreferenceChangeListener(myPreferenceListener);

		timezonePref = (ListPreference) findPreference("timezonePref");
		// When nothing is stored, the device time zone display name becomes the default and is
		// shown in the summary.
		String tzId = timezonePref.getValue();
		if (tzId == null) {
			timezonePref.setDefaultValue(
					Calendar.getInstance().getTimeZone().getDisplayName());
			tzId = Calendar.getInstance().getTimeZone().getDisplayName();
		}
		timezonePref.setSummary("Timezone is " + tzId);
		timezonePref.setOnPreferenceChangeListener(myPreferenceListener);

		dateFormatPref = (ListPreference) findPreference("dateFormatPref");
		dateFormatPref.setOnPreferenceChangeListener(myPreferenceListener);

		// The key constant is shared with ButtonMonitorService.
		keyMonPref = (CheckBoxPreference) findPreference(ButtonMonitorService.SOS_POWER_KEY_PREF);
		keyMonPref.setOnPreferenceChangeListener(myPreferenceListener);

		maxMessagePref = (SeekBarPreference) findPreference("messageLimitPref");
		// Sets the seek bar's lower bound to 10.
		maxMessagePref.setMin(10);
		maxMessagePref.setOnPreferenceChangeListener(myPreferenceListener);

		activeUserpref = (Preference) findPreference("activeUserpref");
		// Read straight from default shared preferences; when no active user is stored, the title
		// keeps its XML value.
		String activeUser = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("activeUser", null);
		if (activeUser != null) {
			activeUserpref.setTitle(activeUser);
		}
		// Must run after every field above is assigned, since the check methods dereference those
		// fields.
		checkDefaultPreferences();

		// Paired with the unregister call in onDestroy; events are delivered to onEvent.
		EventBus.getDefault().register(this);
	}

	public P1Application getP1Application() {
		return (P1Application) getApplication();
	}

	/**
	 * Check that default values are available for specific preferences
	 */
	private void checkDefaultPreferences() {
		// Each check receives null, so it reads the preference's stored value instead of a newly
		// chosen one.
		checkProfilePreferences(null);
		checkMaxMessagePreferences(null);
		checkTestPreferences(null);
		checkDirectLinePreferences(null);
		checkCloudRegPreference();
		checkVersionPreference(null);
		checkLocationModePreference(null);
		checkLocationProviderPreference(null);
		checkRecurringPreferences(null);
	}

	/**
	 * Auto fill-in the profile status preferences
	 */
	private void checkProfilePreferences(String preferenceValue) {
		// Falls back to the list's stored value. If that is also null, string concatenation shows
		// the summary as Profile set to 'null'.
		if (preferenceValue == null) {
			preferenceValue = statusPref.getValue();
		}
		statusPref.setSummary("Profile set to '" + preferenceValue + "'");
	}

	/**
	 * Maps the interval to a summary. "0" means notify once and "99" a fixed five-second repeat;
	 * any other value is shown as minutes, e.g. "15" gives "Notify user every 15 minutes…". Only
	 * that minutes branch stores the value and may start the alarm.
	 */
	private void checkRecurringPreferences(String preferenceValue) {
		if (preferenceValue == null) {
			preferenceValue = recurringNotificationsPref.getValue();
		}
		String message = null;
		if (preferenceValue.equalsIgnoreCase("0"))
			message = "Notify user only once when a message has been received";
		else if (preferenceValue.equalsIgnoreCase("99"))
			message = "Notify user every 5 seconds";
		else {
			message = "Notify user every " + preferenceValue + " minutes when a message has not been read";
			// The alarm reads its delay from the stored value, which the change listener runs before.
			recurringNotificationsPref.setValue(preferenceValue);
			// A synchronous database query on the calling thread; the alarm starts only if some
			// message is unread.
			if (DbProviderClientSyn.getInstance().anyUnRead()) {
				getRepeatingNotificationUtil().startAlarmService();
			}
		}
		recurringNotificationsPref.setSummary(message);
	}

	/**
	 * Builds a new helper on every call, using the application context rather than this activity.
	 */
	private RepeatingNotificationUtil getRepeatingNotificationUtil() {
		return new RepeatingNotificationUtil(getApplicationContext());
	}

	/**
	 * Auto fill-in the version preferences
	 */
	private void checkVersionPreference(String preferenceValue) {
		// The argument is ignored; the summary always comes from getVersionName.
		versionPref.setSummary("" + getVersionName());
	}

	/**
	 * Generate version from package manager
	 */
	private String getVersionName() {
		// Tries versionName first. If it is null or blank, it uses versionCode as a string, e.g. a
		// blank name with code 12 yields "12". A failed package lookup is logged and yields
		// "unknown".
		String versionName = "unknown";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			if (versionName == null || versionName.trim().length() < 1) {
				versionName = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			}
			if (versionName == null || versionName.trim().length() < 1) {
				versionName = "Unknown";
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("PageOne", e.getMessage(), e);
			versionName = "unknown";
		}

		return versionName;
	}

	private void checkLocationModePreference(String preferenceValue) {
		if (preferenceValue == null) {
			preferenceValue = locationModePref.getValue();
		}
		// "1" turns location sending on and enables the provider list; any other value disables
		// that list. This is why locationProviderPref must be assigned before this runs.
		if (preferenceValue.equalsIgnoreCase("1")) {
			locationModePref.setSummary("Location sending is active");
			locationProviderPref.setEnabled(true);
		} else {
			locationModePref.setSummary("Location sending is disabled");
			locationProviderPref.setEnabled(false);
		}
	}

	private void checkLocationProviderPreference(String providerValue) {
		if (providerValue == null) {
			providerValue = locationProviderPref.getValue();
		}
		// "1" is shown as cell/Wi-Fi; every other value is shown as GPS.
		if (providerValue.equalsIgnoreCase("1")) {
			locationProviderPref.setSummary("Deafult location provider is Cell/Wifi");
		} else {
			locationProviderPref.setSummary("Default location provider is GPS");
		}
	}

	private void checkCloudRegPreference() {
		// Looks the preference up again and sets the edit text and its hint to black.
		cloudRegPref = (EditTextPreference) findPreference("cloudRegPref");
		EditText t = cloudRegPref.getEditText();
		t.setTextColor(Color.BLACK);
		t.setHintTextColor(Color.BLACK);

		String key = PreferenceManager.getDefaultSharedPreferences(this).getString("registrationKey", null);
		// A stored registrationKey longer than three characters counts as subscribed. A missing or
		// shorter key shows the unsubscribed text and a Subscribe button.
		if (key != null && key.length() > 3) {
			cloudRegPref.setText("Subscribed");
			cloudRegPref.setPositiveButtonText("Re-subscribe");
			cloudRegPref.setSummary("Service subscribed");
		} else {
			cloudRegPref.setText("Unsubscribed");
			cloudRegPref.setPositiveButtonText("Subscribe");
			cloudRegPref.setSummary("Service not subscribed");
		}
	}

	/**
	 * Both callbacks return true, so the framework accepts every new value and stores it for
	 * persistent preferences.
	 */
	private class MyPreferenceListener implements Preference.OnPreferenceClickListener,
			Preference.OnPreferenceChangeListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Log.d("PageOne", "onPreferenceClick ["+preference.getKey());
			return true;
		}

		/* Add functionality to handle user preference changes */
		@Override
		public boolean onPreferenceChange(Preference preference, Object arg1) {
			Log.d("PageOne", "onPreferenceChange ["+preference.getKey()+"], "+arg1);
			ServiceUtil su = ServiceUtil.getExistingInstance();
			// Without an internet connection only a toast is shown. The value is still accepted
			// and stored, but none of the handlers below run.
			if(!su.isInternetConnected()){
				Toast.makeText(P1BaseApplication.getInstance().getApplicationContext(), "You do not have an internet connection.", Toast.LENGTH_LONG).show();
				return true;
			}
			// Each branch casts the new value to the type its preference delivers: String for
			// lists and text, Boolean for the checkbox.
			if (preference == statusPref) {
				checkProfilePreferences((String) arg1);
			} else if(preference == recurringNotificationsPref){
				checkRecurringPreferences((String) arg1);
			}else if (preference == wipePref) {
				doWipe((String) arg1);
			} else if (preference == syncPref) {
				doSync((String) arg1);
			} else if (preference == testPref) {
				checkTestPreferences((String) arg1);
			} else if (preference == locationModePref) {
				checkLocationModePreference((String) arg1);
			} else if (preference == locationProviderPref) {
				checkLocationProviderPreference((String) arg1);
			} else if (preference == timezonePref) {
				checkTimeZonePreferences((String) arg1);
			} else if (preference == dateFormatPref) {
				checkDateFormatPreferences((String) arg1);
			} else if (preference == directLinePref) {
				checkDirectLinePreferences((String) arg1);
			} else if (preference == passwordPref) {
				checkPasswordPreferences((String) arg1);
			} else if (preference == connectionPref) {
				setURLEndpoint((String) arg1);
			} else if (preference == themeListPref) {
				setThemePreference((String) arg1);
			} else if (preference == conversationModePref) {
				setConversationMode((String) arg1);
			} else if (preference == keyMonPref) {
				setKeyMonMode((Boolean) arg1);
			} else if (preference == maxMessagePref) {
				// Concatenating to a string and parsing turns whatever numeric object the seek bar
				// delivers into an int.
				setMaxMessage(Integer.parseInt(""+arg1));
			}else if (preference == cloudRegPref) {
				Log.d("PageOne", "cloudRegPref on OK");
				// Clearing the stored key first makes checkCloudRegPreference report unsubscribed
				// until a new key is saved. Then the account is checked and the current Firebase
				// token is handed on for registration.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("registrationKey", null);
				editor.commit();
				String sender = FirebaseInstanceId.getInstance().getToken();
				P1Application p1App = (P1Application) getApplication();
				p1App.getServiceUtil().checkAccount();
				p1App.getFirebaseInstanceId().cloudRegistration(sender);
			}
			return true;
		}

		public void MyPreferenceClickListener() {}

	}

	/**
	 * The chosen list value is parsed as an integer, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public void checkDateFormatPreferences(String dateFormatPreference) {
		((P1Application) getApplication())
				.setMyDateFormat(new Integer(dateFormatPreference));
	}

	/**
	 * Passes the chosen zone name to the application and shows the raw name as the summary.
	 */
	public void checkTimeZonePreferences(String timezonePreference) {
		((P1Application) getApplication())
				.setTimeZoneByName(timezonePreference);
		timezonePref.setSummary(timezonePreference);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up button finishes the activity, but every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	/*
	 * For testing, enable optional preferences so that user can access them on
	 * demand.
	 */
	private void checkTestPreferences(String testPreference) {
		// A null argument means use the stored text. Only an exact, case-sensitive match of the
		// unlock word enables the test options; any other text disables them.
		if (testPreference == null) {
			testPreference = testPref.getText();
		}

		if (testPreference.equals("PageOne")) {
			enableTestPreferences(true);
		} else {
			enableTestPreferences(false);
		}
	}

	/*
	 * Passes the new password on to the application.
	 */
	private void checkPasswordPreferences(String pw) {
		// The log call is the only statement under the if; changePassword runs even when pw is
		// null.
		if (pw != null)
			Log.d("PageOne", "checkPasswordPreferences");
		((P1Application) getApplication()).changePassword(pw);
	}

	/*
	 * Shows the direct line number, filling it in from the device when it is
	 * not yet known.
	 */
	private void checkDirectLinePreferences(String directLinePreferenceNumber) {
		// With a null argument, the stored text is used. A stored "unknown" or "null" is replaced
		// by the device number, which is written back under the same key with a synchronous
		// commit. The summary is then set only if the number is present and not "unknown".
		if (directLinePreferenceNumber == null) {
			directLinePreferenceNumber = directLinePref.getText();
			Log.d("PageOne", "checkDirectLinePreferences = "
					+ directLinePreferenceNumber);
			if (directLinePreferenceNumber
					.equalsIgnoreCase("unknown")
					|| directLinePreferenceNumber
							.equalsIgnoreCase("null")) {
				directLinePreferenceNumber = getLineNumber();
				directLinePref.setText(directLinePreferenceNumber);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						this.getBaseContext()).edit();
				editor.putString("directLinePref",
						directLinePreferenceNumber); // value to store
				editor.commit();
			}
			if (directLinePreferenceNumber != null
					&& !directLinePreferenceNumber
							.equalsIgnoreCase("unknown")) {
				directLinePref.setSummary("Number is set to "
						+ directLinePreferenceNumber);
			}
		} else {
			directLinePref.setSummary("Number is set to "
					+ directLinePreferenceNumber);
		}
	}

	/**
	 * Returns a fixed placeholder on devices without a phone radio and null when READ_PHONE_STATE
	 * is not granted. Otherwise it returns the line-1 number with every plus sign removed, e.g.
	 * "+15550100" becomes "15550100"; a null number becomes an empty string.
	 */
	@SuppressWarnings("NewApi")
	private String getLineNumber() {
		TelephonyManager tMgr = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// the following provides a simulator unknown value if the user is not
		// being run on an android device. i.e. a tablet or simulator.
		if (tMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return "00000";
		}

		int permissionCheck = ActivityCompat
				.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		String sLine = tMgr.getLine1Number();
		if(sLine == null){
			sLine = "";
		}
		return (sLine).replace("+", "");
	}

	/**
	 * Falls back to the stored value when null, then points the REST helper at the endpoint and
	 * also saves it under "URL".
	 */
	private void setURLEndpoint(String arg1) {
		if (arg1 == null) {
			arg1 = connectionPref.getValue();
		}
		AdapterHelper.setURL(arg1);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("URL", arg1);
		editor.commit();
	}

	/**
	 * Only the connection list is gated by the unlock text.
	 */
	private void enableTestPreferences(boolean isDeveloper) {
		connectionPref.setEnabled(isDeveloper);
	}

	/**
	 * Syncs the account returned by checkAccount for a single authority chosen by "1" to "5"; any
	 * other selection requests nothing. The expedited and force extras ask the sync framework to
	 * run at once rather than wait.
	 */
	private void doSync(String whichSelection) {
		AccountDB a = ((P1Application) getApplication()).getServiceUtil().checkAccount();
		Account account = new Account(a.getUname(), "uk.co.pelvafen.ACCOUNT");

		Bundle bundle = new Bundle();
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
		bundle.putBoolean("P1_FORCE_NOW", true);

		if (whichSelection.equalsIgnoreCase("1")) {
			ContentResolver.requestSync(account, "com.android.contacts", bundle);
		} else if (whichSelection.equalsIgnoreCase("2")) {
			ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", bundle);
		} else if (whichSelection.equalsIgnoreCase("3")) {
			ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingTemplateContentProvider", bundle);
		} else if (whichSelection.equalsIgnoreCase("4")) {
			ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", bundle);
		} else if (whichSelection.equalsIgnoreCase("5")) {
			ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingFirebaseContentProvider", bundle);
		}
	}

	/**
	 * Deletes locally held data depending on the selected wipe entry.
	 * 
	 * @param whichDeletionType
	 *            "ALL" deletes all pageone internal data and the account, "H"
	 *            deletes histories and locations, "C" deletes contacts and "T"
	 *            deletes templates
	 */
	private void doWipe(String whichDeletionType) {
		// Queues asynchronous deletes of the database tables, removes the system account and
		// unregisters from Firebase, then sets a result code and finishes. The checks below still
		// run but cannot match "ALL".
		if (whichDeletionType.equalsIgnoreCase("ALL")) {
			DbProviderClientAsyn.getInstance().deleteAccounts();
			DbProviderClientAsyn.getInstance().deleteTemplates();
			DbProviderClientAsyn.getInstance().deleteLocations();
			DbProviderClientAsyn.getInstance().deleteSmartDevices();
			DbProviderClientAsyn.getInstance().deleteHistories();
			clearAccount();
			((P1Application) getApplication()).getFirebaseInstanceId().unRegister();
			// Finish preference activity
			setResult(0x2b, null);
			finish();
		}

		if (whichDeletionType.equalsIgnoreCase("H")) {
			// force a wipe message request
			AccountDB a = ((P1Application) getApplication()).getServiceUtil().checkAccount();
			// Both sync markers are set to -1 before saving. The account save is asynchronous,
			// while the deletes below run synchronously.
			a.setMessage_synched_at(-1l);
			a.setMessage_last_sync_row_id(-1l);
			DbProviderClientAsyn.getInstance().saveAccount(a);
			// Delete all locally held messages and locations
			DbProviderClientSyn.getInstance().deleteLocations();
			DbProviderClientSyn.getInstance().deleteHistories();
		}

		if (whichDeletionType.equalsIgnoreCase("C")) {
			DbProviderClientSyn.getInstance().deleteContacts();
		}

		if (whichDeletionType.equalsIgnoreCase("T")) {
			DbProviderClientSyn.getInstance().deleteTemplates();
		}
	}

	/**
	 * Removes only the first account of this type and does not wait for the result; with no such
	 * account it does nothing.
	 */
	public void clearAccount() {
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccountsByType("uk.co.pelvafen.ACCOUNT");
		if (accounts.length > 0) {

			am.removeAccount(accounts[0], null, null);

		}
	}

	/**
	 * Delivered on the main thread. Only HAS_UNREAD events are handled, and their payload is
	 * unboxed to boolean, so it must be a non-null Boolean.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(P1DbEvent event) {
		if(DBEventType.HAS_UNREAD.equals(event.getEventType())){
			boolean anyUnread = (boolean) event.getaObject();
			if(anyUnread){
				// There are unread messages so launch the alarm service
				getRepeatingNotificationUtil().startAlarmService();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering matches the registration at the end of onCreate, so events stop reaching
		// this activity after it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Maps 1 to 4 to named styles and any other number to the teal style. It then resets the theme
	 * cache, sets a result code and finishes. A non-numeric value is caught and logged, and the
	 * activity stays open.
	 */
	private void setThemePreference(String themePreference) {
		try {
			int theme = Integer.parseInt(themePreference);
			if (theme == 1) {
				setTheme(R.style.P1PageOneTheme);
			} else if (theme == 2) {
				setTheme(R.style.P1BlueTheme);
			} else if (theme == 3) {
				setTheme(R.style.P1OrangeTheme);
			} else if (theme == 4) {
				setTheme(R.style.P1IndigoTheme);
			} else {
				setTheme(R.style.P1TealTheme);
			}
			P1Application.resetThemeCache();// force reload of new theme on
			// load
			setResult(0x29, null);
			finish();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setConversationMode(String preferenceValue) {
		try {
			// The parsed number is discarded; parsing only keeps a non-numeric value from reaching
			// the result code and finish.
			Integer.parseInt(preferenceValue);

			P1Application.resetThemeCache();// force reload of new theme on load

			setResult(0x2a, null);
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unboxes the checkbox value and passes it to the service. Any exception, including unboxing a
	 * null, is caught and logged.
	 */
	private void setKeyMonMode(Boolean preferenceValue) {
		try {
			boolean mode = preferenceValue;
			ButtonMonitorService.setServiceEnabled(getBaseContext(), mode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected ServiceUtil getServiceUtil() {

		// Fetched from the application on the first call and cached in serviceUtil2 after that.
		if (serviceUtil2 == null) {
			serviceUtil2 = ((P1Application)getApplicationContext()).getServiceUtil();
		}
		return serviceUtil2;
	}

	private void setMaxMessage(int maxMessage) {
		// Writes a static field on HistoryBO, so the new limit applies to every user of that field
		// in the process, then refreshes the summary.
		HistoryBO.MESSAGE_LIMIT = maxMessage;
		checkMaxMessagePreferences(""+maxMessage);
	}

	private void checkMaxMessagePreferences(String maxMessage) {
		// With null, the seek bar's current progress is used, e.g. progress 50 gives "50 messages
		// per conversation".
		if(maxMessage == null){
			StringBuilder sb = new StringBuilder();
			sb.append("").append(maxMessagePref.getProgress());
			maxMessage = sb.toString();
		}
		maxMessagePref.setSummary(maxMessage+ " messages per conversation");
	}
}
