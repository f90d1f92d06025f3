/*
 * Clears the stored registration key from the default shared preferences, then passes the current
 * Firebase instance token to the application's registration handler.
 */
package uk.co.pelvafen.android.sync.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.app.P1BaseApplication;

public class FirebaseManager{
	protected Context ctx = null;
	   public FirebaseManager()
	   {
		   // The application context is later cast to P1Application, so the app's Application
		   // class must be P1Application.
		   ctx = P1BaseApplication.getInstance().getApplicationContext();
	   }

public void syncRegistration(){
	 Log.d("PageOne", "cloudRegPref on OK");
     SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
     // Writing null removes the key; commit writes synchronously before the token is fetched.
     editor.putString("registrationKey", null);
     editor.commit();
     
     String refreshedToken = FirebaseInstanceId.getInstance().getToken();
     ((P1Application)ctx).getFirebaseInstanceId().cloudRegistration(refreshedToken);
     
	
}}
