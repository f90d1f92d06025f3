/*
 * Builds and cancels the alarm that fires the NotificationRepeatingAlarm broadcast, with the delay
 * read from the shared preference "recurringNotificationsPref". Every operation rebuilds the same
 * PendingIntent from the same target class and request code, so lookups, cancels and schedules all
 * refer to one alarm. startAlarmService cancels any existing alarm before scheduling a new one, so
 * at most one is pending. A delay of zero or less leaves no alarm scheduled.
 */
package uk.co.pelvafen.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;

import uk.co.pelvafen.android.receiver.NotificationRepeatingAlarm;

public class RepeatingNotificationUtil {

	private static final int REPEAT_TIMER = 5000;
	SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");
	/**
	 * Context used for system services, preferences and the PendingIntent; it must be non-null
	 * before any method other than the static getUpdateDelay is called.
	 */
	Context ctx = null;

	public RepeatingNotificationUtil(Context ctx) {
		this.ctx = ctx;
	}

	// check if the alarm is up
	public boolean isAlarmUp() {
		return getAlarmPendingIntent(PendingIntent.FLAG_NO_CREATE) != null;
	}

	// start the repeating notification alarm
	public void startAlarmService() {
		Log.d("PageOne", "Start Alarm Service");

		stopAlarmService();
		setAlarmService();
	}

	// stop the repeating notification alarm
	public void stopAlarmService() {
		PendingIntent pendingIntent = getAlarmPendingIntent(PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			Log.d("PageOne", "Stop Alarm Service");
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			// Cancelling the PendingIntent itself, not only the alarm, makes later FLAG_NO_CREATE
			// lookups return null, so isAlarmUp reports false afterwards.
			pendingIntent.cancel();
		}
	}

	// set the repeating notification alarm
	private void setAlarmService() {
		// The trigger time is measured on the elapsed-since-boot clock, matching
		// ELAPSED_REALTIME_WAKEUP below, so wall-clock changes do not move it.
		long etime = SystemClock.elapsedRealtime();
		long delay = getUpdateDelay(ctx);
		long eventFireAt = etime + delay;
		Log.d("PageOne", "Set Alarm Service");

		if (delay <= 0) {
			Log.d("PageOne", "1. Repeating notifcation is switched off");
		} else {
			Log.d("PageOne", "1. Alarm Next Event ETIME = " + etime + ", EVENT FIRE AT = " + eventFireAt);
			Log.d("PageOne", "Delay = " + delay);

			// FLAG_UPDATE_CURRENT reuses the existing PendingIntent if one matches and creates one
			// otherwise.
			PendingIntent pendingIntent = getAlarmPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// set schedules a single firing that wakes the device; it does not repeat by itself.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, eventFireAt, pendingIntent);

			Log.d("PageOne", "2. Alarm SET! ETIME = " + etime + ", EVENT FIRE AT = " + eventFireAt);
		}
	}

	/**
	 * Get the pending intent.
	 * 
	 * @param flags
	 *            the intent flags
	 * @return the pending intent
	 */
	private PendingIntent getAlarmPendingIntent(int flags) {
		Intent intent = new Intent(ctx, NotificationRepeatingAlarm.class);
		// The fixed request code REPEAT_TIMER, together with the intent's target class, is what
		// makes every call here resolve to the same PendingIntent.
		return PendingIntent.getBroadcast(ctx, REPEAT_TIMER, intent, flags);
	}

	/**
	 * Get the repeating alarm delay.
	 * 
	 * @param context
	 *            the context
	 * @return the alarm delay
	 */
	public static long getUpdateDelay(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String value = sharedPreferences.getString("recurringNotificationsPref", "0");
		// The stored value is a number of minutes kept as a string; text that does not parse falls
		// back to 2, giving 120000 ms.
		int choice = 2;
		try {
			choice = Integer.parseInt(value);
		} catch (Exception e) {
			Log.e("PageOne Provider", "SHIT EXCEPTION", e);
			choice = 2;
		}

		// 99 selects the short fixed repeat interval
		if (choice == 99) {
			return 5000L;
		}
		// For example "15" gives 15 * 60 * 1000 = 900000 ms, while the default "0" gives 0, which
		// setAlarmService treats as switched off.
		return choice * 60 * 1000;
	}
}
