/*
 * Drives sign-in for the app's system account. On launch it reads the caller's extras, and when
 * started with the "AUTO-OFF" flag it wipes the account, local tables and preferences. On resume
 * it pre-fills the stored user and password and may sign in automatically. doLogin chooses between
 * a local login, checked against the stored AccountDB row while the last remote login is under a
 * week old, and an online authenticate through AccountBO, whose result arrives as a P1RestEvent on
 * the EventBus subscriber. Both paths meet in onAuthenticated and finishLogin, which record the
 * active user, create the local account row and, for remote logins only, register the system
 * account, start syncs and return the authenticator result.
 */
package uk.co.pelvafen.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.bo.AccountBO;
import uk.co.pelvafen.android.db.DatabaseHelper;
import uk.co.pelvafen.android.fcm.FCMInstanceIDLstenerService;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.rest.util.AdapterHelper;

/**
 * Extends AccountAuthenticatorActivity so that finishLogin can hand its result bundle back to the
 * AccountManager request that launched this screen.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Intent extra keys read in onCreate; callers launching this activity must use these names.
	 */
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

	private static final String TAG = "ResponderActivity";

	/**
	 * Request code passed to getErrorDialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Cached system account; getAccount fills it lazily from AccountManager, and doLogin resets it
	 * to null when a different user signs in.
	 */
	private Account account = null;
	/**
	 * Set after a logoff wipe, a user switch or the creation of a new account row; finishLogin
	 * then forces an immediate sync and clears it.
	 */
	protected boolean mRequestNewAccount = false;
	private String mUsername;
	/**
	 * Holds the password after a remote login, because finishLogin returns the password itself as
	 * the auth token.
	 */
	private String mAuthtoken;
	private String mAuthtokenType;
	/**
	 * When true, onAuthenticated skips setAccount, so no local account row is created.
	 */
	private Boolean mConfirmCredentials = false;
	private TextView mMessage = null;
	private TextView mUser=null;
	private TextView mPwd=null;
	private ProgressBar progress_bar;
	private AccountManager mAccountManager;
	/**
	 * Cache for getAccountRecord; doLogin sets it back to null on a user switch so the next lookup
	 * reloads it.
	 */
	private AccountDB myAccountRecord=null;
	private DatabaseHelper databaseHelper=null;


	/**
	 * Filled lazily by getServiceUtil from the application object and used for the internet
	 * connectivity checks.
	 */
	protected ServiceUtil sUtil1=null;

	private boolean isReceiverRegistered;
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	private Button loginBtn;
	private CheckBox tcBox;
	private TextView cp_pwd=null;
	private TextView cp_confirmPwd=null;
	private TextView cp_pwdStatus=null;
	private Button cp_cancelBtn=null;
	private Dialog screenDialog =null;


	private static final int REQUEST_CONTACTS_PERMISSIONS = 1;
	private static final String[] CONTACTS_PERMS = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this has to stay ahead of
		// the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.P1PageOneTheme);
		// Runs before the extras are read and before getAccount, so a logoff wipe is issued before
		// the account lookup.
		isLoggingOff();


		mAccountManager = AccountManager.get(getApplicationContext());

		final Intent intent = getIntent();
		mUsername = intent.getStringExtra(PARAM_USERNAME);
		mAuthtokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);
		mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS, false);
		// Called only to cache the first system account in the account field; the return value is
		// not used here.
		getAccount();

		setContentView(R.layout.activity_login);

		mMessage = (TextView) findViewById(R.id.message);
		mUser=(TextView)findViewById(R.id.etUserName);
		mPwd=(TextView)findViewById(R.id.etPass);
		progress_bar=(ProgressBar)findViewById(R.id.progress_bar);
		loginBtn=(Button)findViewById(R.id.btnSingIn);
		tcBox=(CheckBox)findViewById(R.id.termsCB);
		sUtil1 = getServiceUtil();

		// Registers for login results before onResume, because setDefaults may start an automatic
		// login whose event is delivered to onEvent.
		EventBus.getDefault().register(this);
		Log.d("AppClient", "EventBus Login -- " +EventBus.getDefault().hashCode());

		// Applies any saved server URL before a login request or a new account row (which stores
		// AdapterHelper.getURL()) can be built.
		checkURL();


	}

	/**
	 * Performs a full logoff only when the launching intent carries AUTO-OFF set to true.
	 */
	private void isLoggingOff() {

		boolean isLoggingOff = getIntent().getBooleanExtra("AUTO-OFF", false);

		if (isLoggingOff) {
			clearAccount();
			// Must run before deleteData, because it reads the stored account's username and
			// password, and deleteAccounts removes that row.
			removeCloudRegistration();
			deleteData();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			// Clearing every default preference also drops termsAccepted, activeUser, URL and
			// registrationKey, so the terms box reappears and no auto logon can follow.
			editor.clear();
			editor.commit();


			// Makes the next remote finishLogin force a sync, and resets the static authenticated
			// flag so doLogin checks credentials again.
			mRequestNewAccount = true;
			ServiceUtil.setAuthenticated(false);
		}
	}

	private void removeCloudRegistration() {

		Context context = (Context) P1BaseApplication.getInstance().getApplicationContext();
		TelephonyManager telManager = (TelephonyManager) P1BaseApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The request is sent only if a P1Messaging account row exists; it carries that row's
		// credentials and this device's ANDROID_ID.
		AccountDB oldAccountRecord = DbProviderClientSyn.getInstance().findAccountByService("P1Messaging");
		if (oldAccountRecord != null) {
			AccountRequest request = new AccountRequest();
			request.setUsername(oldAccountRecord.getUname());
			request.setPassword(oldAccountRecord.getPwd());
			request.setDeviceAddressID(deviceID);
			RestProviderClient.getInstance().sendRemoveRegistration(request, (Context) context);
		}
	}

	/**
	 * With no value saved under "URL", AdapterHelper keeps whatever URL it already holds.
	 */
	private void checkURL() {
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
		String y = sp.getString("URL", null);
		if(y!=null){
			AdapterHelper.setURL(y);
		}

	}

	/**
	 * setDefaults runs on every resume, so coming back to this screen can trigger automatic login
	 * again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setDefaults();

	}

	/**
	 * Lazily fetches the ServiceUtil held by the application and caches it in sUtil1.
	 */
	protected ServiceUtil getServiceUtil() {
		if(sUtil1==null) {
			sUtil1 = ((P1Application) getP1Application()).getServiceUtil();
		}
		return sUtil1;
	}

	public P1Application getP1Application() {
		return (P1Application) getApplication();
	}


	@Override
	protected void onPause() {
		super.onPause();


		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		isReceiverRegistered = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}



	/**
	 * Hides the terms box once accepted and fills the username from activeUser. When the stored
	 * row's uname equals that user, ignoring case, it also fills the password and auto-starts
	 * doLogin unless cbAutoLogon is false or the intent asked for AUTO-OFF. Example: activeUser
	 * "Ann", uname "ann", cbAutoLogon never set, so it defaults to true and doLogin(null) runs.
	 */
	private void setDefaults() {
		enableWakeLock();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		int termsStatus= preferences.getInt("termsAccepted",0);
		if(termsStatus==1){tcBox.setVisibility(View.GONE);}
		String a = preferences.getString("activeUser",null);
		boolean isLoggingOff = false;
		if(a!=null){
			mUser.setText(a);


			// Returns the cached row if one is already loaded, so a row cleared elsewhere is only
			// reloaded after myAccountRecord is reset.
			myAccountRecord=getAccountRecord();

			if(myAccountRecord!=null && myAccountRecord.getUname()!=null && myAccountRecord.getUname().equalsIgnoreCase(a)){
				mPwd.setText(myAccountRecord.getPwd());

				Intent myIntent = getIntent(); // gets the previously created intent
				if (myIntent != null && myIntent.getExtras() != null)
					isLoggingOff=myIntent.getBooleanExtra("AUTO-OFF", false);

				// Defaults to true, so automatic logon stays on unless it was explicitly turned
				// off.
				boolean cbAuto = preferences.getBoolean("cbAutoLogon", true);
				if(cbAuto && !isLoggingOff)
					doLogin(null);
			}
		}

	}

	/**
	 * Looks up the row for this build's serviceType resource and caches it. A null result is not
	 * cached, so the lookup repeats until a row exists.
	 */
	public AccountDB getAccountRecord(){
		if(myAccountRecord==null) {
		String serviceType = getApplicationContext().getResources().getString(R.string.serviceType);
		myAccountRecord = DbProviderClientSyn.getInstance().findAccountByService(serviceType);
		}
		return myAccountRecord;

	}
	/**
	 * Disables the button and both fields so a second sign-in cannot start while one is pending,
	 * and keeps the screen on during the wait.
	 */
	private void showProgress() {
		enableWakeLock();
		loginBtn.setEnabled(false);
		mUser.setEnabled(false);
		mPwd.setEnabled(false);

		mMessage.setText("");

		loginBtn.setText("Signing in, please wait..");
		progress_bar.setVisibility(View.VISIBLE);
		InputMethodManager mgr = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// Uses mMessage's window token only to reach this window, so the soft keyboard closes.
		mgr.hideSoftInputFromWindow(mMessage.getWindowToken(), 0);

	}

	/**
	 * Reverses showProgress; each early return and each failure path in the login flow calls it so
	 * the form becomes usable again.
	 */
	private void cancelProgress(){
		disableWakeLock();
		loginBtn.setEnabled(true);
		mUser.setEnabled(true);
		mPwd.setEnabled(true);

		loginBtn.setText("Sign in");
		progress_bar.setVisibility(View.GONE);


	}
	/**
	 * Handles the sign in button. Logs in locally when the stored account
	 * matches and no remote login is due, otherwise authenticates online.
	 * Also called directly for automatic logon.
	 * 
	 * @param view
	 *            The sign in button, or null
	 */
	public void doLogin(View view) {
		showProgress();
		String username 	= mUser.getText().toString();	
		String password 	= mPwd.getText().toString();
		
		// An empty username or password ends the attempt here, before the terms check.
		if(username==null || username.length() < 1 || password==null || password.length() < 1){
			cancelProgress();
			mMessage.setText("Request Cancelled, Missing username or password!");
			cancelProgress();
			return;
		}


		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		int termsStatus= preferences.getInt("termsAccepted",0);
		// termsAccepted is 1 only after onTermsCheckBox stored a tick; the default 0 blocks login.
		if(termsStatus==0){
			mMessage.setText("Can not login, You must first accept the terms and conditions");
			cancelProgress();
			return;
		}else{
			tcBox.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			mMessage.setText(getMessage(username,password));

			cancelProgress();
			return;
		}else{

			// A username different from the one given in the launch intent wipes all local data
			// and the system account and resets the caches, so the new user must authenticate
			// online. Example: mUsername "ann" with typed "bob" wipes; typed "ANN" does not.
			if(mUsername != null && !mUsername.equalsIgnoreCase(username)){
				deleteData();
				clearAccount();
				mRequestNewAccount = true;
				ServiceUtil.setAuthenticated(false);
				mUsername=username;
				account = null;
				myAccountRecord = null;
			}

			// ServiceUtil.isAuthenticated is static; once finishLogin has set it, later sign-ins
			// skip every credential check and log in locally.
			if(!ServiceUtil.isAuthenticated()) {

				//check to see if we have an account record;
				AccountDB tempAccDB = getAccountRecord();
				//if no account exists, we need to authenticate online.
				if (tempAccDB == null) {
						if(sUtil1.isInternetConnected()==true) {
							AccountBO accountBO = new AccountBO(this);
							// Asynchronous; the progress state stays shown until onEvent receives
							// the LOGIN result.
							accountBO.authenticate(username, password);
						}else{
							Toast.makeText(this,"You do not have an internet connection. Please, try later.",Toast.LENGTH_LONG).show();
							cancelProgress();
						}
				} else {
					// if the stored account is exactly the same... log in. Dont check anything
					// else,  it could be an expired password.
					if (!requiresRemoteLogin(username) && username.equalsIgnoreCase(tempAccDB.getUname()) && password.equals(tempAccDB.getPwd())) {
						onAuthenticated(null, RestEventType.LOCAL_LOGIN);
						return;
					} else {
						if(sUtil1.isInternetConnected()==true) {
							AccountBO accountBO = new AccountBO(this);
							accountBO.authenticate(username, password);
						}else{
							Toast.makeText(this,"You do not have an internet connection. Please, try later.",Toast.LENGTH_LONG).show();
							cancelProgress();
						}
					}
				}
			}else{
				onAuthenticated(null,RestEventType.LOCAL_LOGIN);
			}
		}
	}

	/**
	 * Empties the six local tables listed below.
	 */
	private void deleteData(){

		DbProviderClientSyn.getInstance().deleteAccounts();
		DbProviderClientSyn.getInstance().deleteTemplates();
		DbProviderClientSyn.getInstance().deleteContacts();
		DbProviderClientSyn.getInstance().deleteHistories();
		DbProviderClientSyn.getInstance().deleteSmartDevices();
		DbProviderClientSyn.getInstance().deleteLocations();
	}
	/**
	 * Starts at true, so a stored time of -1 always forces a remote login. Otherwise it is remote
	 * only when more than 604,800,000 ms (7 × 24 × 3600 × 1000) have passed. Example: a login 3
	 * days ago gives 259,200,000 ms, so it returns false; 8 days gives true.
	 */
	public boolean requiresRemoteLogin(String username){
		boolean remote=true;
		String serviceType = getResources().getString(R.string.serviceType);
		long loginExpiry = DbProviderClientSyn.getInstance().getRemoteLoginTimeMilli(username, serviceType);
		long currentTime=System.currentTimeMillis();

		long substract = currentTime-loginExpiry;

		if(loginExpiry != -1) {
			// one week in milliseconds
			if (substract > 604800000L) {
				remote=true;
			}else{
				remote=false;
			}
		}


		return remote;

	}

	/**
	 * Stamps the current time for this username and service, so requiresRemoteLogin returns false
	 * for the next seven days.
	 */
	public void setRemoteLogedIn(String username){
		String serviceType = getResources().getString(R.string.serviceType);
		long loginTime= System.currentTimeMillis();
		DbProviderClientSyn.getInstance().setRemoteLoginTimeMilli(loginTime,username,serviceType);
		getServiceUtil().clearAccountRef();
	}
	/**
	 * Removes only the first account of this type; with a null callback and handler, the call
	 * returns without waiting for the removal to finish.
	 */
	public void clearAccount(){

		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccountsByType("uk.co.pelvafen.ACCOUNT");
		if(accounts.length!=0)
			accountManager.removeAccount(accounts[0],null,null);

	}

	/**
	 * Only reached when a field is empty; it returns null when both are present.
	 */
	private CharSequence getMessage(String username, String password) {
		if (TextUtils.isEmpty(username)) {
			return getText(R.string.login_activity_newaccount_text);
		}
		if (TextUtils.isEmpty(password)) {
			return getText(R.string.login_activity_loginfail_text_pwmissing);
		}
		return null;
	}
	/**
	 * commit writes synchronously, so the next doLogin sees the new termsAccepted value at once.
	 */
	public void onTermsCheckBox(View view){
		CheckBox cb = (CheckBox)view;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();

		if(cb.isChecked()){
			editor.putInt("termsAccepted", 1);

		}else{
			editor.putInt("termsAccepted", 0);
		}
		editor.commit();

	}

	/**
	 * Opens the terms page in whichever app handles ACTION_VIEW for that URI.
	 */
	public void onTermsClick(View view){
		String url ="http://www.vendor.example/terms-and-conditions";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Runs on the main thread because it touches views. A LOGIN event carrying an Account object
	 * is a remote success, and it stamps that username's remote login time first; a null object is
	 * a failure. Other event types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(P1RestEvent event) {
		if(event.getEventType() ==  RestEventType.LOGIN || event.getEventType() ==  RestEventType.LOCAL_LOGIN) {
			if(event.getEventType() ==  RestEventType.LOCAL_LOGIN){
				onAuthenticated(null,event.getEventType());
			}else {
				uk.co.pelvafen.entity.account.Account object = (uk.co.pelvafen.entity.account.Account) event.getObject();
				if (object != null) {
					setRemoteLogedIn(object.getUsername());
					onAuthenticated(object, event.getEventType());
				} else {
					cancelProgress();
					onAuthenticationFailure(event);
				}
			}
		}
	}

	/**
	 * Credentials are read back from the fields, not from the event, so the fields must still hold
	 * the submitted values. The account parameter hides the field of the same name. A local login
	 * passes null and therefore always opens ResponderActivity.
	 */
	private void onAuthenticated(uk.co.pelvafen.entity.account.Account account,RestEventType restEventType)  {
		String username 	= mUser.getText().toString();
		String password 	= mPwd.getText().toString();


		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("activeUser", username);
		editor.commit();

		if (!mConfirmCredentials) {
			setAccount();
		}
		finishLogin(restEventType);
		P1Application app= (P1Application)getApplication();
		app.checkServices();
		cancelProgress();

		// A server flag getRequiresNewPwd()==1 diverts to the password dialog instead of the
		// responder screen.
		if(account!=null && account.getRequiresNewPwd()==1){
			checkPasswordRequiresNew(account);
		}else {
			try {
				Intent launchIntent = new Intent(this, uk.co.pelvafen.android.activity.ResponderActivity.class);
				startActivity(launchIntent);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("AppClient", "EventBus Login -- " + EventBus.getDefault().hashCode());
			}
		}
	}
	/**
	 * Only the dialog's cpCancelBtn submits. Both entries are trimmed, must be equal and must be
	 * at least 8 characters; otherwise both fields are cleared and a status is shown. Example:
	 * "secret1" entered twice is 7 characters and is rejected.
	 */
	public void checkPasswordRequiresNew(uk.co.pelvafen.entity.account.Account object){

		if(object.getRequiresNewPwd()==1){

			screenDialog= new Dialog(this);
			screenDialog.setTitle("New Password Required");
			screenDialog.setContentView(R.layout.change_pwd_dialog);
			cp_pwd=(TextView) screenDialog.findViewById(R.id.pwd1ET);
			cp_confirmPwd=(TextView) screenDialog.findViewById(R.id.pwd2ET);
			cp_pwdStatus=(TextView) screenDialog.findViewById(R.id.pwdStatusTV);
			cp_cancelBtn=(Button) screenDialog.findViewById(R.id.cpCancelBtn);


			// Non-cancelable, so back cannot dismiss it; the user must enter a valid password to
			// reach the responder screen.
			screenDialog.setCancelable(false);

			cp_cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String pwd1=cp_pwd.getText().toString().trim();
					String pwd2=cp_confirmPwd.getText().toString().trim();

					if(!pwd1.equals(pwd2)){
						cp_pwdStatus.setText("Passwords do not match, please try again.");
						cp_pwd.setText("");
						cp_confirmPwd.setText("");


					}else if (pwd1.length()<8){
						cp_pwdStatus.setText("Your password must be atleast 8 characters in length");
						cp_pwd.setText("");
						cp_confirmPwd.setText("");
					}else{
						cp_pwdStatus.setText("Password is being changed.");
						P1Application app= (P1Application)getApplication();
						app.changePassword(pwd1);
						app.setRequiresNewPassword(false);
						screenDialog.dismiss();
						Intent launchIntent = new Intent(LoginActivity.this, uk.co.pelvafen.android.activity.ResponderActivity.class);
						LoginActivity.this.startActivity(launchIntent);


					}

				}
			});
			screenDialog.show();
		}
	}

	/**
	 * Called once the user is authenticated, locally or remotely. For a remote
	 * login this registers the account, sends the push registration id and
	 * hands the result back to the account authenticator.
	 *
	 * @param restEventType
	 *            LOCAL_LOGIN or LOGIN
	 */
	protected  void finishLogin(RestEventType restEventType) {
		// Set before the early return so that both login kinds mark the session authenticated for
		// later doLogin calls.
		ServiceUtil.setAuthenticated(true);
		// restEventType is LOCAL_LOGIN we don't need to set periodic sync refresh.
		if(restEventType ==  RestEventType.LOCAL_LOGIN){
			return;
		}
		String username = mUser.getText().toString();
		String password = mPwd.getText().toString();
		setAccountManager(username, password);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The empty default means no stored token, and then nothing is sent.
		String regID = sharedPreferences.getString("registrationKey","");
		if(!regID.equalsIgnoreCase("")){
			FCMInstanceIDLstenerService locStenerService =new FCMInstanceIDLstenerService();
			locStenerService.sendRegistrationIdToBackend(regID);
		}


		// Only after a wipe, a user switch or a new account row does this set up periodic syncs
		// and request immediate ones for the signed-in account.
		if (mRequestNewAccount) {
			forceSyncNow(new Account(username, "uk.co.pelvafen.ACCOUNT"));
			mRequestNewAccount = false;
		}

		final Intent intent = new Intent();
		mAuthtoken=password;
		mUsername=username;
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "uk.co.pelvafen.ACCOUNT");
		// The auth token is added only when the caller asked for the sync token type.
		if (mAuthtokenType != null && mAuthtokenType.equals("uk.co.pelvafen.sync")) {
			intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthtoken);
		}

		// AccountAuthenticatorActivity delivers this bundle to the waiting AccountManager request
		// when the activity finishes.
		setAccountAuthenticatorResult(intent.getExtras());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setResult(RESULT_OK, intent);

		P1Application app= (P1Application)getApplication();
		app.checkServices();

	}


	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// Returns true only on SUCCESS. A resolvable error shows Play's dialog; any other error
		// closes this activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}



	/**
	 * Registers the account with the system AccountManager, storing the
	 * password on it.
	 *
	 * @param username
	 *            The account name
	 * @param password
	 *            The account password
	 */
	protected void setAccountManager(String username, String password) {
		final Account account = new Account(username, "uk.co.pelvafen.ACCOUNT");
		mAccountManager.setPassword(account, password);
		final Bundle userdata = new Bundle();
		userdata.putString("someKey", "stringData");
		// addAccountExplicitly returns false and changes nothing when the account already exists.
		// The result is ignored, so for an existing account only the setPassword call above takes
		// effect.
		mAccountManager.addAccountExplicitly(account, password, userdata);
	}

	private void onAuthenticationFailure(P1RestEvent event) {
		/**
		 * this is likely a username/password issue.
		 */
		if(event.getStatusCode() == -1) {
			if (sUtil1 != null && sUtil1.isInternetConnected() == false) {
				Toast.makeText(this, "You do not have an internet connection.",Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "Login failure, incorrect username/password",Toast.LENGTH_LONG).show();
			}
		}else {
			mMessage.setText(event.getStatusCode() + ", " + event.getStatusDescription());
		}

	}


	/**
	 * Returns the cached account or the first account of this type, or null when none exists; a
	 * null result is not cached.
	 */
	public Account getAccount() {
		if(account==null) {
			final Account[] accounts = mAccountManager.getAccountsByType("uk.co.pelvafen.ACCOUNT");
			if (accounts.length > 0)
				account = accounts[0];
		}
		return account;
	}

	private void setAccount() {
		try {
			String username = mUser.getText().toString();
			String password = mPwd.getText().toString();
			String serviceType = getResources().getString(R.string.serviceType);
			AccountDB oldAccountRecord = DbProviderClientSyn.getInstance().findAccountByUsername(username);
			// Creates a row only when none exists for this username, or when a new account was
			// already requested. Setting the flag makes finishLogin force a sync; exceptions are
			// logged and swallowed, so login continues without a row.
			if (oldAccountRecord == null || mRequestNewAccount) {
				mRequestNewAccount = true;
				DbProviderClientSyn.getInstance().createAccount(newAccountRecord(username, password, serviceType));
			}
		}catch(Exception e){
			Log.e("AppClient", "setAccount Excepiton", e);
		}
	}

	/**
	 * The database row of an account signed in for the first time; AuthenticatorActivity makes it the same way.
	 */
	public static AccountDB newAccountRecord(String username, String password, String serviceType) {
		// Each sync and login timestamp starts at now, and every role and feature flag starts at
		// 1.
		long timeNow = System.currentTimeMillis();
		AccountDB newAcc = new AccountDB();
		newAcc.setUname(username);
		newAcc.setPwd(password);
		newAcc.setService(serviceType);
		newAcc.setMessage_last_sync_row_id(-1L);
		newAcc.setTemplate_synched_at(timeNow);
		newAcc.setContact_synched_at(timeNow);
		newAcc.setMessage_last_sync_row_id(-1L);
		newAcc.setLogin_completed_at(timeNow);
		newAcc.setResponder(1);
		newAcc.setAdmin(1);
		newAcc.setDevice_location_shared(1);
		newAcc.setLocate(1);
		newAcc.setSos(1);
		newAcc.setLone_worker(1);
		newAcc.setLwScheduledTime(-1L);
		// Stores the URL AdapterHelper currently holds, so checkURL must have run for a saved URL
		// to be recorded.
		newAcc.setSite(AdapterHelper.getURL());
		newAcc.setLoneWorkNextScheduled(-1L);
		newAcc.setService_id(-1L);
		newAcc.setType("");
		return newAcc;
	}

	/**
	 * addPeriodicSync takes its interval in seconds: 86400 is one day for messaging, contacts,
	 * smart devices and Firebase, and 604800 is one week for templates. Any exception is logged
	 * and the remaining registrations are skipped.
	 */
	private static void setPeriodicSync(Account account){
		try {
			ContentResolver.setIsSyncable(account, "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", 1);
			ContentResolver.addPeriodicSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", new Bundle(), 86400L);

			//contacts
			ContentResolver.setIsSyncable(account, "com.android.contacts", 1);
			ContentResolver.addPeriodicSync(account, "com.android.contacts", new Bundle(), 86400L);

			//template
			ContentResolver.setIsSyncable(account, "uk.co.pelvafen.p1db2.provider.P1MessagingTemplateContentProvider", 1);
			ContentResolver.addPeriodicSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingTemplateContentProvider", new Bundle(), 604800L);

			//smart device device
			ContentResolver.setIsSyncable(account, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", 1);
			ContentResolver.addPeriodicSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", new Bundle(), 86400L);

			//Firebase registration
			ContentResolver.setIsSyncable(account, "uk.co.pelvafen.p1db2.provider.P1MessagingFirebaseContentProvider", 1);
			ContentResolver.addPeriodicSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingFirebaseContentProvider", new Bundle(), 86400L);




		}catch(Exception e){
			Log.e("AppClient", "setAccount Excepiton", e);
		}


	}

	/*
	 *  Start a sync immediately
	 */
	public static void forceSyncNow(Account account) {
		// The expedited and force extras request an immediate run that skips the normal scheduling
		// and backoff checks.
		Bundle bundle = new Bundle();
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);

		// Registers the periodic syncs first; then four providers get immediate requests, while
		// the messaging provider gets only its periodic sync.
		setPeriodicSync(account);

		//templates
		ContentResolver.setIsSyncable(account, "uk.co.pelvafen.p1db2.provider.P1MessagingTemplateContentProvider", 1);
		ContentResolver.setSyncAutomatically(account, "uk.co.pelvafen.p1db2.provider.P1MessagingTemplateContentProvider", true);
		ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingTemplateContentProvider", bundle);

		//Firebase registration
		ContentResolver.setIsSyncable(account, "uk.co.pelvafen.p1db2.provider.P1MessagingFirebaseContentProvider", 1);
		ContentResolver.setSyncAutomatically(account, "uk.co.pelvafen.p1db2.provider.P1MessagingFirebaseContentProvider", true);
		ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingFirebaseContentProvider", bundle);

		//contacts
		ContentResolver.setIsSyncable(account, "com.android.contacts", 1);
		ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
		ContentResolver.requestSync(account, "com.android.contacts", bundle);

		//smart device device
		ContentResolver.setIsSyncable(account, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", 1);
		ContentResolver.setSyncAutomatically(account, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", true);
		ContentResolver.requestSync(account, "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", bundle);


	}
	/**
	 * Sets only the window's FLAG_KEEP_SCREEN_ON rather than a PowerManager lock, so it has effect
	 * only while this window is shown.
	 */
	public void enableWakeLock(){
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void disableWakeLock(){
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(P1DbEvent event) {

	}



}
