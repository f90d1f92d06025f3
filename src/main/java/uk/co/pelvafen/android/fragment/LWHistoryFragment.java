/*
 * Drives the lone-worker screen: after inflation it wires the start/stop and update buttons, then
 * keeps their enabled state, icon, due text and border colour in step with whether the lone-worker
 * alarm is up. Three paths trigger that refresh: resume calls checkLoneWorkerControls, received
 * intents whose REST method is a lone-worker command reload the list and recheck, and bus events
 * for start, stop and update do the same while informing the service util.
 * onLoneWorkerUpdateRequired chooses the running or stopped display from isAlarmUp. The running
 * path rebuilds the countdown from the remaining time. "Processing.." in the due text marks a
 * pending action, and while it shows, onP1Recieve leaves the buttons disabled.
 */
package uk.co.pelvafen.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.loneworker.LWListener;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.util.LoneWorkerServiceUtil;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1utils.util.MyCountDownListener;
import uk.co.pelvafen.p1utils.util.MyCountDownTimer;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.util.GenericConstants;

public class LWHistoryFragment extends BaseHistoryFragment implements MyCountDownListener, LWListener{

    /**
     * Countdown for the next update. Each running refresh stops it and replaces it, and it is
     * cancelled on stop and on destroy.
     */
    private MyCountDownTimer mCDT = null;

    TextView updateDue = null;
    ImageButton startStopBtn = null;
    Drawable dbStart= null;
    private boolean start = false;
    Drawable dbStop = null;
    ImageButton updateBtn = null;
    /**
     * Last result of isActiveSession. It starts as true, and the LW_STOP handler reads it after
     * checkLoneWorkerControls may have refreshed it.
     */
    boolean isActive = true;

    /**
     * With no intent, onPostCreateView skips the sender and recipient setup.
     */
    public LWHistoryFragment (){
        this.myIntent = null;
    }
    public LWHistoryFragment (Intent intent){
        this.myIntent = intent;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isNewMessage = false;
        // Marks the history as lone-worker update traffic rather than a new message. The base
        // class reads these inherited fields.
        this.serviceType=GenericConstants.TypeID.TID_LW_UPDATE.getValue();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.w("PageOne Start", "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflator = inflater;
        // The view from the base call is replaced by this layout. onPostCreateView runs before
        // returning, so all its lookups find views in this layout.
        fragView = inflater.inflate(R.layout.lw_history_new_msg, container, false);
        onPostCreateView();
        return fragView;
    }

    @Override
    public void onPostCreateView() {
        Intent intent = this.getMyIntent();
        // Sender and dispositive are fixed to lone-worker values only when an intent was given.
        // The TYPE extra is read but discarded.
        if (intent != null){
            intent.getStringExtra("TYPE");
            toView = this.getFragView().findViewById(R.id.sendToLayout);
            sender = "LoneWorker";
            dispositive = "LONEWORKER";
        }
        updateDue = (TextView)this.getFragView().findViewById(R.id.lwNextUpdateDueTV);
        startStopBtn = (ImageButton)this.getFragView().findViewById(R.id.countDownStartStopIB);
        // The start/stop button shows the play icon while stopped and the stop icon while running.
        dbStart = this.getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp);
        dbStop = this.getResources().getDrawable(R.drawable.stop_w);
        updateBtn = (ImageButton)this.getFragView().findViewById(R.id.lwUpdateBtn);
        if (startStopBtn != null){
            startStopBtn.setOnClickListener(myClickListener);
        }
        if (updateBtn != null){
            updateBtn.setOnClickListener(myClickListener);
        }
        // Runs after the fields above are set, so the base class sees them, and before the
        // check below, which needs the send button the base class looks up.
        super.onPostCreateView();
        // Without lone worker on the account, the controls stay disabled for good, because
        // checkLoneWorkerControls returns early in that case.
        if (!isLWEnabled()){
            startStopBtn.setEnabled(false);
            send.setEnabled(false);
            updateBtn.setEnabled(false);
            toView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onP1Resume(){
        super.onP1Resume();
        // A resume refreshes the controls from the current session and alarm state.
        this.checkLoneWorkerControls();
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    private LoneWorkerServiceUtil getLoneWorkerServiceUtil(){
        return this.getP1Application().getLoneWorkerServiceUtil();
    }

    public void checkLoneWorkerControls(){ //called on a resume
        if (!this.isLWEnabled()){
            return;
        }
        if (!this.isActiveSession() ){
            this.initFinishedLWUI();
            //disable the buttons ect.
        } else {
            this.onLoneWorkerUpdateRequired();
        }
    }

    private boolean isActiveSession() {
        // Only in conversation mode 2 is the session looked up in the database by sender and txID.
        // Every other mode counts as active.
        if (this.getConversationMode() == 2){
            String stationa = this.getSender();
            isActive = DbProviderClientSyn.getInstance().isLoneWorkerActive(stationa,txID);
        } else {
            isActive = true;
        }
        return isActive;
    }

    /**
     * A finished session hides the recipient and footer areas and disables send, start/stop,
     * update and reply.
     */
    private void initFinishedLWUI() {
        this.getFragView().findViewById(R.id.sendToLayout).setVisibility(View.GONE);
        this.getFragView().findViewById(R.id.footerLayout).setVisibility(View.GONE);
        send.setEnabled(false);
        startStopBtn.setEnabled(false);
        updateBtn.setEnabled(false);
        toView.setVisibility(View.GONE);
        reply.setEnabled(false);
    }

    public boolean isLWEnabled() {
        return this.getServiceUtil().checkAccount().isLoneWorkderEnabled();
    }
    @Override
    public boolean onP1Click(View v){
        boolean dcr = false;
        dcr = super.onP1Click(v);
        if (!dcr){
            if (v.getId() == R.id.countDownStartStopIB){
                Log.d("PageOne", "START/STOP BUTTON PRESSED");
                this.onStartStop();
                return true;
            } else if (v.getId() == R.id.lwUpdateBtn){
                this.sendLoneWorkerUpdate();
                return true;
            }
        }
        return false;
    }

    public void onStartStop(){
        // Presses are ignored while the button is disabled. This covers lone worker being off and
        // a finished session.
        if (!startStopBtn.isEnabled()){
            return;
        }
        if (mCDT != null){
            mCDT.stopCountDown();
        }
        updateDue.setText("Processing..");
        updateBtn.setEnabled(false);
        // Stopping updates the display at once. Starting only shows "Processing..", and the
        // running display waits for the LW_START event or a broadcast to refresh it.
        if (this.getLoneWorkerServiceUtil().isAlarmUp()){
            this.getLoneWorkerServiceUtil().stopLoneWorkerService();
            updateDue.setText("Stopped");
            updateDue.setTextColor(Color.WHITE);
            startStopBtn.setImageDrawable(dbStart);
        } else {
            this.getLoneWorkerServiceUtil().startLoneWorkerService();
        }
    }

    /**
     * Clears the countdown and blocks the update button. The next running refresh turns the button
     * back on.
     */
    public void sendLoneWorkerUpdate (){
        if (mCDT != null){
            mCDT.stopCountDown();
        }
        updateDue.setText("Processing..");
        updateBtn.setEnabled(false);
        this.getLoneWorkerServiceUtil().sendLoneWorkerUpdate();
    }

    @Override
    public void onLoneWorkerRunning() {
        long timeLeft = this.getServiceUtil().getLWTimeRemaining();
        if (mCDT != null){
            mCDT.stopCountDown();
        }
        // If 2000 ms or less remain, the update delay is added so the countdown spans the coming
        // period. For example, 1500 ms left becomes 1500 plus the delay.
        if (timeLeft <= 2000){
            timeLeft = timeLeft+ LoneWorkerServiceUtil.getUpdateDelay(this.getMyContext());
        }
        mCDT = new MyCountDownTimer(this, timeLeft, 1000);
        // A countdown of 3000 ms or less is created but never started.
        if (timeLeft > 3000){
            mCDT.startCountDown(updateDue);
        }
        // Overwrites "Processing..", which lets onP1Recieve re-enable the buttons again.
        updateDue.setText("-");
        // The border turns red when the session is finishing shortly and uses the primary colour
        // otherwise.
        if (this.getLoneWorkerServiceUtil().isFinishingShortly()){
            this.getFragView().findViewById(R.id.roundedLayout).setBackground (P1Application.getThemeDrawable(R.attr.p1BorderRed,this.getActivity()));
        } else {
            this.getFragView().findViewById(R.id.roundedLayout).setBackground (P1Application.getThemeDrawable(R.attr.p1BorderPrimary,this.getActivity()));
        }
        startStopBtn.setImageDrawable(dbStop);
        startStopBtn.setEnabled(true);
        updateBtn.setEnabled(true);
        startStopBtn.setOnClickListener(myClickListener);
    }

    @Override
    public void onLoneWorkerStopped(){
        // Shows the stopped state. Start/stop is left as it is so a new session can begin, while
        // update is blocked.
        if (mCDT != null){
            mCDT.cancel();
        }
        updateDue.setText("Stopped");
        updateDue.setTextColor(Color.WHITE);
        startStopBtn.setImageDrawable(dbStart);
        updateBtn.setEnabled(false);
    }
    @Override
    public void onLoneWorkerUpdateRequired() {
        // The alarm state alone decides which display is used.
        if (this.getLoneWorkerServiceUtil().isAlarmUp()){
            this.onLoneWorkerRunning();
        } else {
            this.onLoneWorkerStopped();
        }
    }
    @Override
    public void onDestroy() {
        // The timer is cancelled before the base teardown so it does not keep running past the
        // fragment.
        if (mCDT != null){
            mCDT.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onP1Recieve(Context c, Intent i){
        boolean dcr = false;
        // Only MESSAGE bundles the base class left unhandled whose REST method is a lone-worker
        // command trigger a reload and recheck.
        dcr = super.onP1Recieve(c, i);
        if (!dcr){
            Bundle myB = i.getBundleExtra("MESSAGE");
            if (myB != null){
                int restMethodID = myB.getInt("REST_METHOD_ID");
                if (RestProviderClient.isLoneWorkerCommmand(restMethodID)){
                    this.loadDataList(false);
                    this.checkLoneWorkerControls();
                }
            }
        }
        // Buttons are re-enabled for any received intent while lone worker is enabled, the session
        // is active and no start or update is processing. The method always reports the intent as handled.
        if (isLWEnabled() && isActiveSession()
                && !"Processing..".contentEquals(updateDue.getText())){
            startStopBtn.setEnabled(true);
            updateBtn.setEnabled(true);
        }
        return true;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1RestEvent event){
        // Each event type refreshes the display, informs the service util, reloads the history and
        // rechecks the controls. Other event types are ignored.
        if (event.getEventType() == RestEventType.LW_START){
            this.onLoneWorkerUpdateRequired();
            this.getP1Application().getLoneWorkerServiceUtil().loneWorkerStarted();
            this.loadDataList(false);
            this.checkLoneWorkerControls();
            Log.d("PageOne", "LWHistoryFragment EventBus LW START correctly.");
        } else   if (event.getEventType() == RestEventType.LW_STOP){
            this.loadDataList(false);
            this.checkLoneWorkerControls();
            this.getP1Application().getLoneWorkerServiceUtil().loneWorkerStopped();
            // After a stop, start/stop stays usable for an active session so a new one can begin,
            // while updates are blocked.
            if (this.isLWEnabled() && isActive){
                startStopBtn.setEnabled(true);
            }
            updateBtn.setEnabled(false);
            Log.d("PageOne", "LWHistoryFragment EventBus LW STOP correctly.");
        } else if (event.getEventType() == RestEventType.LW_UPDATE){
            this.onLoneWorkerUpdateRequired();
            this.getP1Application().getLoneWorkerServiceUtil().loneWorkerUpdated();
            this.loadDataList(false);
            this.checkLoneWorkerControls();
            Log.d("PageOne", "LWHistoryFragment EventBus LW UPDATE correctly.");
        }
    }

    /**
     * The countdown's end has no effect here. The next event or broadcast refreshes the display.
     */
    @Override
    public void onCountDownFinished() {
    }
}
