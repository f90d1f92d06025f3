/*
 * Base activity for the app's screens. In onCreate it applies the theme and an Up arrow in the
 * action bar. Between onResume and onPause it hands one lazily created broadcast receiver to
 * P1Application, and that receiver passes each callback to onP1Recieve for subclasses to handle.
 * It also keeps at most one Toast on screen, sets or clears a keep-screen-on window flag on
 * request, and caches the ServiceUtil taken from the application.
 */
package uk.co.pelvafen.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;

public abstract class P1AppCompactActivity extends AppCompatActivity {

    private Toast mToast = null;
    private  PowerManager.WakeLock wl = null;
    protected ServiceUtil serviceUtil = null;
    private P1MessageBroadcastReceiver p1MessageBroadcastReceiver = null;

    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that the activity's window is created with it.
        this.setTheme(R.style.P1PageOneTheme);

        getP1Application().setThemePreference(this);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setElevation(0);

        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        // With the screen off the receiver is not handed over, so no callbacks reach onP1Recieve
        // until a later resume with the screen on.
        if (!this.isScreenOn()) {
            return;
        }
        this.registerReceiver();

    }

    public boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    public void onPause() {
        super.onPause();
        // Runs on every pause, so the application drops this activity's receiver whenever the
        // activity leaves the foreground.
        this.unRegisterReceiver();
    }


    /**
     * Called for every P1 message callback; subclasses override to react.
     */

    protected boolean onP1Recieve(Context context, Intent intent) {
        return false;
    }

    private class P1MessageBroadcastReceiver extends BroadcastReceiver {

        /**
         * Synchronized on the receiver instance, so callbacks for this activity are handled one at
         * a time. The boolean that onP1Recieve returns is ignored.
         */
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            onP1Recieve(context, intent);
        }
    }

    /**
     * The receiver is created only on the first call and reused after that. It is passed to the
     * application on every call, so it becomes the current callback receiver again after each
     * resume.
     */
    private void registerReceiver() {
            if (this.p1MessageBroadcastReceiver == null){
                this.p1MessageBroadcastReceiver = new P1MessageBroadcastReceiver();
     
	             Log.d("PageOne", this.getClass().getSimpleName() + " :: registerReceiver");
                
            }
            ((P1Application) getApplication()).setCallbackReceiver(this.p1MessageBroadcastReceiver);            
    }

    private void unRegisterReceiver() {
        // The field is set only in registerReceiver and never cleared, so after the first
        // registration every pause asks the application to remove its callback receiver.
        if (this.p1MessageBroadcastReceiver != null){
        	((P1Application) getApplication()).removeCallbackReceiver();
        }
    }



    /**
     * Taken from the application on first use and cached in the field for later calls.
     */
    protected ServiceUtil getServiceUtil(){
        if(this.serviceUtil==null){
            this.serviceUtil=getP1Application().getServiceUtil();
        }
        return this.serviceUtil;
    }

    public P1Application getP1Application() {
        return (P1Application) getApplication();
    }

    /**
     * SMALL SHORT NOTIFICATION
     *
     * @param data text to display
     */
    public void doSmallToast(String data) {
        // If a Toast is showing, cancel and reassign to avoid queue
        if (mToast != null) {
            mToast.cancel();
        }
        // Assign the string to display
        mToast = Toast.makeText(getBaseContext(), data, Toast.LENGTH_SHORT);
        // Display the Toast
        mToast.show();
    }


    /**
     * LARGE LONGER NOTIFICATION
     *
     * @param data text to display
     */
    public void doLargeToast(String data) {
        // If a Toast is showing, cancel and reassign to avoid queue
        if (mToast != null) {
            mToast.cancel();
        }
        // Assign the string to display
        mToast = Toast.makeText(getBaseContext(), data, Toast.LENGTH_LONG);
        // Display the Toast
        mToast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;
        }

        // At this point the button wasn't selected
        return false;
    }

    // WAKE LOCK

    public void enableWakeLock() {
        // Keeps the screen on through a window flag that holds only while this activity's window
        // is visible; no PowerManager wake lock is taken.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void disableWakeLock() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Only clears the keep-screen-on flag; it does not finish the activity.
     */
    public void closeMyApp() {
         this.disableWakeLock();
    }

}
