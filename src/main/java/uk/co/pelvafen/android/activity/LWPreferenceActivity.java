/*
 * Shows the lone worker settings screen from an XML preference resource. It keeps the reminder
 * count's summary text in step with its value and passes changes of the location monitoring
 * checkbox to the application's LoneWorkerServiceUtil. One shared listener receives change events
 * for both preferences and routes them by comparing the preference instance. The static
 * isLwAutoLocationUpdateEnabled lets other code read the same checkbox key from default shared
 * preferences.
 */
package uk.co.pelvafen.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.util.LoneWorkerServiceUtil;

public class LWPreferenceActivity extends PreferenceActivity  {

	ListPreference lwReminderPref = null;
	CheckBoxPreference lwLocationMonPref = null;
	private AppCompatDelegate mDelegate;     	   

	private MyPreferenceListener myPreferenceListener = new MyPreferenceListener();

	/**
	 * Created on first use and then reused for the rest of the activity's life.
	 */
	private AppCompatDelegate getDelegate() 
	{
		if (mDelegate == null)
		{
			mDelegate = AppCompatDelegate.create(this,null);
		}
		return mDelegate;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		P1Application appState = (P1Application) getApplication();
		// The theme is applied before super.onCreate so the views built afterwards use it.
		getP1Application().setThemePreference(this);
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getDelegate().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		Log.d("PageOne", "LWPreferenceActivity onCreate");
		addPreferencesFromResource(R.xml.lw_preferences);

		// These keys must match those declared in lw_preferences, otherwise findPreference returns
		// null and the following listener call fails.
		lwReminderPref = (ListPreference) findPreference("lwReminderPref");
		lwReminderPref.setOnPreferenceChangeListener(myPreferenceListener);
		lwReminderPref.setOnPreferenceClickListener(myPreferenceListener);
		
		lwLocationMonPref = (CheckBoxPreference) findPreference("lwLocationMonPref");
		lwLocationMonPref.setOnPreferenceChangeListener(myPreferenceListener);

		checkDefaultPreferences();
	}

	private void checkDefaultPreferences() {
		checkLWPreferences(null);
	}

	public P1Application getP1Application(){
		return (P1Application)getApplication();
	}

	/**
	 * Android calls the change listener before the new value is stored, so getValue would still
	 * give the old value. A non-null pref overrides it, while null at startup uses the stored
	 * value.
	 */
	private void checkLWPreferences(String pref) {

		String beforeTimer = lwReminderPref.getValue();
		if (pref != null) beforeTimer = pref;
		lwReminderPref.setSummary("Number of reminders provided before the emergency function is activated, currently set to '"+ beforeTimer +"'");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private class MyPreferenceListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			if (preference == lwReminderPref) {
				checkLWPreferences((String)newValue);
			}
			else if (preference == lwLocationMonPref) {
				setLwLocationUpdateMode((Boolean)newValue);
			}
			// Returning true lets the preference store the new value.
			return true;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {

			return true;
		}
	}

	private void setLwLocationUpdateMode(Boolean newValue) {

		try {
			boolean enable = newValue.booleanValue();
			getLoneWorkerServiceUtil(getApplicationContext()).setBackgrongLocationUpdate(enable);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	private LoneWorkerServiceUtil getLoneWorkerServiceUtil (Context context) {
		return ((P1Application)context.getApplicationContext()).getLoneWorkerServiceUtil();
	}
 
 
	/**
	 * Reads the checkbox by the same key as lwLocationMonPref, giving false when it was never set.
	 */
	public static boolean isLwAutoLocationUpdateEnabled(Context context) {
		return Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("lwLocationMonPref", false));
	}



}
