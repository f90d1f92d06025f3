/*
 * Keeps the push-messaging registration id in the private "c2dmPref" preferences and, on
 * registration, hands it to the application's ServiceUtil. Both register and unregister clear the
 * Encryptor salt after writing the preference.
 */
package uk.co.pelvafen.android.c2md;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.util.Encryptor;

public final class ServerUtilities {

	private static final String KEY = "c2dmPref";
	private static final String REGISTRATION_KEY = "registrationKey";

	public static final String SENDER_ID = "YOUR_SENDER_ID";
	
	public static void unregister(Context context, String regId) {
    Log.i("PageOne CLOUD", "unregistering device (regId = " + regId + ")");
		SharedPreferences prefs = context.getSharedPreferences(KEY,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Unregistering stores an empty string rather than removing the key.
		editor.putString(REGISTRATION_KEY, "");
		editor.commit();
		Encryptor.clearSalt();
  }
  
	public static boolean register(Context context, String regId) {
		// store the registration id
		Log.d("PageOne CLOUD", regId);
		SharedPreferences prefs = context.getSharedPreferences(KEY,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REGISTRATION_KEY, regId);
		editor.commit();
		Encryptor.clearSalt();
		// tell the server about the registration id
		ServiceUtil sUtils = getServiceUtil(context);
		// The id is committed before this call, so it stays stored even if doRegistration throws.
		// The method returns true only once that call has returned.
		sUtils.doRegistration(regId);
		return true;
	}
	
	private static ServiceUtil getServiceUtil(Context ctx) {
		// Casts the application context, so a host application of any other class fails here with
		// ClassCastException.
		return ((P1Application)ctx.getApplicationContext()).getServiceUtil();
	}
}
