/*
 * Drives a home-screen widget that starts, stops and updates the lone worker service and shows its
 * state. onUpdate wires four views to broadcasts sent back to this provider. onReceive handles
 * deletions and drops everything else when the account lacks lone worker. It runs the start/stop
 * toggle under an application-wide command-active flag and maps incoming status broadcasts to view
 * methods that redraw the due-time text, its colour and the start/stop icon. The static
 * AllowUpdate flag, set by those view methods, gates the update button, and the stored context
 * must be set before any view method runs.
 */
package uk.co.pelvafen.android.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.activity.loneworker.LWListener;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.util.LoneWorkerServiceUtil;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.util.GenericConstants;

public class LoneWorkerWidget extends AppWidgetProvider implements LWListener {

	/**
	 * Request code shared by all four click PendingIntents; they stay distinct because each intent
	 * has its own action, while FLAG_UPDATE_CURRENT only refreshes the extras of a matching one.
	 */
	private final int LW_WIDGET_ID = 1998;
	/**
	 * Set by onUpdate and onReceive; the view methods and getters read it, so one of those must
	 * have run on this instance first.
	 */
	private Context context = null;

	public static final String ACTION_WIDGET_CLICKED 	= "ActionClicked";
	public static final String ACTION_WIDGET_START 		= "ActionStart";
	public static final String ACTION_WIDGET_STOP 		= "ActionStop";
	/**
	 * Has the same value as ACTION_WIDGET_START, so a reset broadcast runs the start branch.
	 */
	public static final String ACTION_WIDGET_RESET 		= "ActionStart";
	public static final String ACTION_WIDGET_EVENT 		= "ActionEvent";
	public static String ACTION_WIDGET_FAILED 			= "ActionFailed";

	public static final String ACTION_WIDGET_STARTSTOP 		= "ActionStartStop";

	public static final String ACTION_WIDGET_UPDATE_CLICKED = "ActionUpdateClicked";
	public static final String ACTION_WIDGET_ICON = "ActionIcon";

	/**
	 * Static, so shared across provider instances; while false, update-button clicks are ignored.
	 * Stopping and non-update command failures clear it; running, warning, overdue, update failure
	 * and onUpdate set it.
	 */
	private static boolean AllowUpdate = true;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		this.context = context;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lone_worker);

		// With no widget ids nothing is wired or pushed.
		if (appWidgetIds.length > 0) {


			// Each control's click comes back to this provider as a broadcast with its own action,
			// handled in onReceive.
			Intent startStopIntent = new Intent(context, LoneWorkerWidget.class);
	        startStopIntent.setAction(ACTION_WIDGET_STARTSTOP);
	        startStopIntent.putExtra("msg", "Message for Button 1");
	        PendingIntent startStopPendingIntent= PendingIntent.getBroadcast(context, LW_WIDGET_ID, startStopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.countDownStartStopIB, startStopPendingIntent);


			//Action Clicked Control
	        Intent onClickIntent = new Intent(context, LoneWorkerWidget.class);
			onClickIntent.setAction(ACTION_WIDGET_CLICKED);
	        onClickIntent.putExtra("msg", "Message for Button 1");
	        PendingIntent onClickpendingIntent1= PendingIntent.getBroadcast(context, LW_WIDGET_ID, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.lwNextUpdateDueTV, onClickpendingIntent1);


	        //Update button control
	        Intent onClickPending2Intent = new Intent(context, LoneWorkerWidget.class);
	        onClickPending2Intent.setAction(ACTION_WIDGET_UPDATE_CLICKED);
	        onClickPending2Intent.putExtra("msg", "Message for Button 1");
	        PendingIntent onClickpendingIntent = PendingIntent.getBroadcast(context, LW_WIDGET_ID, onClickPending2Intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.lwUpdateBtn, onClickpendingIntent);

	        Intent onClickButtonIntent = new Intent(context, LoneWorkerWidget.class);
	        onClickButtonIntent.setAction(ACTION_WIDGET_ICON);
	        onClickButtonIntent.putExtra("msg", "Message for Button 1");
	        PendingIntent onClickButtonPendingIntent = PendingIntent.getBroadcast(context, LW_WIDGET_ID, onClickButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.icon, onClickButtonPendingIntent);

	        LoneWorkerServiceUtil util = this.getLoneWorkerServiceUtil();
	        util.isAlarmUp();
	        // A full refresh re-enables the update button.
	        LoneWorkerWidget.AllowUpdate = true;
	        // The same views, with all four click handlers, go to every id passed in.
	        appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
    }
	private LoneWorkerServiceUtil getLoneWorkerServiceUtil(){
		P1Application app = (P1Application)this.context.getApplicationContext();
		return app.getLoneWorkerServiceUtil();
	}
	/**
	 * Both flag methods use a static flag on P1Application, so one pending start/stop blocks
	 * toggles from any widget instance.
	 */
	public void setWidgetCmdActive(boolean bActive){
		P1Application app = (P1Application)this.context.getApplicationContext();
		P1Application.setWidgetCmdActive(bActive);
	}
	public boolean isWidgetCmdActive(){
		P1Application app = (P1Application)this.context.getApplicationContext();
		return P1Application.isWidgetCmdActive();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String strCMD = intent.getAction();
		Log.d("PageOne LWidget", "CMD=" + strCMD);

		 final String action = intent.getAction();
	        // Deletion is forwarded to onDeleted with the single id from the extra; it skips the
	        // enabled check and super.onReceive.
	        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
	            final int appWidgetId = intent.getExtras().getInt(
	                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
	                this.onDeleted(context, new int[] { appWidgetId });
	            }
	        }
	        else{

	        	// With lone worker disabled or no account, every other broadcast, system widget
	        	// updates included, is dropped before super.onReceive can dispatch it.
	        	if (!this.isLWEnabled(context)) {
	    			return;
	    		}

	    		this.context = context;

	    		// The toggle is refused with a toast while a previous command is active; otherwise
	    		// it marks a command active, shows "Updating..", then stops the service if its
	    		// alarm is up or starts it if not.
	    		if( intent.getAction().equals(ACTION_WIDGET_STARTSTOP) ){

	    			if( this.isWidgetCmdActive() ){
	    				Toast.makeText(this.context, "Widget request blocked, existing cmd running!", Toast.LENGTH_LONG).show();
	    				return;
	    			}
	    			this.setWidgetCmdActive(true);
	    			this.onLoneWorkerCmdDispatched();

	    			if( this.getLoneWorkerServiceUtil().isAlarmUp() ){
	    				this.getLoneWorkerServiceUtil().stopLoneWorkerService();
	    				this.getLoneWorkerServiceUtil().loneWorkerStopped();
	    			}else{
	    				this.getLoneWorkerServiceUtil().startLoneWorkerService();
	    				this.getLoneWorkerServiceUtil().loneWorkerStarted();
	    			}
	    		}
	    		else{
	    			// Any other action, system widget broadcasts included, ends the active command
	    			// so the next toggle is accepted.
	    			this.setWidgetCmdActive(false);

	    			if (intent.getAction().equals(ACTION_WIDGET_START) ){
	    				this.onLoneWorkerRunning();
	    			}else if (intent.getAction().equals(ACTION_WIDGET_START)) {
	    				this.onLoneWorkerRunning();
	    			}
	    			else if (intent.getAction().equals(ACTION_WIDGET_FAILED)) {
	    				this.onLoneWorkerCommandFailed(intent);
	    			}
	    			else if (intent.getAction().equals(ACTION_WIDGET_STOP)) {
	    				this.onLoneWorkerStopped();
	    			}
	    			else if (intent.getAction().equals(ACTION_WIDGET_EVENT)) {
	    				this.onLoneWorkerStatusUpdate(intent);
	    			}
	    			else if (intent.getAction().equals(ACTION_WIDGET_CLICKED)) {
	    				// Tapping the due-time text opens the lone worker view and reports the
	    				// update to the util.
	    				this.fireLoneWorkerViewIntent(context);
	    				this.getLoneWorkerServiceUtil().loneWorkerUpdated();
	    			}
	    			else if (intent.getAction().equals(ACTION_WIDGET_UPDATE_CLICKED)) {

	    				// The update button only sends while AllowUpdate is true.
	    				if( LoneWorkerWidget.AllowUpdate)
	    					this.sendLoneWorkerUpdate();
	    			}
	    			else if (intent.getAction().equals(ACTION_WIDGET_ICON)) {
	    				this.context = context;
	    				this.fireResponderIntent(context);
	    			}
	    			else{
	    				// Unmatched actions only query the alarm state here; standard widget
	    				// actions are then dispatched by super.onReceive below.
	    				LoneWorkerServiceUtil util = this.getLoneWorkerServiceUtil();
	    				util.isAlarmUp();

	    			}
	    		}

	    		// Passes standard widget broadcasts such as updates on to the AppWidgetProvider
	    		// callbacks; custom actions have already been handled above.
	    		super.onReceive(context, intent);
	        }
	}

	/**
	 * Starts the responder activity with the stored context rather than the parameter, after
	 * registering the intent with ServiceUtil; failures are logged and dropped.
	 */
	public void fireResponderIntent(Context context){
		try {

			Intent respIntent = this.getSosIntent(this.context, ResponderActivity.class);
			ServiceUtil.setActiveCommandIntent(respIntent);
			this.context.startActivity(respIntent);
		}
		catch(Exception x){
			Log.e("PageOne Provider", "SHIT EXCEPTION", x);
		}
	}
	/**
	 * NEW_TASK is needed because the start comes from a non-activity context; SINGLE_TOP with
	 * CLEAR_TOP brings an existing instance forward. TYPE is empty and UNIQUE-ID is the current
	 * time.
	 */
	private Intent getSosIntent(Context context, Class intentClass){
		long unqiueid = System.currentTimeMillis();
		Intent intent = new Intent(context, intentClass);
		intent.setAction("android.intent.action.MAIN");
		intent.putExtra("TYPE", "");
		intent.putExtra("UNIQUE-ID", unqiueid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}
	@Override
	public void onDisabled(Context context) {
		 super.onDisabled(context);
	}

	/**
	 * Delegates to the application's shared util.
	 */
	public void sendLoneWorkerUpdate(){
		this.getLoneWorkerServiceUtil().sendLoneWorkerUpdate();
	}

	/**
	 * Same flow as fireResponderIntent, but with the LW-VIEW intent.
	 */
	public void fireLoneWorkerViewIntent(Context context){
		try {

			Intent paIntent = this.getLWViewIntent(this.context, ResponderActivity.class);
			ServiceUtil.setActiveCommandIntent(paIntent);
			this.context.startActivity(paIntent);
		}
		catch(Exception x){
			Log.e("PageOne Provider", "SHIT EXCEPTION", x);
		}
	}

	/**
	 * No account means disabled; otherwise the account's own flag decides.
	 */
	public boolean isLWEnabled(Context context){

		AccountDB accountDB =  this.getServiceUtil(context).checkAccount();
		if(accountDB == null )
			return false;
		return accountDB.isLoneWorkderEnabled();
	}
	protected ServiceUtil getServiceUtil(Context ctx){
		P1Application app = (P1Application)ctx.getApplicationContext();
		return app.getServiceUtil();
	}

	/**
	 * Marks the intent as a lone worker view through both its action and its TYPE extra; the flags
	 * match getSosIntent.
	 */
	private Intent getLWViewIntent(Context context, Class intentClass){
		long unqiueid = System.currentTimeMillis();
		Intent intent = new Intent(context, intentClass);
		intent.setAction("LW-VIEW");
		intent.putExtra("TYPE", "LW-VIEW");
		intent.putExtra("UNIQUE-ID", unqiueid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	/**
	 * Each view method builds fresh RemoteViews holding only its own changes and pushes them to
	 * every instance of this provider through its ComponentName.
	 */
	public void onLoneWorkerCmdDispatched(){

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lone_worker);
		views.setTextViewText(R.id.lwNextUpdateDueTV, "Updating..");
		views.setInt(R.id.lwNextUpdateDueTV,  "setTextColor", Color.WHITE);
		ComponentName comp = new ComponentName(context, LoneWorkerWidget.class);
		AppWidgetManager.getInstance(context).updateAppWidget(comp, views);
	}

	/**
	 * Shows the scheduled due time after "Due At:", the stop icon and white text, and re-enables
	 * the update button.
	 */
	@Override
	public void onLoneWorkerRunning(){

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lone_worker);
		String updDueAt = this.getLoneWorkerServiceUtil().getLWSchedultedTimeAsString();

		views.setTextViewText(R.id.lwNextUpdateDueTV, "Due At:" + updDueAt);

		views.setInt(R.id.countDownStartStopIB, "setImageResource", R.drawable.stop_w);
		LoneWorkerWidget.AllowUpdate = true;
		views.setInt(R.id.lwNextUpdateDueTV,  "setTextColor", Color.WHITE);

		ComponentName comp = new ComponentName(context, LoneWorkerWidget.class);
		AppWidgetManager.getInstance(context).updateAppWidget(comp, views);

	}

	/**
	 * Shows the play icon and disables the update button until a running or status broadcast sets
	 * it again.
	 */
	@Override
	public void onLoneWorkerStopped(){

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lone_worker);
		views.setTextViewText(R.id.lwNextUpdateDueTV, "Service Stopped");
		views.setInt(R.id.countDownStartStopIB, "setImageResource", R.drawable.ic_play_arrow_white_24dp);
		LoneWorkerWidget.AllowUpdate = false;
		views.setInt(R.id.lwNextUpdateDueTV,  "setTextColor", Color.WHITE);
		ComponentName comp = new ComponentName(context, LoneWorkerWidget.class);
		AppWidgetManager.getInstance(context).updateAppWidget(comp, views);

	}

	/**
	 * Red "Update Required" text, with updates allowed.
	 */
	@Override
	public void onLoneWorkerUpdateRequired(){

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lone_worker);
		views.setTextViewText(R.id.lwNextUpdateDueTV, "Update Required");
		LoneWorkerWidget.AllowUpdate = true;
		views.setInt(R.id.lwNextUpdateDueTV,  "setTextColor", Color.RED);
		ComponentName comp = new ComponentName(context, LoneWorkerWidget.class);
		AppWidgetManager.getInstance(context).updateAppWidget(comp, views);
	}

	/**
	 * Turns the text red and allows updates, but sets no text.
	 */
	public void onLoneWorkerWarning(){

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lone_worker);
		LoneWorkerWidget.AllowUpdate = true;
		views.setInt(R.id.lwNextUpdateDueTV,  "setTextColor", Color.RED);

		ComponentName comp = new ComponentName(context, LoneWorkerWidget.class);
		AppWidgetManager.getInstance(context).updateAppWidget(comp, views);

	}

	/**
	 * The MESSAGE_ID extra is parsed as an int and stays 0 if missing or unparseable. A failed
	 * lone worker update (id equal to TID_LW_UPDATE) shows "Update Failed" and keeps updates
	 * allowed; any other id shows red "Request Failed" and the play icon, and disables updates.
	 */
	private void onLoneWorkerCommandFailed(Intent pIntent){
		String ActionIntentId = null;
		int nActionIntentId = 0;

		if( pIntent != null){
			Bundle prms = pIntent.getExtras();
			if(prms != null){
				ActionIntentId = (String)prms.get("MESSAGE_ID");
			}
			if( ActionIntentId != null){

				try{
					nActionIntentId = Integer.parseInt(ActionIntentId);
				}
				catch(Exception ex){
					Log.e("PageOne" , "Widget Error " + ex.getMessage());
				}
			}
		}

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lone_worker);
		LoneWorkerWidget.AllowUpdate = true;

		views.setTextViewText(R.id.lwNextUpdateDueTV, "Update Failed");

		if( nActionIntentId != GenericConstants.TypeID.TID_LW_UPDATE.getValue() ){
			views.setTextViewText(R.id.lwNextUpdateDueTV, "Request Failed");
			views.setInt(R.id.lwNextUpdateDueTV,  "setTextColor", Color.RED);

			views.setInt(R.id.countDownStartStopIB, "setImageResource", R.drawable.ic_play_arrow_white_24dp);
			LoneWorkerWidget.AllowUpdate = false;
		}

		ComponentName comp = new ComponentName(context, LoneWorkerWidget.class);
		AppWidgetManager.getInstance(context).updateAppWidget(comp, views);
	}
	/**
	 * Status comes from MESSAGE_ID, defaulting to RESET when absent, and is matched ignoring case.
	 * OVERDUE and WARNING reuse the handlers above. SOS_ACTIVATED shows "SOS ACTIVATED" with the
	 * stop icon. Any other value, RESET included, shows the scheduled time string with the stop
	 * icon.
	 */
	private void onLoneWorkerStatusUpdate(Intent pIntent){
		String lwStatus = "RESET";

		if( pIntent != null){
			Bundle prms = pIntent.getExtras();
			if(prms != null){
				lwStatus = (String)prms.get("MESSAGE_ID");
				if(lwStatus == null)
					lwStatus = "RESET";
			}
		}

		if(lwStatus.equalsIgnoreCase("OVERDUE")){
			this.onLoneWorkerUpdateRequired();
		}
		else if(lwStatus.equalsIgnoreCase("WARNING")){
			this.onLoneWorkerWarning();
		}
		else if(lwStatus.equalsIgnoreCase("SOS_ACTIVATED")){
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lone_worker);


			this.getLoneWorkerServiceUtil().getLWSchedultedTimeAsString();

			views.setTextViewText(R.id.lwNextUpdateDueTV, "SOS ACTIVATED");
			views.setInt(R.id.countDownStartStopIB, "setImageResource", R.drawable.stop_w);
			ComponentName comp = new ComponentName(context, LoneWorkerWidget.class);
			AppWidgetManager.getInstance(context).updateAppWidget(comp, views);
		}
		else{
			String updDueAt = this.getLoneWorkerServiceUtil().getLWSchedultedTimeAsString();

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lone_worker);
			this.getLoneWorkerServiceUtil().getLWSchedultedTimeAsString();

			views.setTextViewText(R.id.lwNextUpdateDueTV, updDueAt);

			views.setInt(R.id.countDownStartStopIB, "setImageResource", R.drawable.stop_w);

			ComponentName comp = new ComponentName(context, LoneWorkerWidget.class);
			AppWidgetManager.getInstance(context).updateAppWidget(comp, views);
		}
	}
}
