/*
 * Receives the lone worker alarm and control broadcasts and turns them into service actions. A
 * broadcast with an action is a command: processNotifcationControl starts, stops or updates the
 * service through the application's shared LoneWorkerServiceUtil, or raises SOS. A broadcast with
 * no action is a reminder firing: showAlarmNotification reads the remaining minutes, schedules the
 * next reminder and posts an update-due notification, or raises SOS once the minutes reach zero.
 * Both paths reach application objects through the context that onReceive stores.
 */
package uk.co.pelvafen.android.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.util.LoneWorkerServiceUtil;

public class LWRepeatingAlarm extends BroadcastReceiver{

	/**
	 * Id of the notification cancelled when the reminder minutes reach zero.
	 */
	private final int LW_NOTIF_ID = 1999;

	ServiceUtil serviceUtil;

	/**
	 * Set on every onReceive; the private getters read this field, not a parameter, so it must be
	 * set before they run.
	 */
	Context context = null;
	public  LWRepeatingAlarm(){

	}
	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		String cmd = intent.getAction();

		// A null action marks a reminder alarm rather than a command.
		if( cmd != null){
			this.processNotifcationControl(context, intent, cmd);
		}
		else{
			this.showAlarmNotification(context, intent);
		}
	}



	public void processNotifcationControl(Context context, Intent intent, String cmd){


		LoneWorkerServiceUtil util;


		// Actions are matched exactly and case-sensitively; any other string is ignored.
		if( cmd.equals("STARTING")){
			this.getLoneWorkerServiceUtil().startLoneWorkerService();
		}
		else if( cmd.equals("STOPING")){
			this.getLoneWorkerServiceUtil().stopLoneWorkerService();
		}
		else if( cmd.equals("UPDATE")){
			this.getLoneWorkerServiceUtil().sendLoneWorkerUpdate();
		}
		else if( cmd.equals("SOS")){
			// Records SOS state on a new util and resets the reminder count to 0, then stops the
			// shared service and starts SOS.
			util = new LoneWorkerServiceUtil(context);
			util.updateLoneWorkerServiceStatus("SOS_ACTIVATED");
			util.setLwSOSActivated("SOS Sent");
			util.setLwNotification(0);

			this.getLoneWorkerServiceUtil().stopLoneWorkerService(true);
			this.getServiceUtil().startSOS();
		}
		else if( cmd.equals("NTF_TIMER")){

			util = new LoneWorkerServiceUtil(context);

			Log.d("PageOne NTF TIMER" , "NTF FIRED!" );

			long schedTime = util.getLWSchedultedTimeMilli();

			long startTime = util.getLWStartTime();

			// -1 means no start time recorded yet
			if(startTime == -1)
				startTime = System.currentTimeMillis();

			// Shown only if the scheduled time is after the start, e.g. 900000 - 300000 = 600000 >
			// 0; with no start time, now is used, so only a future schedule shows it.
			boolean showNtf = (schedTime - startTime) > 0;

			if(showNtf)
				util.updateNotification("NTF_TIMER");


		}

	}

	public void showAlarmNotification(Context context, Intent intent){

		int showTimeInMins = 0;

		try{

			Log.d("PageOne", "1. showAlarmNotification");

			LoneWorkerServiceUtil util = new LoneWorkerServiceUtil(context);

			this.getServiceIntent(context);



			int receivedNotEveryMins = ((P1Application)context.getApplicationContext()).getLoneWorkerReminders();

			showTimeInMins = util.getLwNotification();


			String fullMessage = null;
			CharSequence tickerMessage = null;

			// Zero remaining minutes sends control to the else branch, which raises SOS.
			if( showTimeInMins != 0){

				fullMessage = "LoneWorker Service, Update Required in";
				fullMessage += " "  + showTimeInMins + " minutes";

				tickerMessage = "Update Required in" + " "  + showTimeInMins + " minutes";

				Log.d("PageOne", "Default Notification " + new Date().toGMTString());

				// A reminder setting of 1 always uses (5, 0); otherwise each pair adds up to the
				// current minutes, e.g. 10 gives (3, 7) and 2 gives (2, 0), and values other than
				// 10, 7, 5 and 2 schedule nothing but still update status below.
				if(receivedNotEveryMins == 1){
					util.setAlarmService(5, 0);
				}
				else{

					if( showTimeInMins == 10){
						util.setAlarmService(3, 7);
					}
					else if ( showTimeInMins == 7){
						util.setAlarmService(2, 5);
					}
					else if( showTimeInMins == 5){
						util.setAlarmService(3, 2);
					}
					else if( showTimeInMins == 2){
						util.setAlarmService(2, 0);
					}
				}

				util.updateLoneWorkerServiceStatus("WARNING");
				util.setLWUpdateDue(showTimeInMins);
				util.updateNotification("UPDATE_DUE");
			}
			else{
				// Unlike the SOS command, this path also cancels the notification and calls
				// setSosActivated(1).
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(LW_NOTIF_ID);

				util.updateLoneWorkerServiceStatus("SOS_ACTIVATED");
				util.setLwSOSActivated("SOS Sent");
				util.setLwNotification(0);
				util.setSosActivated(1);
				this.getLoneWorkerServiceUtil().stopLoneWorkerService(true);
				this.getServiceUtil().startSOS();

				return;
			}

		}
		catch(Exception x){
			// Failures are logged and dropped so the broadcast still ends normally.
			Log.e("PageOne Provider", "SHIT EXCEPTION", x);
		}
	}

	private LoneWorkerServiceUtil getLoneWorkerServiceUtil(){
		P1Application app = (P1Application)this.context.getApplicationContext();
		return app.getLoneWorkerServiceUtil();
	}
	/**
	 * Fetched from the application on first use and kept for this receiver instance.
	 */
	protected ServiceUtil getServiceUtil(){
		if( this.serviceUtil == null){
			P1Application app = (P1Application)this.context.getApplicationContext();
			this.serviceUtil = app.getServiceUtil();
		}
		return this.serviceUtil;
	}
	/**
	 * Builds a responder intent tagged with a timestamp UNIQUE-ID; returns null if building it
	 * throws.
	 */
	public Intent getServiceIntent(Context context){

		try{
			Intent intent = new Intent(context, ResponderActivity.class);
			intent.putExtra("TYPE", "LW_UPDATE_REQUEST");
			intent.putExtra("UNIQUE-ID", System.currentTimeMillis());
			intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			return intent;
		}
		catch(Exception ex){
			Toast.makeText(context, "Exception" + ex.getMessage(), Toast.LENGTH_LONG).show();
			Log.e("PageOne Provider", "SHIT EXCEPTION", ex);
			return null;
		}
	}

}
