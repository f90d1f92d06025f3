/*
 * Receives new Firebase messaging tokens and saves each one in the default shared preferences,
 * together with the app's version code. When a local account record for the "P1Messaging" service
 * exists, it also registers the token with the backend through the REST client, sending that
 * account's username, password and the device's Android ID. Control flows from onNewToken to
 * cloudRegistration, which stores the token first and then sends it. The public one-argument
 * sendRegistrationIdToBackend looks up the account and sends without storing anything. unRegister
 * deletes the Firebase instance ID and logs any IOException instead of passing it on.
 */
package uk.co.pelvafen.android.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;

import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.rest.service.RestProviderClient;

public class FCMInstanceIDLstenerService extends FirebaseMessagingService {
    private static final String TAG = "FCMInstanceIDLstenerService";

    private static final String KEY = "c2dmPref";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Both keys are written into the default shared preferences by storeRegistrationId.
     */
    private static final String REGISTRATION_KEY = "registrationKey";

    private int testCounter = 0;
    /**
     * Holds the most recent token this service instance received; each onNewToken call overwrites
     * it.
     */
    private String regid;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private FirebaseInstanceId fcm;


    @Override
    public void onNewToken(String mToken) {

        // The value stored and sent is the mToken argument delivered by Firebase.
        Log.d("PageOne","FCMInstanceIDLstenerServiceRefreshed token received");
        // The token is kept in the field before it is stored and sent, so the field and
        // preferences hold the same value.
        regid  = mToken;
        cloudRegistration(regid);

    }

    /**
     * Storing is unconditional, so the token is kept locally even when no messaging account exists
     * and nothing is sent.
     */
    public void cloudRegistration(String registrationId) {

        storeRegistrationId(registrationId);
        AccountDB cloudMessagingAccount = DbProviderClientSyn.getInstance().findAccountByService("P1Messaging");
        if (cloudMessagingAccount != null) {
            sendRegistrationIdToBackend(registrationId, cloudMessagingAccount);
        }
    }


    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regid registration ID
     */
    private void storeRegistrationId(String regid) {
        // The application context is used for preferences and package lookup rather than the
        // service's own context.
        final Context context = P1BaseApplication.getInstance().getApplicationContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // getAppVersion returns -1 if the package lookup fails, so -1 may be saved as the version.
        int appVersion = getAppVersion(context);
        Log.i("PageOne", "Saving regId on app version " + appVersion);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REGISTRATION_KEY, regid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously on the calling thread, unlike apply().
        editor.commit();

    }

    /**
     * Callers must pass a non-null account, because its getters are called without a check;
     * cloudRegistration checks for null before calling.
     */
    private void sendRegistrationIdToBackend(String regId, AccountDB cloudMessagingAccount) {

        Context context = P1BaseApplication.getInstance().getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager) P1BaseApplication.getInstance().getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        // The Android ID is sent to the backend as the device address ID.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AccountRequest accountRequest = new AccountRequest();
        accountRequest.setUsername(cloudMessagingAccount.getUname());
        accountRequest.setPassword(cloudMessagingAccount.getPwd());
        accountRequest.setDeviceAddressID(android_id);
        accountRequest.setRegistrationID(regId);
        RestProviderClient.getInstance().register(accountRequest, context);
    }

    /**
     * Public variant that looks up the account itself and does nothing when it is absent; it does
     * not update stored preferences.
     */
    public void sendRegistrationIdToBackend(String regId) {

        Context context = P1BaseApplication.getInstance().getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager) P1BaseApplication.getInstance().getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AccountDB cloudMessagingAccount = DbProviderClientSyn.getInstance().findAccountByService("P1Messaging");
        if (cloudMessagingAccount != null) {
            AccountRequest accountRequest = new AccountRequest();
            accountRequest.setUsername(cloudMessagingAccount.getUname());
            accountRequest.setPassword(cloudMessagingAccount.getPwd());
            accountRequest.setDeviceAddressID(android_id);
            accountRequest.setRegistrationID(regId);
            RestProviderClient.getInstance().register(accountRequest, context);
        }
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion(Context context) {

        try {

            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            int appVersion = packageInfo.versionCode;

            // Any negative code is reported as -1, the same value used when the lookup fails; for
            // example, versionCode 42 returns 42.
            if (appVersion < 0) {
                return -1;
            } else {
                return appVersion;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Deletes the Firebase instance ID; an IOException is printed and logged but not rethrown, so
     * callers get no failure signal.
     */
    public void unRegister() {

        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("PageOne","Error Unregister Firebase Cloud Messaging " + e.getMessage(), e);

        }


    }
}
