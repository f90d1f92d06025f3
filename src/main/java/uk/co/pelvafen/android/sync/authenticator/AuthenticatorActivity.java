/*
 * Runs the sign-in screen for the device account of type "uk.co.pelvafen.ACCOUNT" and reports the
 * outcome back through setAccountAuthenticatorResult and setResult. onCreate reads the intent
 * extras, fills the fields from any stored account, and records whether a new account is needed.
 * Login is blocked until the terms flag in the default shared preferences is 1. handleLogin either
 * returns at once when ServiceUtil already reports authentication, or shows the progress dialog
 * and runs LoginTask, which calls the REST login off the UI thread and passes the reply to
 * loginResponseHandler. That handler leads to onUserAuthenticated or onFailedAuthentication, and a
 * stored last-remote-login time decides whether onResume's auto-connect can skip the network.
 */
package uk.co.pelvafen.android.sync.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.LoginActivity;
import uk.co.pelvafen.android.activity.MyPreferenceActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1utils.util.JsonXmlUtil;
import uk.co.pelvafen.rest.service.RestSynProviderClient;
import uk.co.pelvafen.rest.util.AdapterHelper;

/**
 * Shows a login dialog and verifies the entered information against the
 * server.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

	/**
	 * Extra keys read from the launching intent in onCreate; PREFERENCE_ACTIVITY is the request
	 * code that showPreferences passes to startActivityForResult.
	 */
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
    public static final int PREFERENCE_ACTIVITY = 40;

	private static final String TAG = "PageOne";
	
	private AccountManager mAccountManager;
	private TextView mMessage;
	private EditText mUsernameEdit;
	private EditText mPasswordEdit;
	private String mUsername;
	private String mPassword;
	private String mAuthtoken;
	private String mAuthtokenType;
	private CheckBox tcBox;
	/**
	 * When true, setDefaults fills demo credentials, each step shows a toast, onResume always goes
	 * through handleLogin, and handleLogin skips the already-authenticated shortcut; being static,
	 * it is shared by every instance.
	 */
	public static boolean DEBUG = false;
	private PowerManager.WakeLock wl = null;
	/**
	 * Cached device account, filled lazily by getAccount and replaced by setAccount;
	 * requiresRemoteLogin and setRequiresRemoteLogin read it directly, so it must be set before
	 * they can use stored data.
	 */
	private Account account = null;
	/**
	 * autoConnect comes from the AUTO_CONNECT extra on each onResume; exitOnCancel picks
	 * handleCancel's result code and stays true unless the intent carries an "ID" extra.
	 */
	boolean autoConnect = false;
	boolean exitOnCancel = true;

	private Boolean mConfirmCredentials = false;

	/**
	 * True when there is no stored account or password, or after the username was changed; it
	 * triggers forceSyncNow in finishLogin, account creation in setAccount and the wording of the
	 * failure message.
	 */
	protected boolean mRequestNewAccount = false;
	int redText = -5103070;

	@Override
	public void onCreate(Bundle icicle) {
		// Portrait is locked for the whole login; every path that finishes with a result switches
		// back to sensor orientation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		enableWakeLock();
		
		Log.i(TAG, getClass().getSimpleName() + " onCreate(" + icicle + ")");
		super.onCreate(icicle);
		this.setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
		mAccountManager = AccountManager.get(this);
		Log.i(TAG, "loading data from Intent");
		final Intent intent = getIntent();

		mUsername = intent.getStringExtra(PARAM_USERNAME);
		mAuthtokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);
		mConfirmCredentials =
                intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS, false);
		
		// requestWindowFeature has to come before setContentView, or Android throws; the left icon
		// drawable can only be set after the content exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.login_activity);
		this.getWindow().setFeatureDrawableResource(
		             Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
        tcBox = (CheckBox) findViewById(R.id.termsCB);
		mMessage = (TextView) findViewById(R.id.message);
		mUsernameEdit = (EditText) findViewById(R.id.username_edit);
		mPasswordEdit = (EditText) findViewById(R.id.password_edit);

		mUsernameEdit.setText(mUsername);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored value of 1 means the terms were accepted earlier, so the checkbox is hidden;
        // handleLogin checks the same key before it does anything.
        if(pref.getInt("termsAccepted", 0) == 1) {
            tcBox.setVisibility(View.GONE);
        }
        // Runs after the intent's username was put in the field, so a stored account name replaces
        // it.
        setDefaults();
		Log.i("PageOne", "    request newgmc: " + mRequestNewAccount);
		if (DEBUG) {
			Toast.makeText(getApplicationContext(),"Step 1, Set Authentication Defaults", Toast.LENGTH_SHORT).show();
		}
	}

	public void onTermsClick(final View vw) {
		Uri uri = Uri.parse("http://www.vendor.example/terms-and-conditions");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Saves 1 or 0 for the box state; commit writes synchronously, so a handleLogin that follows
	 * straight after sees the new value.
	 */
	public void onTermsCheckBox(final View vw) {
		CheckBox box = (CheckBox) vw;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		if (box.isChecked()) {
			editor.putInt("termsAccepted", 1);
		} else {
			editor.putInt("termsAccepted", 0);
		}
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, getClass().getSimpleName() + " onResume");
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final Intent intent = getIntent();
		// The launching intent must carry extras here; CLOSE_ON_CANCEL is only read when an "ID"
		// extra is present.
		if (intent.getExtras().getString("ID") != null) {
			exitOnCancel = intent.getExtras().getBoolean("CLOSE_ON_CANCEL");
		}
		if (DEBUG) {
			Toast.makeText(getApplicationContext(),"Step 2, Checking Connect Method", Toast.LENGTH_SHORT).show();
		}
		autoConnect = intent.getExtras().getBoolean("AUTO_CONNECT");
		// Auto-connect takes the place of pressing the button: if the stored password is non-blank
		// and was confirmed remotely less than a week ago (and DEBUG is off), the user is treated
		// as authenticated with no network call; otherwise the normal handleLogin path runs.
		if (autoConnect) {
			autoConnect = !autoConnect;
			if (DEBUG) {
				Toast.makeText(getApplicationContext(),"Step 3, Auto Connect [A]", Toast.LENGTH_SHORT).show();
			}
			if (!requiresRemoteLogin() && !DEBUG) {
				mPassword = mPasswordEdit.getText().toString();
				onUserAuthenticated(false);
			} else {
				handleLogin(null);
			}
		}
	}
	
	/**
	 * Returns the first account of the type, or null if there is none; once found it stays cached
	 * in the field for later calls.
	 */
	public Account getAccount() {
		if (account == null) {
			AccountManager manager = mAccountManager;
			Account[] accounts = manager.getAccountsByType("uk.co.pelvafen.ACCOUNT");
			if (accounts.length > 0) 
					account = accounts[0];
		}
		return account;
	}

	/**
	 * Sets mRequestNewAccount from the stored data. For example, a stored account with a name but
	 * a blank password ends up true, a name and a password end up false, and no account at all
	 * gives true.
	 */
	public void setDefaults() {
		if (DEBUG) {
			mUsername = "demoUser";
			mUsernameEdit.setText("demoUser");
			mPasswordEdit.setText("PLACEHOLDER_PASSWORD");
		}
		Account account = getAccount();
		if (account != null) {
			String accountsName = account.name;
			String accountsPass = mAccountManager.getPassword(account);
			if (accountsName != null && accountsName.trim().length() > 0) {
				mUsername = accountsName;
				mUsernameEdit.setText(accountsName);
				mRequestNewAccount = false;
			}
			if (accountsPass != null && accountsPass.trim().length() > 0) {
				mPasswordEdit.setText(accountsPass);
			} else {
				mRequestNewAccount = true;
			}
		} else {
			mRequestNewAccount = true;
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.ui_activity_authenticating));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.i(TAG, "dialog cancel has been invoked");
				AuthenticatorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				AuthenticatorActivity.this.finish();
			}
		});
		return dialog;
	}

	private LoginTask loginTask = null;

    /**
     * Handler for the login button, and the fallback from onResume with a null view.
     */
    public void handleLogin(final View vw) {
		Log.i(TAG, getClass().getSimpleName() + " handleLogin");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(pref.getInt("termsAccepted", 0) == 0) {
            mMessage.setText("Can not login, You must first accept the terms and conditions");
            return;
        }
        tcBox.setVisibility(View.GONE);
		if (DEBUG) {
			Toast.makeText(getApplicationContext(),"Step 4, After Terms", Toast.LENGTH_SHORT).show();
		}

		// If the field now holds a different name (case ignored) from the stored one, all local
		// account data is deleted, the device account is removed, authentication is cleared and
		// the instance id is unregistered before the new name is used.
		if (mRequestNewAccount || mUsername == null) {
			mUsername = mUsernameEdit.getText().toString();
		} else if (!mUsername.equalsIgnoreCase(mUsernameEdit.getText().toString())) {
			DbProviderClientAsyn.getInstance().deleteAccounts();
			DbProviderClientAsyn.getInstance().deleteTemplates();
			DbProviderClientAsyn.getInstance().deleteLocations();
			DbProviderClientAsyn.getInstance().deleteSmartDevices();
			DbProviderClientAsyn.getInstance().deleteHistories();
			clearAccount();
			mRequestNewAccount = true;
			ServiceUtil.setAuthenticated(false);
			((P1Application)getApplication()).getFirebaseInstanceId().unRegister();
			mUsername = mUsernameEdit.getText().toString();
		}
		mPassword = mPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
			if (DEBUG) {
				Toast.makeText(getApplicationContext(),"Step 5b, No Username or Password", Toast.LENGTH_SHORT).show();
			}
			mMessage.setText(getMessage());
			return;
		}
		if (DEBUG) {
			Toast.makeText(getApplicationContext(),"Step 5a, Starting login", Toast.LENGTH_SHORT).show();
		}

		// Shortcut when already authenticated: it returns success with the password as the token
		// and makes no network call.
		if (ServiceUtil.isAuthenticated() && !DEBUG) {
			if (DEBUG) {
				Toast.makeText(getApplicationContext(),"Step 6, login Already Completed", Toast.LENGTH_SHORT).show();
			}
			final Intent intent = new Intent();
			mAuthtoken = mPassword;
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
			intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "uk.co.pelvafen.ACCOUNT");
			// The token is only added to the result for the "uk.co.pelvafen.sync" token type; the
			// account name and type are always added.
			if ((mAuthtokenType != null)
					&& (mAuthtokenType.equals("uk.co.pelvafen.sync"))) {
				intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthtoken);
			}
			this.setAccountAuthenticatorResult(intent.getExtras());
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			this.setResult(RESULT_OK, intent);
			disableWakeLock();
			finish();
			return;
		}


		Log.i(TAG, getClass().getSimpleName() + " handleLogin showProgress");
		showProgress();
		

		// The dialog is shown before this check, so a second tap while a task is running only
		// returns. isRunning is set inside doInBackground, so a task that is queued but has not
		// started yet reports false here.
		if (loginTask != null) {
			if (loginTask.isRunning()) {
				if (DEBUG) {
					Toast.makeText(getApplicationContext(),"Step 6, Execute login, Already Active", Toast.LENGTH_SHORT).show();
				}
				Log.i(TAG, getClass().getSimpleName() + " handleLogin start LoginTask Already Running");
				return;
			}
		}
		if (DEBUG) {
			Toast.makeText(getApplicationContext(),"Step 6, Execute login", Toast.LENGTH_SHORT).show();
		}
		Log.i(TAG, getClass().getSimpleName() + " handleLogin start LoginTask");
		loginTask = new LoginTask();
		loginTask.execute();

	}
	
	/**
	 * Removes only the first account of the type; with a null callback the removal runs
	 * asynchronously and its result is not checked.
	 */
	public void clearAccount() {
		final AccountManager manager = AccountManager.get(this);
		Account[] accounts = manager.getAccountsByType("uk.co.pelvafen.ACCOUNT");
		if (accounts.length > 0) {
			manager.removeAccount(accounts[0], null, null);
		}
	}

	/**
	 * The caller can tell the two cancels apart: result code 53 when exitOnCancel is set,
	 * RESULT_CANCELED otherwise; in both cases the authenticator result carries booleanResult
	 * false.
	 */
	public void handleCancel(final View vw) {
		final Intent intent = new Intent();
		intent.putExtra("booleanResult", false);
		this.setAccountAuthenticatorResult(intent.getExtras());
		if (exitOnCancel) {
			this.setResult(53, intent);
		} else {
			this.setResult(RESULT_CANCELED, intent);
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		disableWakeLock();
		finish();
	}

	/**
	 * Checks the raw response for an error first, and only parses it as JSON when there is none.
	 */
	public void loginResponseHandler(final String response) {
		if (DEBUG) {
			Toast.makeText(getApplicationContext(),"Step 10, loginResponseHandler ="+ response, Toast.LENGTH_SHORT).show();
		}
		JSONObject resp = null;
		boolean errorfound = RestRequestFactory.hasError(getApplicationContext(),response);
		if (!errorfound) {
			resp = JsonXmlUtil.convertToJSON(response);
		}
		if (errorfound || resp == null) {
			// Drops the first 10 characters of the response; for LoginTask's "EXCEPTION#login
			// refused" this leaves "login refused".
			onFailedAuthentication(response.substring(10));
			return;
		}
		
		try { 
			Log.d("Login Resp : ",response);
			// Success needs the "$" field of "status" to be exactly 200. A missing key throws
			// JSONException, which is also handled as a failure. When requiresNewPwd is 1, the
			// application flag is set before authentication completes.
			JSONObject status = resp.getJSONObject("status");
			int responseCode = status.getInt("$");
			if (responseCode == 200) {
				if (resp.has("requiresNewPwd") && resp.getInt("requiresNewPwd")==1) {
					P1Application gmLogApp = (P1Application) getApplication();
					gmLogApp.setRequiresNewPassword(true);
				}
				onUserAuthenticated();
			} else {
				onFailedAuthentication(status.getString("@description"));
			}
		} catch (JSONException exc) {
			Log.e("PageOne Provider", "SHIT EXCEPTION",exc);
			onFailedAuthentication(exc.getMessage());
		} 
		
	}

	/**
	 * Confirm-credentials path: it only updates the stored password and returns booleanResult,
	 * with no account name or token; the wake lock is cleared by onUserAuthenticated's finally
	 * block.
	 */
	protected void finishConfirmCredentials(boolean result) {
		Log.i(TAG, "finishConfirmCredentials()");
		final Account account = new Account(mUsername, "uk.co.pelvafen.ACCOUNT");
		mAccountManager.setPassword(account, mPassword);
		final Intent intent = new Intent();
		intent.putExtra("booleanResult", result);
		this.setAccountAuthenticatorResult(intent.getExtras());
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	


	/**
	 * Reads mRequestNewAccount to decide on a sync before resetting it. The token returned is the
	 * plain password, and it is only added for the sync token type.
	 */
	protected void finishLogin() {
		Log.i(TAG, "finishLogin()");

		if (mRequestNewAccount) {
			forceSyncNow();
		}
		mRequestNewAccount = false;

		final Intent intent = new Intent();
		mAuthtoken = mPassword;

		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "uk.co.pelvafen.ACCOUNT");

		if ((mAuthtokenType != null)
				&& (mAuthtokenType.equals("uk.co.pelvafen.sync"))) {
			intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthtoken);
		}

		this.setAccountAuthenticatorResult(intent.getExtras());
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	protected void checkServices() {
		final P1Application gmLogApp = (P1Application) getApplication();
		gmLogApp.checkServices();
	}
	
	protected void forceSyncNow() {
		LoginActivity.forceSyncNow(getAccount());
	}
	
	/**
	 * Stores the password in AccountManager, then finds or creates the local DB row, updates its
	 * password and service and saves it. A save id of 0 or less, or a new account, leads to adding
	 * the device account (which syncs if it is newly added) and creating the DB account. Any
	 * exception is only logged, so login still finishes.
	 */
	private void setAccount() {
		try {
			account = new Account(mUsername, "uk.co.pelvafen.ACCOUNT");
			mAccountManager.setPassword(account, mPassword);
			String serviceType = getResources().getString(R.string.serviceType);
			AccountDB ads = DbProviderClientSyn.getInstance().findAccountByUsername(mUsername);
			if (ads == null) {
				// Nobody has signed in on this phone yet: the row a first sign-in makes.
				ads = LoginActivity.newAccountRecord(mUsername, mPassword, serviceType);
			}
			ads.setPwd(mPassword);
			ads.setService(serviceType);
			long accountId = DbProviderClientSyn.getInstance().saveAccount(ads);
			if (accountId <= 0 || mRequestNewAccount) {
				if (mAccountManager.addAccountExplicitly(account, mPassword, null)) {
					forceSyncNow();
				}
				DbProviderClientSyn.getInstance().createAccount(ads);
			}
		} catch (Exception ex) {
			Log.e("PageOne", "setAccount Excepiton", ex);
		}
	}

	/**
	 * Picks the prompt for the first empty field, the username being checked first; it returns
	 * null when both are set, which handleLogin never passes on.
	 */
	private CharSequence getMessage() {
		if (TextUtils.isEmpty(mUsername)) {
				return getText(R.string.login_activity_newaccount_text);
		}
		if (TextUtils.isEmpty(mPassword)) {
			return getText(R.string.login_activity_loginfail_text_pwmissing);
		}
		return null;
	}

	/**
	 * Both use dialog id 0. Exceptions are logged rather than thrown, since for example
	 * dismissDialog throws IllegalArgumentException when that id was never shown.
	 */
	protected void showProgress() {
		try {
			showDialog(0);
		} catch (Exception exc) {
			Log.e("PageOne", exc.getMessage());
		}
	}

	protected void hideProgress() {
		try {
			dismissDialog(0);
		} catch (Exception exc) {
			Log.e("PageOne", exc.getMessage());
		}
	}

	/**
	 * Keeps the screen on while this window is visible by setting the window flag; disableWakeLock
	 * clears the same flag.
	 */
	public void enableWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void disableWakeLock() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.auth_menu, menu);
		return true;
	} 

	/**
	 * Every menu item opens the preferences screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("PageOne","onOptionsItemSelected");
		Log.d("PageOne","2131296599");
		showPreferences();
		return true;
	}
	
	public void showPreferences() {
		Intent i = new Intent(getBaseContext(), MyPreferenceActivity.class);
		startActivityForResult(i,PREFERENCE_ACTIVITY);
	}
	
	private Context getMyContext() {
		return getApplicationContext();
 	}
	
	/**
	 * Runs the network login off the UI thread and returns either null for missing input, the
	 * reply as Gson JSON, or "EXCEPTION#login refused" for a null reply. onPostExecute runs on the
	 * UI thread, clears isRunning and nulls loginTask so the next handleLogin starts a new task.
	 */
	private class LoginTask extends AsyncTask<Void, String, String> {

		boolean isRunning = false;
		
		@Override
		protected String doInBackground(Void... params) {
			if (DEBUG) {
				P1Application app = (P1Application)getMyContext().getApplicationContext();
				app.broadCastInfo("Login", "Login", "Step 7aa, Inside login background task");
			}
			Log.d("PageOne LoginTask", "doInBackground");
			isRunning = true;
			String uName = mUsernameEdit.getText().toString();
			String pword = mPasswordEdit.getText().toString();
			if (uName == null || uName.trim().length() < 1
					|| pword == null || pword.trim().length() < 1) {
				// Views may only be touched on the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						mMessage.setText("Missing username or password");
					}
				});
				if (DEBUG) {
					P1Application app = (P1Application)getMyContext().getApplicationContext();
					app.broadCastInfo("Login", "Login", "Step 7, Inside login background task");
				}
				return null;
			}
			if (DEBUG) {
				P1Application app = (P1Application)getMyContext().getApplicationContext();
				app.broadCastInfo("Login", "Login", "Step 7, Uname, pwd set execute");
			}
			uk.co.pelvafen.entity.account.Account reply = RestSynProviderClient.getInstance().login(new AccountRequest(uName, pword));
			String loginResult = reply == null ? "EXCEPTION#login refused" : AdapterHelper.getInstance().getGsonAdapter().toJson(reply);
			if (DEBUG) {
				P1Application app = (P1Application)getMyContext().getApplicationContext();
				app.broadCastInfo("Login", "Login", "Step 7b, Logged On");
			}
			return loginResult;
		}
	        public boolean isRunning() { return isRunning;}
	        
		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}
        @Override
        protected void onPostExecute(final String result) {
			// A null result means the missing-input message was already posted through
			// runOnUiThread, so only the dialog is hidden.
			if (result != null) {
				super.onPostExecute(result);
				loginResponseHandler(result);
			} else {
				hideProgress();
			}
			isRunning = false;
            loginTask = null;
        }
		
	}
	public void onUserAuthenticated() {
		onUserAuthenticated(true);
	}
	
	/**
	 * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, which is within int range; it is widened when
	 * compared with the long time difference.
	 */
	private static final int REMOTE_LOGIN_INTERVAL = ((1000 * 60) * 60) * 24 * 7; // One Week
	/**
	 * True when there is no cached account, the stored password is blank, the -1 marker is stored,
	 * or more than a week has passed. For example, a login 3 days ago gives about 259,200,000 ms,
	 * which is under the interval, so the result is false.
	 */
	public boolean requiresRemoteLogin() {
		if (account == null || account.name == null) {
			return true;
		}
		String pwd = mAccountManager.getPassword(account);
		if (pwd == null || pwd.trim().length() < 1) {
			return true;
		}
		String sType = AuthenticatorActivity.this.getApplicationContext().getResources().getString(R.string.serviceType);
		long lastLogin = DbProviderClientSyn.getInstance().getRemoteLoginTimeMilli(account.name, sType);
		// Remote login is needed once the interval has passed or when it was never recorded
		if ((System.currentTimeMillis() - lastLogin) > REMOTE_LOGIN_INTERVAL || lastLogin == -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Stores -1 as the marker meaning "remote login needed", otherwise the current time; does
	 * nothing when no account is cached.
	 */
	public void setRequiresRemoteLogin(boolean required) {
		if (account == null) {
			return;
		}
		String sType = AuthenticatorActivity.this.getApplicationContext().getResources().getString(R.string.serviceType);
		if (required) {
			DbProviderClientSyn.getInstance().setRemoteLoginTimeMilli(-1L, account.name, sType);
		} else {
			DbProviderClientSyn.getInstance().setRemoteLoginTimeMilli(System.currentTimeMillis(), account.name, sType);
		}
		
	}
	
	
	/**
	 * remoteLoginRequired is true after a network login and false after the offline auto-connect.
	 * In the normal path setRequiresRemoteLogin(!flag) records the current time after a network
	 * login but writes -1 after an offline one, so the next start must use the network. In the
	 * confirm path the time is recorded only after a network login. The keep-screen-on flag is
	 * cleared in every case.
	 */
	public void onUserAuthenticated(boolean remoteLoginRequired) {
		try {
			Log.d("PageOne Start", "onUserAuthenticated AuthActivity");
			if (!mConfirmCredentials) {
				setAccount();
				setRequiresRemoteLogin(!remoteLoginRequired);
				completeLogin();
				finishLogin();
			} else {
				completeLogin();
				if (remoteLoginRequired) {
					setRequiresRemoteLogin(!remoteLoginRequired);
				}
				finishConfirmCredentials(true);
			}
		} finally {
			disableWakeLock();
		}
	}
	
	/**
	 * Hides the dialog, marks the session authenticated, then asks the application to check its
	 * services.
	 */
	private void completeLogin() {
		hideProgress();
		ServiceUtil.setAuthenticated(true);
		((P1Application)getApplication()).getServiceUtil();
		checkServices();
	}
	
	/**
	 * Writes the -1 marker so the next auto-connect goes to the network; the message shown depends
	 * on mRequestNewAccount, not on the message parameter.
	 */
	public void onFailedAuthentication(final String message) {
		hideProgress();
		ServiceUtil.setAuthenticated(false);
		setRequiresRemoteLogin(true);
		Log.e("PageOne", "onAuthenticationResult: failed to authenticate");
		if (mRequestNewAccount) {
			mMessage.setText(getText(R.string.login_activity_loginfail_text_both));
		} else {
			mMessage.setText(getText(R.string.login_activity_loginfail_text_pwonly));
		}
	}
}
