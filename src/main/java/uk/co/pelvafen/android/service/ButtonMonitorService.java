package uk.co.pelvafen.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.receiver.ScreenOnOffReceiver;

/**
 * SOS power-key monitor. While running it registers ScreenOnOffReceiver for SCREEN_ON/OFF; the
 * receiver counts quick power-key presses and starts an SOS. Screen on/off broadcasts can only be
 * received by a registered receiver, so the service must stay alive: on API 26+ it runs in the
 * foreground with a quiet ongoing notification.
 */
public class ButtonMonitorService extends Service {

    /** Preference key of the settings screen's check box, which calls setServiceEnabled. */
    public static final String SOS_POWER_KEY_PREF = "sosPowerKeyPref";

    private static final String CHANNEL_ID = "4657";
    private static final int NOTIF_ID = 2006;

    private ScreenOnOffReceiver screenReceiver = null;

    public static boolean isSosPowerKeyEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SOS_POWER_KEY_PREF, false);
    }

    /**
     * Stores the choice and starts or stops the monitor.
     */
    public static void setServiceEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SOS_POWER_KEY_PREF, enabled).apply();
        Intent intent = new Intent(context, ButtonMonitorService.class);
        if (enabled) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.stopService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("PageOne", "ButtonMonitorService started");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "SOS power key", NotificationManager.IMPORTANCE_LOW));
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.attention_w)
                    .setContentTitle("SOS power key active")
                    .setContentText("Press the power key " + ScreenOnOffReceiver.PRESS_COUNT + " times quickly to send an SOS")
                    .setOngoing(true)
                    .build();
            startForeground(NOTIF_ID, notification);
        }
        screenReceiver = ScreenOnOffReceiver.getInstance();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        Log.d("PageOne", "ButtonMonitorService stopped");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
