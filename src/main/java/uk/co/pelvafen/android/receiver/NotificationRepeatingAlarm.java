package uk.co.pelvafen.android.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.fcm.FCMListenerService;
import uk.co.pelvafen.android.util.RepeatingNotificationUtil;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/**
 * Target of RepeatingNotificationUtil's one-shot alarm (no action, no extras). While incoming
 * messages are unread it alerts again, with the new-message notification and the sound profile
 * ("notifyListPref") that FCMListenerService uses, and re-arms the alarm; when nothing is unread
 * it does nothing, so the chain ends.
 */
public class NotificationRepeatingAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (!DbProviderClientSyn.getInstance().anyUnRead()) {
				Log.d("PageOne", "Repeat notification: nothing unread");
				return;
			}
			showUnreadNotification(context);
			new RepeatingNotificationUtil(context).startAlarmService();
		} catch (Exception e) {
			Log.e("PageOne", "NotificationRepeatingAlarm", e);
		}
	}

	private void showUnreadNotification(Context context) {
		String notifyMode = PreferenceManager.getDefaultSharedPreferences(context).getString("notifyListPref", "Loud");

		Intent open = new Intent(context, ResponderActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			piFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, piFlags);

		NotificationCompat.Builder notify = new NotificationCompat.Builder(context, FCMListenerService.NOTIFICATION_CHANNEL_ID);
		notify.setSmallIcon(R.drawable.new_notify);
		notify.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		notify.setContentTitle("Unread messages");
		notify.setContentText("You have messages that have not been read");
		notify.setAutoCancel(true);
		notify.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		notify.setColor(0x00073B58);
		notify.setContentIntent(pendingIntent);
		if (notifyMode.equalsIgnoreCase("Default")) {
			notify.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);
		}
		Notification notification = notify.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Same channel as the new-message notification; creating it again changes nothing.
			NotificationChannel channel = new NotificationChannel(FCMListenerService.NOTIFICATION_CHANNEL_ID, "my_channel", NotificationManager.IMPORTANCE_HIGH);
			channel.enableVibration(true);
			notificationManager.createNotificationChannel(channel);
		}
		// Same id as the new-message notification, so the reminder replaces it.
		notificationManager.notify(FCMListenerService.NOTIF_MSG_ID, notification);

		if (notifyMode.equalsIgnoreCase("Loud")) {
			playSound(context.getApplicationContext());
		}
	}

	/**
	 * The app's own alert sound, as FCMListenerService plays it for "Loud"; preparing blocks, so
	 * it runs off the main thread.
	 */
	private void playSound(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse("android.resource://uk.co.pelvafen.android/raw/beep_beep_beep"));
					if (mediaPlayer != null) {
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mediaPlayer.start();
					}
				} catch (Exception e) {
					Log.e("PageOne", "playSound", e);
				}
			}
		}).start();
	}
}
