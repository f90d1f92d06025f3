/*
 * Schedules and cancels a lone-worker check-in timer with AlarmManager, shows its state in one
 * ongoing notification and mirrors each change to a home-screen widget by broadcast. A start
 * stores the next check-in time through the application's ServiceUtil, then setAlarmService sets a
 * main alarm that fires some minutes before that time, plus a repeating reminder alarm. Both
 * alarms go to LWRepeatingAlarm and are told apart by request code and action. Stopping clears
 * both and writes -1 to the LW_NOTIFY preference. Static fields (delay, SOS state, due minutes,
 * start time, location intent) are shared by every instance, so each instance sees the same run.
 */
package uk.co.pelvafen.android.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.LWPreferenceActivity;
import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.location.LWLocationService;
import uk.co.pelvafen.android.receiver.LWRepeatingAlarm;
import uk.co.pelvafen.android.receiver.LoneWorkerWidget;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.util.GenericConstants;

public class LoneWorkerServiceUtil {

	/**
	 * Check-in period in milliseconds. It starts at 60 minutes and is overwritten by
	 * getUpdateDelay and refrestUpdateDelay.
	 */
	private static long UPDATE_DELAY_INTERVAL = 60 * 60 * 1000;
	
	/**
	 * Handle returned when background location updates start. It is kept static so a later
	 * instance can stop the same listener.
	 */
	private static PendingIntent lwServiceIntent = null;
	/**
	 * Request code for the main check-in alarm and for the notification's stop, update and sos
	 * button intents. Those are separate only because their actions differ.
	 */
	private static final int LW_TIMER = 10001;
	/**
	 * Request code for the repeating reminder alarm, so it can be cancelled apart from the main
	 * alarm.
	 */
	private static final int LW_NTF_TIMER = 10003;
	/**
	 * Above zero while an SOS is active. loneWorkerStopped reads it to choose the SOS-sent
	 * notification.
	 */
	private static int sosState = 0;
	private static int dueMins;
	public static final String LW_NOTIFICATION_CHANNEL_ID = "4656";
	/**
	 * Set when an UPDATE_DUE notification is shown and cleared whenever the start time is reset to
	 * -1. While set, the active notification shows minutes left instead of a date.
	 */
	private static boolean updateDueActive = false;
	
	
	/**
	 * Changes only the in-memory value and does not persist it, so the next getUpdateDelay call
	 * replaces it with the stored preference.
	 */
	public static void refrestUpdateDelay(int minutes){
		UPDATE_DELAY_INTERVAL = (minutes*60*1000);
	}
	/**
	 * Reads the duration in minutes (60 if unset), converts it to milliseconds, caches it and
	 * returns it. For example, 30 gives 1,800,000.
	 */
	public static long getUpdateDelay(Context ctx){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		UPDATE_DELAY_INTERVAL = ( pref.getInt("lwDurationPref", 60)*60*1000);
		return UPDATE_DELAY_INTERVAL;
	}
	public static boolean hasUpdateDelayChanged(int minutes ){
		return UPDATE_DELAY_INTERVAL == minutes;
	}
	
	Context ctx = null;
	ServiceUtil serviceUtil = null;
	/**
	 * Formats as day, short month name and 24-hour time. It is used for notification text and the
	 * SOS activation stamp.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");
	SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
	
	/**
	 * Burst and gap lengths in milliseconds. They must be declared above patternSos because field
	 * initializers run in textual order.
	 */
	int dot=200;//length of a small burst
	int dash=500;//length of a big brust
	int short_gap=200;//length of gap between bursts
	int medium_gap=500;
	int long_gap=1000;//length of gap between two dot/dash commands
	
	public LoneWorkerServiceUtil (Context ctx){
		this.ctx = ctx;
	}
	
	
	/**
	 * Wall-clock start of the current run, or -1 when unset. getLWStartTime fills it lazily, and
	 * it is the base of the notification progress bar.
	 */
	private static long startTime = -1;
	
	/**
	 * Vibration timings alternate off and on, starting with a zero delay. It is used for the
	 * non-SOS reminder sound.
	 */
	private final long [] patternBasic = {
			0,  // Start immediately
			250, 200, 250, 150, 150, 75, 150, 75, 150
		};
	/**
	 * Morse-like SOS rhythm of three short, three long and three short buzzes, used with the SOS
	 * alarm sound.
	 */
	private final long [] patternSos = {
			0,		// Start immediately
			dot, 	// Dot
			short_gap, 	// Gap
			dot, 	// Dot
			short_gap, 	// Gap
			dot,	// Dot
			medium_gap, // Gap
			dash,	// Dash
			short_gap,	// Gap
			dash,	// Dash
			short_gap,	// Gap
			dash,	// Dash
			medium_gap,	// Gap
			dot,	// Dot
			short_gap,	// Gap
			dot,	// Dot
			short_gap,	// Gap
			dot,	// Dot
			long_gap,	// Gap
		};
	
	/**
	 * FLAG_NO_CREATE returns null when no matching pending intent exists. The action is null, so
	 * the button intents with actions don't count as a running alarm.
	 */
	public boolean isAlarmUp(){
		return getAlarmPendingIntent(PendingIntent.FLAG_NO_CREATE, null) != null;
	}
	/**
	 * The intent has no extras, so the target class, action and request code alone decide which
	 * pending intent is matched or reused.
	 */
	private PendingIntent getAlarmPendingIntent(int flag, String cmd) {
		Intent intent = new Intent(ctx, LWRepeatingAlarm.class);
		if ( cmd != null ){
			intent.setAction(cmd);
		}
		return PendingIntent.getBroadcast(ctx, LW_TIMER, intent, flag);
	}
	
	private PendingIntent getAlarmNotificationPendingIntent(int flag, String cmd){
		Intent intent = new Intent(ctx, LWRepeatingAlarm.class);
		if ( cmd != null ){
			intent.setAction(cmd);
		}
		return PendingIntent.getBroadcast(ctx, LW_NTF_TIMER, intent, flag);
	}

	/**
	 * Looked up lazily from the application object and cached per instance.
	 */
	public ServiceUtil getServiceUtil() {
		if ( serviceUtil == null ){
			serviceUtil = ((P1Application)ctx.getApplicationContext()).getServiceUtil();
		}
		return serviceUtil;
	}
	
	/**
	 * Does nothing if an alarm is already set, so a caller must stop first to reschedule, as
	 * loneWorkerStarted and loneWorkerUpdated do.
	 */
	public void startAlarmService(){

		if ( isAlarmUp()) {
			return;
		}

		
		
		// A fresh run starts with no SOS activation text stored.
		clearLwSOSActivated();
	
		long loneWokerDuration = getUpdateDelay(ctx.getApplicationContext());
		
		long nextTime = System.currentTimeMillis() + loneWokerDuration;
		// The scheduled wall-clock time is stored before the alarm is computed, because
		// setAlarmService derives the remaining time from it.
		getServiceUtil().updateNextLWTime(nextTime);
		

		PendingIntent pIntent = getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, null);
		if ( pIntent != null ) {
			
			// Chooses how early the main alarm fires. With a 60-minute duration and a setting of
			// 4, the alarm is set 50 minutes ahead with a 10-minute notice. With 1 or 2 it is set
			// 55 minutes ahead with a 5-minute notice. Any other setting gives no notice.
			int loneWorkerReminders = ((P1Application)ctx.getApplicationContext()).getLoneWorkerReminders();
			int nextAlarmNotifyTime = 5;

			if ( loneWokerDuration >=  5 * 60 * 1000 ) { //5mins
				switch(loneWorkerReminders){
				case 4:		
					if ( loneWokerDuration >= 10 * 60 * 1000) { // 10mins
						loneWokerDuration = loneWokerDuration-(10*60*1000);
						nextAlarmNotifyTime = 10; 
					}else{
						loneWokerDuration = loneWokerDuration-(5*60*1000);
					}
					break;
				case 1:
				case 2:
					loneWokerDuration = loneWokerDuration-(5*60*1000);
					break;
				default:
					nextAlarmNotifyTime = 0;
					break;
				}
			}else{
				// Durations under 5 minutes get no early notice, and the alarm fires at the
				// scheduled time.
				nextAlarmNotifyTime = 0;
			}
			
			if ( loneWokerDuration > 0 ){
			
				// The division is on longs, so the minutes are truncated before Math.round sees
				// them. For example, 90 seconds gives 1.
				int minutes = (int) Math.round(loneWokerDuration/(60*1000));
				setAlarmService(minutes, nextAlarmNotifyTime);
			}else{
				setAlarmService(0, nextAlarmNotifyTime);
			}
		}
		
	}
	
	/**
	 * Stores the notice length first, then turns the minutes before the stored check-in time into
	 * an elapsed-realtime trigger. Elapsed time keeps the alarm correct if the wall clock changes.
	 */
	public void setAlarmService(int minutes, int notifyTime){
		
		setLwNotification(notifyTime);

		long lwTimeRemainging = getServiceUtil().getLWScheduledTimeMilli()-System.currentTimeMillis();

		// Move the trigger so that it fires the given number of minutes before the scheduled time
		long remainingSecs = Math.round(lwTimeRemainging/1000);
		// nmin is how many whole minutes earlier than the scheduled time to fire. With 3600
		// seconds left and minutes=50, nmin = round(600/60) = 10, so the trigger is 3,000,000 ms
		// from now.
		long nmin = Math.round(((double)(remainingSecs-(minutes*60)))/60);
		lwTimeRemainging = lwTimeRemainging-(nmin*60*1000);

		long eTime = SystemClock.elapsedRealtime();
		long triggerTime = eTime + lwTimeRemainging;
		Log.d("PageOne","1. Alarm Next Event Minutes ="+lwTimeRemainging+", ETIME = "+eTime+", EVENT FIRE AT = "+triggerTime);

		PendingIntent pIntent = getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, null);		
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pIntent);
		
		PendingIntent pIntentTimer = getAlarmNotificationPendingIntent( PendingIntent.FLAG_UPDATE_CURRENT , "NTF_TIMER" );
		// Any reminder timer from an earlier run is cancelled before the new repeating one is set.
		alarmManager.cancel(pIntentTimer);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pIntent);
		long NTF_INTERVAL = 60 * 1000; // 60 secs
		
		// The reminder interval shrinks near the deadline and uses the time to the scheduled
		// check-in, not to the trigger. 200 seconds left gives 15 s, 500 gives 30 s and more gives
		// 60 s.
		if ( remainingSecs<=5*60) {
			NTF_INTERVAL = 15 * 1000; // 15 secs
		}else if ( remainingSecs<=10*60) {
			NTF_INTERVAL = 30 * 1000; // 30 secs
		}
		// Inexact repeating lets the system batch these wake-ups, so the reminder ticks are
		// approximate.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+NTF_INTERVAL, NTF_INTERVAL, pIntentTimer);
	
		Log.d("PageOne","1. Alarm SET! ="+lwTimeRemainging+", ETIME = "+eTime+", EVENT FIRE AT = "+triggerTime);
	}
	
	/**
	 * A value of -1 marks the service as stopped, and 0 or more is the notice length in minutes.
	 * commit writes synchronously, so a following read sees the value.
	 */
	public void setLwNotification(int nextAlarmNotifyTime){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putInt("LW_NOTIFY", nextAlarmNotifyTime);
		
		editor.commit();
	}
	
	public void setSosActivated(int status){
		 LoneWorkerServiceUtil.sosState = status;
	}
	
	public void clearLwSOSActivated(){
		setLwSOSActivated(null);
	}
	
	/**
	 * Null removes the key, so isSOSActivated turns false. Otherwise the message is stored with
	 * the current time appended in parentheses.
	 */
	public void setLwSOSActivated(String message){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		
		if ( message == null ){
			editor.remove("LW_ACTIVATED");
		}
		else{
			GregorianCalendar calendar =  new GregorianCalendar();
			editor.putString("LW_ACTIVATED", message+" ("+sdf.format(calendar.getTime())+")");
		}
		
		editor.commit();
	}
	
	public String getLwSOSActivated(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString("LW_ACTIVATED", null);
	}
	
	/**
	 * Returns 5 when the key has never been written, which isFinishingShortly treats as running.
	 */
	public int getLwNotification(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getInt("LW_NOTIFY", 5);
	}
	
	/**
	 * The scheduled time is set to -1 first. Each pending intent is then cancelled both in
	 * AlarmManager and as a pending intent, so a later FLAG_NO_CREATE lookup returns null and
	 * isAlarmUp reports false.
	 */
	public void stopAlarmService(){
		
		getServiceUtil().updateNextLWTime(-1);
		
		PendingIntent pIntent = getAlarmPendingIntent(PendingIntent.FLAG_NO_CREATE, null);
		if ( pIntent != null ) {
			AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pIntent);
			pIntent.cancel();
		}
		
		PendingIntent pIntentTimer = getAlarmNotificationPendingIntent(PendingIntent.FLAG_NO_CREATE, "NTF_TIMER");
		if ( pIntentTimer != null ){
			AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pIntentTimer);
			pIntentTimer.cancel();
		}
		
		// Marks the run as stopped for getLwNotification readers.
		setLwNotification(-1);
	}
	
	/**
	 * The stored notice value only tells whether a run is active. The threshold itself is
	 * recomputed: 10 minutes when reminders are 4, otherwise 5. For example, 4 minutes left
	 * returns true under either setting.
	 */
	public boolean isFinishingShortly(){
		
		int nextAlarmNotifyTime = getLwNotification();
		if ( nextAlarmNotifyTime != -1 ){
			
			int loneWorkerReminders = ((P1Application)ctx.getApplicationContext()).getLoneWorkerReminders();
			nextAlarmNotifyTime = 5;
			if ( loneWorkerReminders == 4){
				nextAlarmNotifyTime = 10;
			}
			
			long currentTime = System.currentTimeMillis();
			
			long lwTimeRemaining = getLWSchedultedTimeMilli()-currentTime;
			if ( lwTimeRemaining <= nextAlarmNotifyTime*60*1000 ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Formats the scheduled check-in as 24-hour hours and minutes in the default time zone.
	 */
	public String getLWSchedultedTimeAsString(){

		long milli = getServiceUtil().getLWScheduledTimeMilli();

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(milli);

		SimpleDateFormat formatedTime = new SimpleDateFormat("HH:mm");
		Date dateM = calendar.getTime();
		return formatedTime.format(dateM);
	}
	
	public long getLWTimeRemaining(){
		return getServiceUtil().getLWTimeRemaining();
	}
	
	public long getLWSchedultedTimeMilli(){
		return getServiceUtil().getLWScheduledTimeMilli();
	}
	
	/**
	 * The notification is shown before the start request goes out through the service util.
	 * Scheduling happens later in loneWorkerStarted.
	 */
	public void startLoneWorkerService()
	{
		updateNotification("STARTING");
		getServiceUtil().sendLoneWorkerStarted();
	 }
	
	public void stopLoneWorkerService(){
		stopLoneWorkerService(false);
	}
	 
	public void stopLoneWorkerService(boolean sos){
		
		// Asks listeners on the default EventBus to refresh their button state before the stop is
		// sent.
		EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));
		
		if ( sos == true ){
			updateNotification("SOS");
		}else{
			updateNotification("STOPING");
		}
		
		stopAlarmService();
		getServiceUtil().sendLoneWorkerStopped();
	}
	
	public void sendLoneWorkerUpdate(){
		getServiceUtil().sendLoneWorkerUpdate();
	}
	
	/**
	 * Restarts the timer from now if it was running, so an update pushes the next check-in a full
	 * period ahead. Otherwise it only makes sure everything is stopped and tells the widget.
	 */
	public void loneWorkerUpdated(){
		
		if (isAlarmUp()){
			stopAlarmService();
			broadCastWidgetEvent("ActionStop", "STOPPED");
			startAlarmService();
			broadCastWidgetEvent("ActionStart", "STARTED");
			updateNotification("STARTED");
		}else{
			stopAlarmService();
			broadCastWidgetEvent("ActionStop", "STOPPED");
		}
	}
	
	
	public P1Application getP1Application(){
		return ((P1Application)ctx.getApplicationContext());
	}
	
	public void loneWorkerStopped(){
		loneWorkerStopped(false);
	}
	
	public void loneWorkerStopped(boolean remotcCmd){
		
		// Read before stopAlarmService, which overwrites it with -1. A value of 0 or more here
		// means a run was still active when the stop arrived.
		int lwNotification = getLwNotification();
		
		stopAlarmService();
		
		if ( lwServiceIntent != null )
			getP1Application().getLocationUtil().stopBackGroundLocationLListener(lwServiceIntent);
		
		broadCastWidgetEvent("ActionStop", "STOPPED");
		
		// A local stop during an active run or an SOS shows SOS sent. A remote command always
		// shows the remote-stop text.
		if ( ( lwNotification >= 0 || sosState > 0 ) && !remotcCmd ){
			updateNotification("SOS_COMPLETE");
		}else if ( remotcCmd ){
			updateNotification("REMOTE_STOPING");
		}else {
			updateNotification("STOPED");
		}
		
		// Resetting the start time also clears the update-due flag through setLWStartTime.
		setSosActivated(0);
		setLWStartTime(-1);
		
	}
	
	/**
	 * Always reschedules from now, stopping any existing alarm first, because startAlarmService
	 * returns early when one is up.
	 */
	public void loneWorkerStarted(){	
		if ( isAlarmUp() ){
			stopAlarmService();
		}
		startAlarmService();

		
		// Background location is polled every two minutes only when the preference enables it, and
		// the handle is kept for stopping later.
		if ( LWPreferenceActivity.isLwAutoLocationUpdateEnabled(getP1Application()) == true ){
			lwServiceIntent = getP1Application().getLocationUtil().startBackGroundLocationLListener(LWLocationService.class, 2 * 60 * 1000);
		}
		
		
		
		broadCastWidgetEvent("ActionStart", "STARTED");

		updateNotification("STARTED");

	}
	
	/**
	 * Has effect only while the timer alarm is up. Disabling stops the listener only if a handle
	 * was saved earlier.
	 */
	public void setBackgrongLocationUpdate(boolean enabled){
		if ( isAlarmUp() ){
			if (enabled) 
				lwServiceIntent = getP1Application().getLocationUtil().startBackGroundLocationLListener(LWLocationService.class, 2 * 60 * 1000);
			else if ( lwServiceIntent != null )
				getP1Application().getLocationUtil().stopBackGroundLocationLListener(lwServiceIntent);
		}
	}
	
	/**
	 * STARTING, REMOTE_STARTING, STARTED, NTF_TIMER and UPDATE_DUE build an ongoing notification
	 * with stop, update and sos buttons and a progress bar. Every other message builds a
	 * dismissible one. Each call replaces the same notification id.
	 */
	public void updateNotification(String msg){
		
		String timeNow = sdf.format(new Date());
		
		boolean updateStatus = false;
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx,LW_NOTIFICATION_CHANNEL_ID);
		
		if ( msg.equalsIgnoreCase("STARTING") || msg.equalsIgnoreCase("REMOTE_STARTING") || msg.equalsIgnoreCase("STARTED") || msg.equalsIgnoreCase("NTF_TIMER") || msg.equalsIgnoreCase("UPDATE_DUE")){
			updateStatus = true;
			if ( msg.equalsIgnoreCase("STARTING") || msg.equalsIgnoreCase("REMOTE_STARTING") ) {
				// A new run resets the start time, so the progress bar's base is taken again on
				// the next getLWStartTime call.
				setLWStartTime(-1);
			}
			if ( msg.equalsIgnoreCase("UPDATE_DUE")) {
				setLWUpdateDueActive(true);
			}
		}
		
		Uri soundUri = null;
		String tickerText;
		String contentText;
		String contentTitle;
		
		if ( updateStatus ) {
		
			// The stop button is the main-alarm pending intent with action STOPING.
			// FLAG_UPDATE_CURRENT reuses it if it already exists.
			PendingIntent pIntent = getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, "STOPING");
			long lwTime = getLWSchedultedTimeMilli();
			
			tickerText  = "Lone Worker Service ";
			contentText ="Sevice starting, please wait";
			contentTitle ="Lone Worker "+"Initating";
			
			if ( msg.equalsIgnoreCase("STARTING") || msg.equalsIgnoreCase("REMOTE_STARTING") ){
				
				if ( msg.equalsIgnoreCase("REMOTE_STARTING") ){
					tickerText += "is starton "+timeNow+". Remote command received" ;
				}else{
					tickerText += "is starting "+timeNow ;
				}
					
				builder.addAction(R.drawable.stop_w, "stop", pIntent);
				builder.addAction(R.drawable.update_w, "update", getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, "UPDATE"));
				builder.addAction(R.drawable.attention_w, "sos", getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, "SOS"));
			}else if ( msg.equalsIgnoreCase("UPDATE_DUE") ){
				// The minutes come from the static value set by setLWUpdateDue, and this local
				// shadows the field of the same name.
				int dueMins = getLWUpdateDue();
				tickerText += "Lone Worker update due in "+dueMins+" minutes" ; 
				contentTitle ="Lone Worker "+"Reminder";
				contentText = "Update due in"+dueMins+" minutes";
				soundUri = applyNotificationSound(builder, false);
				builder.addAction(R.drawable.stop_w, "stop", pIntent);
				builder.addAction(R.drawable.update_w, "update", getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, "UPDATE"));
				builder.addAction(R.drawable.attention_w, "sos", getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, "SOS"));
			}else{
				tickerText += "has been started.";
				contentTitle ="Lone Worker "+"Active";
				contentText = "Update due " + sdf.format(new Date(lwTime));
				// After a due reminder has been shown, more than one minute left is shown as
				// minutes. The count is rounded up by truncating and adding one, so 14.5 minutes
				// shows as about 15 min.
				if ( isLWUpdateDueActive() ){
					// UPDATE due in 15 min (HH:mm) 
					Date todaysTime = new Date(lwTime);
					Date now = new Date();
					long dueTime = (todaysTime.getTime() - now.getTime());
					if ( dueTime > (1*60*1000)){
					   long dueMin = Math.round(dueTime/(60*1000))+1;
					   contentText = "Update due in ~"+dueMin+" min ("+sdf2.format(new Date(lwTime))+")";
					}else{
					   contentText = "Update due " + sdf.format(new Date(lwTime));
					}
				}
				builder.addAction(R.drawable.stop_w, "stop", pIntent);
				builder.addAction(R.drawable.update_w, "update", getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, "UPDATE"));
				builder.addAction(R.drawable.attention_w, "sos", getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, "SOS"));
			}
		
			builder.setAutoCancel(false).setOngoing(true);
			
			builder.setLights(0xFF55CE63,200, 30);
			
			// Progress runs from the start time to the scheduled time in milliseconds. With a span
			// of 3,600,000 and 900,000 remaining, the bar shows 2,700,000 of 3,600,000.
			long existingTimeRemaining = getLWTimeRemaining();
			
			long scheduledTime = lwTime;
			long startTime = getLWStartTime();
			scheduledTime -= startTime;
			
			Log.d("PageOne LW TIMER", "1. ST="+startTime+", SP="+scheduledTime);
			
			// Spans of 100 ms or less, such as when the scheduled time is -1 after a stop, get no
			// progress bar.
			if ( scheduledTime > 100 ) {
			
				int progVal = 1;
				// A negative remaining time or one longer than the span leaves progress at its
				// minimum of 1, so the bar never shows empty.
				if ( (existingTimeRemaining<0) || existingTimeRemaining > scheduledTime ) {
				}else{
					progVal = (int) scheduledTime - (int) existingTimeRemaining;
				}
				if ( progVal < 1 ){
					progVal = 1;
				}
				builder.setProgress((int)scheduledTime, (int)progVal, false);
			
				Log.d("PageOne LW TIMER", "2. ST="+startTime+", SP="+scheduledTime+", INC="+progVal);

			}
			builder.setUsesChronometer(false);
			
		}else{
			
			// The message is compared case-insensitively, and any unmatched message falls through
			// to the stopped text.
			if ( msg.equalsIgnoreCase("SOS") ){
				
				tickerText = "Lone Worker Service ";
				tickerText += "SOS Request Activated";
				
				contentText ="Service stoping "+timeNow ;
				contentTitle ="Lone Worker "+"SOS Activated";
				
				builder.setLights(0xFFFF0000, 300, 100);
				
			}else if ( msg.equalsIgnoreCase("SOS_COMPLETE") ){
				
				tickerText = "Lone Worker Service ";
				tickerText += "SOS Request Sent.";
				
				contentText ="SOS Sent "+timeNow ;
				contentTitle ="Lone Worker "+"SOS Sent";
				
				soundUri = applyNotificationSound(builder, true);
				
				builder.setLights(0xFFFF0000, 300, 100);
				
			}else if ( msg.equalsIgnoreCase("STOPING") ){
			
				tickerText = "Lone Worker Service ";
				
				if ( msg.equalsIgnoreCase("REMOTE_STOPING") ){
					tickerText +="is stoping. Remote command received" ;
				}else{
					tickerText +="is stoping.";
				}
				
				contentText ="Service stoping" + timeNow ;
				contentTitle ="Lone Worker "+"Stoping";
				
				// A stopping notification also marks the run as stopped in preferences.
				setLwNotification(-1);
			}else{
			
				tickerText = "Lone Worker Service ";
				tickerText +="has been stopped";
				
				if ( msg.equalsIgnoreCase("REMOTE_STOPING") ){
					tickerText +="Remotely.";
					contentText ="Service stopped (Remotely)"+timeNow ;
				}else{
					contentText ="Service stopped "+timeNow ;
				}
				
				contentTitle ="Lone Worker "+"Stopped";
			}
			// Final states can be swiped away and are stamped with the current time.
			builder.setAutoCancel(true).setOngoing(false);	
			builder.setWhen(System.currentTimeMillis());
			builder.setUsesChronometer(false);
		}
		
		// The content intent opens ResponderActivity with an update request, or is null if
		// building it threw.
		PendingIntent intent = getLWServiceIntent();
		
		Resources res = ctx.getResources();
		Bitmap icon = BitmapFactory.decodeResource(res,
		        R.drawable.ic_launcher);
		
		builder.setContentIntent(intent)
        .setTicker(tickerText)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setSmallIcon(R.drawable.lonew3_bl)
        .setColor(0x00073b58)
        .setLargeIcon(icon);
		
		if ( soundUri != null ){
			builder.setSound(soundUri);
		}
		
		Notification myNotification = builder.build();
		
		NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		

		// Notification channels exist from Android O. The channel is created on every call, and
		// creating an existing ID again keeps settings the user has already changed.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
			NotificationChannel chan = new NotificationChannel(LW_NOTIFICATION_CHANNEL_ID, "my_lw_channel", NotificationManager.IMPORTANCE_HIGH);
			
			chan.setDescription("This is my channel");
			// Configure the notification channel.
			chan.enableLights(true);
			chan.setLightColor(0xFFFF0000);
			chan.enableVibration(true);
			chan.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			chan.setShowBadge(false);
			notificationManager.createNotificationChannel(chan);
		}
		
		notificationManager.notify(2005, myNotification);
	}
	
	// Applies the alarm or reminder sound depending on the user's notification preference
	private Uri applyNotificationSound(NotificationCompat.Builder builder, boolean sos){
		
		Uri soundUri;
		SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(ctx);
		// Only the Loud setting plays a bundled sound and a custom vibration. Any other value uses
		// the system default sound and vibration and returns null, so the caller sets no explicit
		// sound.
		String lSound = pref.getString("notifyListPref", "Loud");
		if ( lSound.equalsIgnoreCase("Loud") ){
			if ( sos ){
				soundUri = Uri.parse("android.resource://uk.co.pelvafen.android/raw/alarm");
				builder.setSound(soundUri);
				builder.setVibrate(patternSos);
				
			}else{	
				soundUri = Uri.parse("android.resource://uk.co.pelvafen.android/raw/beep_beep_beep");
			
				builder.setSound(soundUri);
				builder.setVibrate(patternBasic);
			}
		}else{
			int defaults = 0;
			defaults |= Notification.DEFAULT_SOUND;
			defaults |= Notification.DEFAULT_VIBRATE;
			builder.setDefaults(defaults);
			soundUri = null;
		}
		return soundUri;
	}
	
	public PendingIntent getLWServiceIntent(){
		try{
			
			Intent lwIntent = new Intent(ctx, ResponderActivity.class);
			lwIntent.putExtra("TYPE", "LW_UPDATE_REQUEST");
			// The extra changes on every call, but with request code 0 and FLAG_UPDATE_CURRENT
			// there is one shared pending intent, whose extras are replaced by the newest values.
			lwIntent.putExtra("UNIQUE-ID", System.currentTimeMillis());
			lwIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
			// Adds ResponderActivity's declared parent activities, so Back from it goes up through
			// them.
			stackBuilder.addParentStack(ResponderActivity.class);
			 
			stackBuilder.addNextIntent(lwIntent);
			 
			PendingIntent lwPendingIntent =
				        stackBuilder.getPendingIntent(
				            0,
				            PendingIntent.FLAG_UPDATE_CURRENT
				        );
			
			return lwPendingIntent;
			
		}catch(Exception e){
			Log.e("PageOne Provider", "SHIT EXCEPTION", e);
		}
		return null;
	}

	
	public void updateLoneWorkerServiceStatus(String msg){
		
		broadCastWidgetEvent("ActionEvent", msg);
	}

	/**
	 * Sends an explicit broadcast to the widget receiver with the action and a MESSAGE_ID extra.
	 * It uses the service util's application context, not this instance's context.
	 */
	private void broadCastWidgetEvent(String action, String msg) {
		
		ServiceUtil serviceUtil = getServiceUtil();
		Context ctx = serviceUtil.getApplicationContext();
		
		Intent widgetUpdate = new Intent(ctx, LoneWorkerWidget.class);
		widgetUpdate.setAction(action);
		widgetUpdate.putExtra("MESSAGE_ID", msg);
		
		ctx.sendBroadcast(widgetUpdate);
	}
	
	/**
	 * The widget is told the failed type ID as text. A failed update leaves the timer running, and
	 * a failure of any other type cancels the alarms.
	 */
	public void loneWorkerCmdFailed(int typeID) {
		
		String msg = typeID+"";
		broadCastWidgetEvent(LoneWorkerWidget.ACTION_WIDGET_FAILED, msg);
		if ( typeID != GenericConstants.TypeID.TID_LW_UPDATE.getValue() ){
			stopAlarmService();
		}
	}
	
	public boolean isSOSActivated(){
		return getLwSOSActivated()!= null;
	}
	
	/**
	 * Stores static minutes that a later UPDATE_DUE notification shows.
	 */
	public void setLWUpdateDue(int due){
		dueMins = due;
	}
	
	public int getLWUpdateDue(){
		return dueMins;
	}
	
	private void setLWUpdateDueActive(boolean active){
		updateDueActive = active;
	}
	public boolean isLWUpdateDueActive(){
		return updateDueActive;
	}


	/**
	 * Passing -1 also clears the update-due flag, so the active notification goes back to showing
	 * the due date.
	 */
	public void setLWStartTime(long startAlarmNotifycationTimer) {
		LoneWorkerServiceUtil.startTime = startAlarmNotifycationTimer;
		if ( startTime == -1 ) {
			setLWUpdateDueActive(false);
		}
	}
	/**
	 * Lazily takes the current time when unset, so the first read after a reset becomes the run's
	 * start for progress.
	 */
	public long getLWStartTime(){
		if (  LoneWorkerServiceUtil.startTime == -1 ) {
			LoneWorkerServiceUtil.startTime = System.currentTimeMillis();
		}
		return LoneWorkerServiceUtil.startTime ;
	}

}
