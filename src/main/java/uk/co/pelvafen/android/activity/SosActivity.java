/*
 * Runs the SOS screen. On each resume it starts a countdown, optionally with a looping alarm, and
 * the user either cancels or sends the SOS before the countdown ends. Sending calls
 * ServiceUtil.startSOS. The outcome comes back either as a START_SOS event on the EventBus or as
 * an SOS task given to the receiver held by the application, and both paths end in onSosResult,
 * which shows the result and closes the screen. The media player and the SosCountActive flag are
 * static, so every instance shares them. onPause, closeMyApp and stopAlarm each stop and release
 * the player and clear the flag.
 */
package uk.co.pelvafen.android.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.p1utils.util.AppUtils;
import uk.co.pelvafen.p1utils.util.MyCountDownListener;
import uk.co.pelvafen.p1utils.util.MyCountDownTimer;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.util.GenericConstants;

public class SosActivity extends P1AppCompactActivity
		implements MyCountDownListener, LocationListener {
    public static final String TAG = "PageOne";
    /**
     * True while the alarm sound is playing. doCountDown checks it so that repeated countdowns do
     * not start the sound again.
     */
    public static boolean SosCountActive = false;
    private static Context myContext;
    /**
     * Static, so a player created by one instance outlives that instance until a release path sets
     * this field to null.
     */
    private static MediaPlayer mediaPlayer;
    private P1MessageBroadcastReceiver p1MessageBroadcastReceiver = null;
    /**
     * Day, short month name and 24-hour time, used for the sent-time message.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");
    private MySosButtonListener mySosButtonListener = null;
    private MyCountDownTimer mCDT = null;
    private ServiceUtil serviceUtil2 = null;

    /**
     * EventBus registration made here is undone only in onDestroy, so this instance still receives
     * START_SOS events while it is paused.
     */
    public void onCreate(Bundle savedInstanceState) {
        enableWakeLock();
        Log.d("PageOne SosActivity", "onCreate");
        super.onCreate(savedInstanceState);

        setTitle("SOS Service");
        setContentView(R.layout.sos);
        // The location listener is stopped in onDestroy. onLocationChanged only logs the updates.
        getP1Application().getLocationUtil().startForeGroundLocationLListener(this, 2000);

        Button sendBtn = (Button) findViewById(R.id.sendBtn);
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);

        mySosButtonListener = new MySosButtonListener();
        sendBtn.setOnClickListener(mySosButtonListener);
        cancelBtn.setOnClickListener(mySosButtonListener);
        EventBus.getDefault().register(this);

    }

    /**
     * A non-null Status counts as success. A null result is reported as failure, with a short
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1RestEvent event) {

        if (event.getEventType() == RestEventType.START_SOS) {

            Status result = (Status) event.getObject();
            if (result != null) {
                Log.d(TAG, "Start SOS");
                onSosResult(true);
            } else {
                Log.d(TAG, "Error to start SOS");
                onSosResult(false);
                String error = "Sorry, we could not send SOS.";
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void onResume() {
        enableWakeLock();
        Log.d("PageOne SosActivity", "onResume");
        super.onResume();
        registerReceiver();
        // Each resume starts a new countdown through doCountDown.
        initiateService();

    }


    /**
     * Leaving the screen silences it. The timer is cancelled, the static player is released and
     * the application's callback receiver is removed.
     */
    public void onPause() {
        super.onPause();
        if (mCDT != null) mCDT.cancel();
        if (mediaPlayer != null) {
            SosCountActive = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unRegisterReceiver();
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getP1Application().getLocationUtil().stopForegroundLocationLListener(this);
        disableWakeLock();
    }

    /**
     * This receiver is not registered with the system. One instance is created once and handed to
     * the application on every resume.
     */
    private void registerReceiver() {
        if (p1MessageBroadcastReceiver == null) {

            p1MessageBroadcastReceiver = new P1MessageBroadcastReceiver();
            Log.d(TAG, this.getClass().getSimpleName() + " :: registerReceiver");
        }
        P1Application app = (P1Application) getApplication();
        app.setCallbackReceiver(p1MessageBroadcastReceiver);
    }

    private void unRegisterReceiver() {
        if (p1MessageBroadcastReceiver != null) {
            Log.d(TAG, this.getClass().getSimpleName() + " :: unregisterReceiver C");
            P1Application app = (P1Application) getApplication();
            app.removeCallbackReceiver();
        }
    }

    /**
     * Sound plays only when the notifyListPref setting (default "Loud") is not "Silent" and the
     * ringer is in normal mode, because silent and vibrate ringer modes force "Silent". For
     * example, "Loud" with the phone on vibrate gives a countdown with no alarm.
     */
    public void doCountDown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        String notifyType = prefs.getString("notifyListPref", "Loud");

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.i("MyApp", "Silent mode");
                notifyType = "Silent";
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp", "Vibrate mode");
                notifyType = "Silent";
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp", "Normal mode");
                break;
        }
        if (!notifyType.equalsIgnoreCase("Silent") && !SosCountActive) {

            Uri myUri = Uri.parse("android.resource://uk.co.pelvafen.android/raw/beep_beep_beep");  // initialize Uri here
            if (mediaPlayer == null)
                mediaPlayer = MediaPlayer.create(this.getApplicationContext(), myUri);

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Sets the system music stream to its maximum volume, without showing any UI, before
            // the looping alarm starts.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            Log.d(TAG, "Max Volume = " + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            SosCountActive = true;
        }

        TextView countDownTV = (TextView) findViewById(R.id.countDownTV);
        TextView countDownMessageTV = (TextView) findViewById(R.id.countDownMessageTV);
        // Any earlier countdown is stopped first, so only one timer drives the two text views.
        if (mCDT != null) mCDT.stopCountDown();
        mCDT = new MyCountDownTimer(this, 1);
        mCDT.startCountDown(countDownTV, countDownMessageTV);

    }



    public static Context getMyContext() {
        return myContext;
    }



    /**
     * Asks ServiceUtil for the account on every call. The send button does nothing when this
     * returns false.
     */
    public boolean isSOSEnabled() {
        return getServiceUtil().checkAccount().isSosEnabled();
    }

    /**
     * Fetched from the application once and then cached.
     */
    protected ServiceUtil getServiceUtil() {
        if (serviceUtil2==null){
            serviceUtil2 = ((P1Application)getApplication()).getServiceUtil();
        }
        return serviceUtil2;
    }
    /**
     * Silences and releases everything, then calls finish, which cancels the timer again and drops
     * the wake lock.
     */
    public void closeMyApp() {
        super.closeMyApp();
        if (mCDT != null) mCDT.cancel();
        if (mediaPlayer != null) {
            SosCountActive = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    /**
     * Back works the same as the cancel button.
     */
    public void onBackPressed() {
        this.closeMyApp();
    }


    public void stopAlarm() {
        if (mediaPlayer != null) {
            SosCountActive = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    /**
     * Every route out through finish releases the wake lock taken in onCreate and onResume.
     */
    public void finish() {
        if (mCDT != null) mCDT.cancel();
        disableWakeLock();
        super.finish();
    }

    private synchronized void initiateService() {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Connecting...");
        progress.setIndeterminate(true);
        progress.setCancelable(true);

        doCountDown();

    }

    /**
     * Restarts the countdown after authentication. doCountDown replaces any running timer and does
     * not restart an alarm that is already playing.
     */
    public void onUserAuthenticated() {
        ServiceUtil.setAuthenticated(true);

        doCountDown();
    }

    public void onFailedAuthentication() {
        ServiceUtil.setAuthenticated(false);
    }


    /**
     * Reaching the end of the countdown without a send counts as a cancel: the screen shows the
     * cancelled text and closes.
     */
    public void onCountDownFinished() {
        TextView countDownTV = (TextView) findViewById(R.id.countDownTV);
        TextView countDownMessageTV = (TextView) findViewById(R.id.countDownMessageTV);
        if (countDownTV != null) {
            countDownTV.setText("Cancelled!");
        }
        if (countDownMessageTV != null) {
            countDownMessageTV.setText("SOS was stopped!");
        }
        this.closeMyApp();


    }

    /**
     * The shared end point for both result paths. closeMyApp runs right after the text is set.
     */
    public void onSosResult(boolean success) {
        TextView countDownTV = (TextView) findViewById(R.id.countDownTV);
        TextView countDownMessageTV = (TextView) findViewById(R.id.countDownMessageTV);
        if (countDownTV != null) {
            countDownTV.setText(success ? "Completed!" : "Failed!");
        }
        if (countDownMessageTV != null) {
            countDownMessageTV.setText(success ? "SOS sent!" : "SOS was not sent!");
        }
        this.closeMyApp();


    }

    private class MySosButtonListener implements View.OnClickListener {
        public MySosButtonListener() {

        }

        /**
         * Send does nothing when SOS is not enabled for the account. Otherwise it silences the
         * alarm and stops the countdown before the request. This means the countdown cannot finish
         * and close the screen as cancelled while the request is out.
         */
        public void onClick(View view) {
            if (view.getId() == R.id.cancelBtn) closeMyApp();
            else if (view.getId() == R.id.sendBtn) {
                if (!isSOSEnabled()) return;
                stopAlarm();
                if (mCDT != null) mCDT.cancel();
                TextView countDownTV = (TextView) findViewById(R.id.countDownTV);
                TextView countDownMessageTV = (TextView) findViewById(R.id.countDownMessageTV);
                if (countDownTV != null) {
                    countDownTV.setText("Status: SOS Sent!");
                }
                if (countDownMessageTV != null) {
                    GregorianCalendar cal = new GregorianCalendar();
                    // The sent time is shown in the app's own time zone rather than the device
                    // default.
                    cal.setTimeZone(AppUtils.getMyTimeZone());
                    countDownMessageTV.setText("SOS Request sent on " + sdf.format(cal.getTime()));
                }
                getServiceUtil().startSOS();
            }
        }
    }

    private class P1MessageBroadcastReceiver extends BroadcastReceiver {
        public synchronized void onReceive(Context context, Intent intent) {
            // Results arrive inside a MESSAGE bundle, and intents without one are ignored. The
            // presence of a RESPONSE_ERROR key marks failure, whatever its value.
            Bundle extras = intent.getBundleExtra("MESSAGE");

            if (extras != null) {
                String task = extras.getString("TASK");

                if (task.equalsIgnoreCase(GenericConstants.FieldID.SOS.getValue())) {
                    Log.d(TAG, "onReceive SOS UPDATE!!!");
                    if (extras.containsKey("RESPONSE_ERROR")) {
                        Toast.makeText(getApplicationContext(), "SOS failed at this time", Toast.LENGTH_LONG).show();
                        SosActivity.this.onSosResult(false);
                    } else {
                        SosActivity.this.onSosResult(true);
                    }

                }

            }


        }


    }

    /**
     * Only logs each location fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged " + location.getLatitude() + "," + location.getLongitude());
    }


}
