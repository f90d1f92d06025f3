/*
 * Drives the lone worker screen, where the start, stop, update and SOS buttons call the
 * application's LoneWorkerServiceUtil. Results come back as P1RestEvent posts on EventBus or as
 * broadcasts to a receiver the application holds. Both paths end in onLoneWorkerUpdateRequired,
 * which checks whether the service's alarm is up and redraws the screen. A running service gets a
 * live countdown, and a stopped one gets the interval seek bar. The start and startSOS flags are
 * set on click and read in onComplete, carrying the pending action across the wait. The receiver
 * and countdown follow resume and pause, and the EventBus registration follows create and destroy.
 */
package uk.co.pelvafen.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.SubmitProcessButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.loneworker.LWListener;
import uk.co.pelvafen.android.activity.util.ProgressGenerator;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.util.LoneWorkerServiceUtil;
import uk.co.pelvafen.entity.message.MessageStatus;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1utils.util.MyCountDownListener;
import uk.co.pelvafen.p1utils.util.MyCountDownTimer;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;

public class LoneWorkerActivity extends P1AppCompactActivity implements MyCountDownListener, LWListener, SeekBar.OnSeekBarChangeListener, ProgressGenerator.OnCompleteListener {
    public static final String TAG = "PageOne";
    public static final int PREFERENCE_ACTIVITY = 40;
    private P1MessageBroadcastReceiver p1MessageBroadcastReceiver = null;
    private Menu menu = null;
    /**
     * True after a start click or a successful update, false after a stop or SOS click. onComplete
     * uses it to pick which button to mark finished.
     */
    private boolean start = false;
    /**
     * Set by the SOS button so that onComplete sends the SOS once the stop it triggers succeeds.
     * It is cleared when the SOS is sent or when the stop fails.
     */
    private boolean startSOS = false;
    private MyButtonListener myButtonListener = new MyButtonListener();
    /**
     * Only one countdown runs at a time; each new one stops the previous before replacing it.
     */
    private MyCountDownTimer mCDT = null;
    SubmitProcessButton stopBtn = null, startBtn = null;
    Button updateBtn = null, sosBtn = null;
    TextView updateDue = null, updateDueLbl = null, lwNextUpdateDueTV = null, seekerTag = null, serviceStatus = null;
    View statusRow = null, updateRow = null, dueRow = null, seekerRow = null;
    SeekBar seekBar = null;
    /**
     * Colours are ARGB ints, so 0xff308014 is an opaque green.
     */
    int greenText = 0xff308014, redText = 0xffb22222, blackText = 0xffffffff, defaultBackground = 0xffffff;
    /**
     * Last scheduled alarm time seen by onLoneWorkerRunning.
     */
    private long lastTScheduled = 0;
    private Intent currentIntent = null;
    private ServiceUtil serviceUtil2 = null;
    /**
     * Reports back to this activity's onComplete.
     */
    final ProgressGenerator progressGenerator = new ProgressGenerator(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentIntent = getIntent();

        setContentView(R.layout.loneworker);
        setTitle("Lone Worker");


        // In this code a process button's progress of 0 marks idle, 1 to 95 in progress and 100
        // finished.
        startBtn = (SubmitProcessButton) findViewById(R.id.lwStartBtn);
        stopBtn = (SubmitProcessButton) findViewById(R.id.lwStopBtn);
        updateBtn = (Button) findViewById(R.id.lwUpdateBtn);
        sosBtn = (Button) findViewById(R.id.lwSosBtn);
        serviceStatus = (TextView) findViewById(R.id.lwStatusTV);
        updateDueLbl = (TextView) findViewById(R.id.lwStatusLblTV);
        updateDue = (TextView) findViewById(R.id.lwNextUpdateDueTV);
        seekerTag = (TextView) findViewById(R.id.lwSeekerTagTV);

        if (myButtonListener == null) {
            myButtonListener = new MyButtonListener();
        }

        if (startBtn != null) {
            startBtn.setOnClickListener(myButtonListener);
        }

        if (stopBtn != null) {
            stopBtn.setOnClickListener(myButtonListener);
        }

        if (updateBtn != null) {
            updateBtn.setOnClickListener(myButtonListener);
        }

        if (sosBtn != null) {
            sosBtn.setOnClickListener(myButtonListener);
        }

        // Without lone worker on the account the three service buttons start disabled; onEvent and
        // initiateService check this again later.
        if (!isLWEnabled()) {
            startBtn.setEnabled(false);
            stopBtn.setEnabled(false);
            updateBtn.setEnabled(false);
        }

        dueRow = findViewById(R.id.lwDueRow);
        statusRow = findViewById(R.id.lwStatusRow);
        updateRow = findViewById(R.id.lwUpdateRow);
        seekerRow = findViewById(R.id.lwSeekerRow);
        // The bar runs from 0 to 240, shown as minutes in onProgressChanged, where the stored
        // value is rounded down to a step of 5.
        seekBar = (SeekBar) findViewById(R.id.lwSeekBar);
        seekBar.setProgress(0);
        seekBar.incrementProgressBy(5);
        seekBar.setMax(240);
        seekBar.setOnSeekBarChangeListener(this);
        // Registered for the activity's whole life, so events posted while it is paused still
        // reach it; unregistered in onDestroy.
        EventBus.getDefault().register(this);

    }

    private LoneWorkerServiceUtil getLoneWorkerServiceUtil() {
        return  ((P1Application)getApplication()).getLoneWorkerServiceUtil(); // Get From Application
    }

    public boolean isLWEnabled() {
        // A missing account counts as disabled.
        AccountDB account = getServiceUtil().checkAccount();
        if (account == null) return false;
        else return account.isLoneWorkderEnabled();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent " + this.getClass().getSimpleName());
        // A new intent for the running instance redraws the state the same way onResume does.
        initiateService();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume " + this.getClass().getSimpleName());

        // Restores the large countdown size, since the stopped state after an SOS shrinks it to
        // 20.
        updateDue.setTextSize(42f);
        initiateService();
        // The receiver is attached only while resumed and detached again in onPause.
        registerReceiver();
        P1Application appState = (P1Application) getApplication();
    }

    private void registerReceiver() {
        // The same receiver instance is reused across resumes; the application keeps it as its
        // callback receiver.
        if (p1MessageBroadcastReceiver == null) {
            p1MessageBroadcastReceiver = new P1MessageBroadcastReceiver();
            Log.d(TAG, this.getClass().getSimpleName() + " :: registerReceiver");
        }
        ((P1Application) getApplication()).setCallbackReceiver(p1MessageBroadcastReceiver);
    }

    private void unRegisterReceiver() {
        if (p1MessageBroadcastReceiver != null) {
            Log.d(TAG, this.getClass().getSimpleName() + " :: unregisterReceiver B");
            ((P1Application) getApplication()).removeCallbackReceiver();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.lw_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        // The superclass gets the item first; the options entry is only handled when it declines.
        boolean result = super.onOptionsItemSelected(item);
        if (!result) {
            if (item.getItemId() == R.id.lwMenOptions) {
                showPreferences();
                return true;
            }
        }
        return result;
    }

    public void showPreferences() {
        Intent intent = new Intent(getBaseContext(), LWPreferenceActivity.class);
        // Opened for a result under code 40, though onActivityResult only passes results on to the
        // superclass.
        startActivityForResult(intent, PREFERENCE_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected ServiceUtil getServiceUtil() {
        // Fetched from the application once and cached.
        if (serviceUtil2 == null) {
            serviceUtil2 = ((P1Application) getApplication()).getServiceUtil();
        }
        return serviceUtil2;
    }

    @Override
    public void onPause() {

        super.onPause();
        unRegisterReceiver();
        // The countdown stops while the screen is hidden. On resume, initiateService starts a
        // fresh one from the remaining time if the alarm is still up.
        if (mCDT != null) {
            mCDT.stopCountDown();
        }
    }

    /**
     * Runs on the main thread because it changes views. Every event first re-enables the three
     * buttons when lone worker is enabled, and resets their labels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1RestEvent event) {
        boolean lwEnabled = isLWEnabled();
        startBtn.setEnabled(lwEnabled);
        startBtn.setText("Start");
        stopBtn.setEnabled(lwEnabled);
        stopBtn.setText("Stop");
        updateBtn.setEnabled(lwEnabled);
        updateBtn.setText("Update");

        // A null status object means the start request failed, and a 501 status code also counts
        // as failure and resets the button to idle. Otherwise the screen is redrawn and the
        // service util is told. The button jumps to 95, and onComplete finishes it at 100 because
        // the start click set start to true.
        if (event.getEventType() == RestEventType.LW_START) {
            MessageStatus status = (MessageStatus) event.getObject();
            if (status != null) {
                if (event.getStatusCode() == 501) {
                    Toast.makeText(this, "Sorry, We couldn't update lone work properly, try again. ", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, this.getClass().getSimpleName() + "::LW UPDATE ***** ERROR");
                    startBtn.setProgress(0);
                } else {
                    Log.d(TAG, "EventBus LW START correctly.");
                    onLoneWorkerUpdateRequired();
                    getP1Application().getLoneWorkerServiceUtil().loneWorkerStarted();
                    initiateService();
                    startBtn.setProgress(95);
                    onComplete();
                }
            } else {
                Toast.makeText(this, "Sorry, We couldn't start lone work properly, try again. ", Toast.LENGTH_SHORT).show();
                startBtn.setProgress(0);
                Log.d(TAG, this.getClass().getSimpleName() + "::LW START ***** ERROR");
            }
        } else if (event.getEventType() == RestEventType.LW_CHECK) {
            // The activity restarts itself with the intent that launched it, so every view is
            // rebuilt from fresh state.
            final Intent current = getIntent();
            finish();
            startActivity(current);
        } else if (event.getEventType() == RestEventType.LW_STOP) {
            MessageStatus status = (MessageStatus) event.getObject();

            if (status != null) {
                // On failure the pending SOS is dropped so a later completion cannot send it.
                if (event.getStatusCode() == 501) {
                    Toast.makeText(this, "Sorry, We couldn't stop lone work properly, try again. ", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, this.getClass().getSimpleName() + "::LW UPDATE ***** ERROR");
                    startSOS = false;
                    stopBtn.setProgress(0);
                } else {
                    // On success onComplete finishes the stop button and, if the SOS button caused
                    // this stop, sends the SOS.
                    stopBtn.setProgress(95);
                    Log.d(TAG, "EventBus LW STOP correctly.");
                    onLoneWorkerUpdateRequired();
                    getP1Application().getLoneWorkerServiceUtil().loneWorkerStopped();
                    onComplete();
                }
            } else {
                Toast.makeText(this, "Sorry, We couldn't stop lone work properly, try again. ", Toast.LENGTH_SHORT).show();
                Log.d(TAG, this.getClass().getSimpleName() + "::LW STOP ***** ERROR");
                stopBtn.setProgress(0);
                startSOS = false;
            }

        } else if (event.getEventType() == RestEventType.LW_UPDATE) {
            MessageStatus status = (MessageStatus) event.getObject();

            if (status != null) {
                if (event.getStatusCode() == 501) {
                    Toast.makeText(this, "Sorry, We couldn't update lone work properly, try again. ", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, this.getClass().getSimpleName() + "::LW UPDATE ***** ERROR");
                    stopBtn.setProgress(0);
                } else {
                    Log.d(TAG, "EventBus LW UPDATE correctly.");
                    onLoneWorkerUpdateRequired();
                    stopBtn.setProgress(95);
                    getP1Application().getLoneWorkerServiceUtil().loneWorkerUpdated();
                    initiateService();
                    // Setting start makes onComplete take the start branch, which returns the stop
                    // button from its loading state to 0.
                    start = true;
                    onComplete();
                }
            } else {
                Toast.makeText(this, "Sorry, We couldn't update lone work properly, try again. ", Toast.LENGTH_SHORT).show();
                Log.d(TAG, this.getClass().getSimpleName() + "::LW UPDATE ***** ERROR");
                stopBtn.setProgress(0);
            }
        } else if (event.getEventType() == RestEventType.LW_LOCATION_UPDATE) {
            // location updates leave the screen unchanged
        } else if (event.getEventType() == RestEventType.REFRESH_BUTTON) {
            // Status codes 1 and 2 mark a start or a stop in progress. Each event adds 15, so a
            // button clicked to 1 shows 16, then 31, and so on.
            int eventStatus = event.getStatusCode();
            if (eventStatus == 1) {  //LW STARTING
                int progress = (startBtn.getProgress() + 15);
                startBtn.setProgress(progress);
            } else if (eventStatus == 2) { //LW STOPPING
                int progress = (stopBtn.getProgress() + 15);
                stopBtn.setProgress(progress);
            }
        }
    }

    @Override
    public void onComplete() {
        // The start flag from the last start, stop or SOS click, or a completed update, decides
        // which button is shown as finished.
        if (start) {
            startBtn.setProgress(100);
            startBtn.setEnabled(false);
            updateDue.setTextSize(42f);
            stopBtn.setProgress(0);
        } else {

            // The flag is cleared before sending, so a later completion does not send a second
            // SOS. The REFRESH_BUTTON post with code 2 advances the stop button, which is then set
            // to 100 below.
            if (startSOS) {
                startSOS = false;
                EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));
                getServiceUtil().startSOS();
            }
            stopBtn.setProgress(100);
            stopBtn.setEnabled(false);
            startBtn.setProgress(0);
        }
    }

    /**
     * Exactly one of start and stop is visible: stop while the service runs, start otherwise.
     */
    public void setServiceUI(boolean active) {
        if (active) {
            startBtn.setVisibility(View.GONE);
            stopBtn.setVisibility(View.VISIBLE);
        } else {
            startBtn.setVisibility(View.VISIBLE);
            stopBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoneWorkerRunning() {
        setServiceUI(true);
        updateBtn.setEnabled(true);
        updateRow.setVisibility(View.VISIBLE);
        seekerRow.setVisibility(View.GONE);

        View v = findViewById(R.id.roundedBorderLW);
        Drawable b = null;
        // The border and text turn red when the service reports it is finishing shortly, and green
        // otherwise.
        if (getLoneWorkerServiceUtil().isFinishingShortly()) {
            b = P1Application.getThemeDrawable(R.attr.p1BorderRed, this);
            serviceStatus.setTextColor(redText);
            updateDue.setTextColor(redText);
        } else {
            b = P1Application.getThemeDrawable(R.attr.p1BorderPrimary, this);
            serviceStatus.setTextColor(greenText);
            updateDue.setTextColor(greenText);
        }

        v.setBackground(b);

        serviceStatus.setText("Active");
        long scheduledTime = getLoneWorkerServiceUtil().getLWSchedultedTimeMilli();
        long duration = getLoneWorkerServiceUtil().getLWTimeRemaining();
        if (lastTScheduled != scheduledTime) {
            lastTScheduled = scheduledTime;
        }
        // When two seconds or less remain, the value from getUpdateDelay is added so the countdown
        // shows the coming interval rather than ending almost at once. With 1500 ms left, the
        // timer runs 1500 plus that delay.
        if (duration <= 2000) {
            duration += getLoneWorkerServiceUtil().getUpdateDelay(getApplicationContext());
        }

        if (mCDT != null) {
            mCDT.stopCountDown();
        }
        // Ticks every 1000 ms, driving the text in updateDue.
        mCDT = new MyCountDownTimer(this, duration, 1000);
        mCDT.startCountDown(updateDue);
    }

    @Override
    public void onLoneWorkerStopped() {

        if (mCDT != null) {
            mCDT.stopCountDown();
        }

        setServiceUI(false);
        startBtn.setVisibility(View.VISIBLE);
        stopBtn.setVisibility(View.GONE);
        View v = findViewById(R.id.roundedBorderLW);
        Drawable b = P1Application.getThemeDrawable(R.attr.p1BorderPrimary, this);
        v.setBackground(b);

        updateBtn.setEnabled(false);

        // The countdown is reset to zero; the SOS branch below replaces it with the time the SOS
        // was activated.
        updateDue.setText("00:00:00");
        String update = "Not Active";

        if (getLoneWorkerServiceUtil().isSOSActivated()) {
            String sosTime = getLoneWorkerServiceUtil().getLwSOSActivated();
            updateDue.setTextColor(redText);
            updateDue.setText(sosTime);
            updateDue.setTextSize(20f);
            updateRow.setVisibility(View.GONE);
            update = "SOS Sent";
        } else {
            updateRow.setVisibility(View.GONE);
            updateDue.setTextColor(redText);
        }

        // While stopped, the interval seek bar is shown so the interval can be changed.
        seekerRow.setVisibility(View.VISIBLE);
        serviceStatus.setTextColor(redText);
        serviceStatus.setText(update);
    }

    @Override
    public void onLoneWorkerUpdateRequired() {
        // Whether the alarm is up is the only test of whether the screen is drawn as running or
        // stopped.
        boolean value = getLoneWorkerServiceUtil().isAlarmUp();
        if (value) {
            onLoneWorkerRunning();
        } else {
            onLoneWorkerStopped();
        }
    }

    public void sendLoneWorkerUpdate() {
        getLoneWorkerServiceUtil().sendLoneWorkerUpdate();
    }

    @Override
    public void closeMyApp() {
        super.closeMyApp();
        this.finish();

    }

    private void initiateService() {

        if (currentIntent != null) {
            currentIntent = null;
        }
        // Button states are checked against the account each time, so a change to that setting is
        // picked up on resume or on a new intent.
        boolean lwEnabled = isLWEnabled();
        startBtn.setEnabled(lwEnabled);
        stopBtn.setEnabled(lwEnabled);
        updateBtn.setEnabled(lwEnabled);
        // The stored interval defaults to 60. Setting the bar can fire onProgressChanged, which
        // writes the value back rounded down to a multiple of 5.
        int duration = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("lwDurationPref", 60);
        seekBar.setProgress(duration);
        onLoneWorkerUpdateRequired();
    }

    /**
     * The broadcast path to the same redraw that onEvent performs. The application holds this
     * receiver between registerReceiver and unRegisterReceiver.
     */
    private class P1MessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // Nothing happens unless the broadcast carries a MESSAGE bundle. A RESPONSE_ERROR key
            // in it shows a failure toast, and anything else redraws the state. Either way all
            // three buttons are enabled and their labels reset.
            Bundle bundle = intent.getBundleExtra("MESSAGE");
            if (bundle != null) {
                if (bundle.containsKey("RESPONSE_ERROR")) {
                    Context appContext = getApplicationContext();
                    CharSequence text = "Remote LoneWorker request failed at this time";
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(appContext, text, duration);
                    toast.show();
                } else {
                    Log.d(TAG, this.getClass().getSimpleName() + "::LW START 2");
                    onLoneWorkerUpdateRequired();
                }
                startBtn.setEnabled(true);
                startBtn.setText("Start");
                stopBtn.setEnabled(true);
                stopBtn.setText("Stop");
                updateBtn.setEnabled(true);
                updateBtn.setText("Update");
            }
        }
    }

    private class MyButtonListener implements View.OnClickListener {

        public MyButtonListener() {
            super();
        }

        @Override
        public void onClick(View v) {
            // Each click sets a loading state and calls the service. The result arrives later
            // through onEvent, where the flags set here are read.
            if (v.getId() == R.id.lwStartBtn) {     //# START
                startBtn.setProgress(1);
                startBtn.setLoadingText("Service Starting, Please Wait!");
                getLoneWorkerServiceUtil().startLoneWorkerService();
                start = true;
            } else if (v.getId() == R.id.lwStopBtn) {
                stopBtn.setProgress(1);
                stopBtn.setLoadingText("Service Stopping, Please Wait!");
                getLoneWorkerServiceUtil().stopLoneWorkerService();
                start = false;
            } else if (v.getId() == R.id.lwUpdateBtn) {
                stopBtn.setProgress(1);
                sendLoneWorkerUpdate();
                updateBtn.setEnabled(false);
                stopBtn.setLoadingText("Processing Update, Please Wait!");
            } else if (v.getId() == R.id.lwSosBtn) {
                // SOS first stops the service; startSOS makes the successful stop send the SOS
                // from onComplete.
                stopBtn.setProgress(1);
                getLoneWorkerServiceUtil().stopLoneWorkerService();
                startSOS = true;
                stopBtn.setLoadingText("Sos is being sent!");
                start = false;
            }
        }
    }

    @Override
    public void onCountDownFinished() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer division rounds down to a step of 5, so 37 becomes 35, 4 becomes 0 and 240 stays
        // 240. commit writes synchronously, so initiateService reads the new value at once.
        int value = (progress / 5) * 5;
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        prefs.putInt("lwDurationPref", value);
        prefs.commit();
        seekerTag.setText("Update Interval is " + value + "min");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
