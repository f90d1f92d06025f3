/*
 * Runs the SOS screen. A send-request press shows a countdown panel and, unless the tone
 * preference is Silent, loops an alert sound. The user can send now, which starts the SOS through
 * the service util and reloads the history, or cancel. Expiry of the countdown cancels rather than
 * sends. Both exits stop and release the player, cancel the timer and bring back the send panel.
 * Received intents for SOS REST commands reload the list.
 */
package uk.co.pelvafen.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.p1utils.util.MyCountDownListener;
import uk.co.pelvafen.p1utils.util.MyCountDownTimer;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.util.GenericConstants;

public class SOSHistoryFragment extends BaseHistoryFragment implements MyCountDownListener{

	private MediaPlayer mediaPlayer = null;
	private MyCountDownTimer mCDT = null;
    boolean isRunning = false;
    int display_mode= 1;
	private Button sendSOS = null;
    private Button sendSOSNow = null;
    private Button cancelSOS = null;
	int counter = 1;

	public SOSHistoryFragment (){
		this.myIntent = null;
	}

	public SOSHistoryFragment (Intent intent){
        super();
		this.myIntent = intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("PageOne Start", "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflator = inflater;
		fragView = inflater.inflate(R.layout.sos_history_new_msg, container, false);
        // Set after the base view creation but before onPostCreateView, so the base post-create
        // step sees the SOS type.
        isNewMessage = false;
        serviceType = GenericConstants.TypeID.TID_SOS.getValue();
        display_mode = this.getP1Application().getConversationMode();
        this.onPostCreateView();
		return fragView;
	}

	@Override
	public void onPostCreateView() {
		Intent intent = this.getMyIntent();
		// The sender comes from the SENDER extra only when an intent with extras was given.
		if (intent != null){
			intent.getStringExtra("TYPE");
			toView = fragView.findViewById(R.id.sendToLayout);
			Bundle bundle = intent.getExtras();
			if (bundle != null){
				sender = bundle.getString("SENDER");
			}
			fragView.findViewById(R.id.myList);
		}
		ImageButton countDownStartStopIB = (ImageButton)fragView.findViewById(R.id.countDownStartStopIB);
		myList = (ListView) fragView.findViewById(R.id.myList);
        sendSOS = (Button)fragView.findViewById(R.id.sosSendRequestBtn);
        sendSOSNow = (Button)fragView.findViewById(R.id.sosSendNowBtn);
        cancelSOS = (Button)fragView.findViewById(R.id.sosCancelBtn);
        // When SOS is not enabled on the account, both the countdown and send panels are hidden.
        if (!this.isSOSEnabled()){
			if (countDownStartStopIB != null){
				countDownStartStopIB.setEnabled(false);
			}
			sendSOS.setEnabled(false);
			View vL = fragView.findViewById(R.id.sosCountDownLayout);
			View vV = fragView.findViewById(R.id.sosSendLayout);
			vL.setVisibility(View.GONE);
			vV.setVisibility(View.GONE);
		}

        if (sendSOS != null){
            sendSOS.setOnClickListener(myClickListener);
        }
		if (sendSOSNow != null){
			sendSOSNow.setOnClickListener(myClickListener);
		}
        if (cancelSOS != null){
            cancelSOS.setOnClickListener(myClickListener);
        }
        // The base post-create step runs last, after the buttons are wired to the shared click
        // listener.
        super.onPostCreateView();
	}

	public boolean isSOSEnabled() {
        return this.getServiceUtil().checkAccount().isSosEnabled();
	}

	public void onStartStop(){
        if (isRunning){
            isRunning = false;
        } else {
            isRunning = true;
            startSosCountDown();
        }
    }

    public void startSosCountDown(){
        isRunning = true;
    }

	/**
	 * The tone is stopped and released, and the field is nulled so later exits skip it.
	 */
	private void onSosCancel (){
		if (mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mCDT != null){
			mCDT.cancel();
		}
		this.hideCountDownPanel(true);
	}

	private void onSosSendNow (){
		if (mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mCDT != null){
			mCDT.cancel();
		}
		// This is the only place the SOS is actually started. A countdown that runs out goes
		// through onSosCancel instead.
		this.getServiceUtil().startSOS();
		//send SOS
		this.loadDataList(false);
		this.hideCountDownPanel(true);
	}

	/**
	 * true shows the send panel and hides the countdown. false does the reverse.
	 */
	private void hideCountDownPanel(boolean b){
		View vL = fragView.findViewById(R.id.sosCountDownLayout);
		View vV = fragView.findViewById(R.id.sosSendLayout);
		if (b){
			vL.setVisibility(View.GONE);
			vV.setVisibility(View.VISIBLE);
		} else {
			vL.setVisibility(View.VISIBLE);
			vV.setVisibility(View.GONE);
		}
	}

	private void onSosSend(){
		this.hideCountDownPanel(false);
		TextView myTV = (TextView)fragView.findViewById(R.id.sosSendingTV);
		// Any running countdown is stopped before a new one replaces it.
		if (mCDT != null){
			mCDT.stopCountDown();
		}

		// The preference defaults to "Loud". Any value other than "Silent" (ignoring case) plays
		// the looping tone.
		String alertTone = PreferenceManager.getDefaultSharedPreferences(this.getMyContext()).getString("notifyListPref","Loud");
		if (!alertTone.equalsIgnoreCase("Silent")){
			Uri myU = Uri.parse("android.resource://uk.co.pelvafen.android/raw/beep_beep_beep");
			mediaPlayer = MediaPlayer.create(this.getContext(), myU);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
		// Each press builds a timer with the timer's default duration and writes its progress to
		// the sending text view.
		mCDT = new MyCountDownTimer(this);
		mCDT.startCountDown(myTV);

	}
	@Override
	public void onStop() {
		if (mCDT != null){
			mCDT.cancel();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCountDownFinished() {
		this.onSosCancel();
	}
	@Override
	public boolean onP1Recieve(Context c, Intent i){
		boolean dcr = false;
		dcr = super.onP1Recieve(c, i);
		if (!dcr){
			Bundle myB = i.getBundleExtra("MESSAGE");
			if (myB != null){
				int restMethodID = myB.getInt("REST_METHOD_ID");
				if (RestProviderClient.isSosCommmand(restMethodID)){
					this.loadDataList(false);
				}
			}
		}
		return true;
	}

    @Override
	public boolean onP1Click(View v){
		boolean dcr = false;
		dcr = super.onP1Click(v);
		if (!dcr){
			if (v.getId() == R.id.sosSendRequestBtn){
				this.onSosSend();
				return true;
			} else if (v.getId() == R.id.sosSendNowBtn){
				this.onSosSendNow();
				return true;
			}
            else if (v.getId() == R.id.sosCancelBtn){
                this.onSosCancel();
                return true;
            }
		}
		return true;
	}

}
