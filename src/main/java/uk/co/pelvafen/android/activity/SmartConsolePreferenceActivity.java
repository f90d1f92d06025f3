/*
 * A preference screen for the console sort order that reports its outcome to the caller through
 * the activity result. On creation it loads console_preferences and hooks a listener onto the
 * consoleSortPref list. It then runs the same summary-and-result step used for later changes, so
 * the result becomes PREFERENCE_UPDATED with the current value even if the user changes nothing.
 * Each change replaces the summary text and the SORT_ORDER extra with the newly chosen value.
 */
package uk.co.pelvafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.application.P1Application;

public class SmartConsolePreferenceActivity extends PreferenceActivity {

    /**
     * Result codes read by the calling console activity. That activity also uses
     * PREFERENCE_NOT_CHANGED as its request code.
     */
    public static final int PREFERENCE_UPDATED = 91;
    public static final int PREFERENCE_NOT_CHANGED = 92;

    ListPreference consoleSortPref = null;

    private MyPreferenceListener myPreferenceListener = new MyPreferenceListener();

    ///// Support ACTON BAR

    private AppCompatDelegate mDelegate;


    /**
     * Created lazily with no callback. It is used only to get an app-compat action bar for this
     * plain PreferenceActivity.
     */
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        P1Application app = (P1Application) this.getApplication();
        getP1Application().setThemePreference(this);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Log.d("PageOne", "LWPreferenceActivity onCreate");

        addPreferencesFromResource(R.xml.console_preferences);

        consoleSortPref = (ListPreference)findPreference("consoleSortPref");
        consoleSortPref.setOnPreferenceChangeListener(myPreferenceListener);
        consoleSortPref.setOnPreferenceClickListener(myPreferenceListener);

        // checkDefaultPreferences below replaces this default result straight away.
        setResult(PREFERENCE_NOT_CHANGED, null);
        checkDefaultPreferences();
    }
    private void checkDefaultPreferences(){
        checkConsolePreference(null);

    }

    public P1Application getP1Application(){
        return (P1Application)this.getApplication();
    }

    /**
     * A null selection falls back to the stored value. The values "0", "1" and "2" map to device,
     * status and location age; any other string, such as "3", is described as update time. The
     * result intent carries the selection string unchanged.
     */
    private void checkConsolePreference(String selection){
        if (selection==null) selection = consoleSortPref.getValue();
        if (selection.equalsIgnoreCase("0")){
            consoleSortPref.setSummary("Currently set to device (responder id)");
        } else if (selection.equalsIgnoreCase("1")){
            consoleSortPref.setSummary("Currently set to device status");
        } else if (selection.equalsIgnoreCase("2")){
            consoleSortPref.setSummary("Currently set to age of location");
        } else {
            consoleSortPref.setSummary("Currently set to update time");
        }
        Intent intent = new Intent();
        intent.putExtra("SORT_ORDER", selection);
        setResult(PREFERENCE_UPDATED,intent);
    }

    /**
     * The Up button finishes the screen and keeps whatever result was last set. Every item is
     * reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private class MyPreferenceListener implements Preference.OnPreferenceClickListener,
            Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {

            // Returning true accepts the new value so the list stores it. The summary uses the
            // incoming value because the stored value has not changed yet at this point.
            if (preference==consoleSortPref) checkConsolePreference((String)o);
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            return true;
        }
    }
   
}
