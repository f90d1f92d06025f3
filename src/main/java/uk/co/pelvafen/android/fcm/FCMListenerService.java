/*
 * Receives push data messages whose "data" field holds URL-encoded JSON, then decodes and parses
 * that text and branches on its payload type. Depending on the type it sends a delivery response,
 * switches the server URL, re-checks services, toggles the location preference, wipes local data
 * and the device account, marks messages read or delivered, drives the lone-worker service, or
 * stores a new message and shows a notification with optional sound and a repeating alarm. Results
 * reach the UI through EventBus events, and settings go into the default SharedPreferences under
 * keys such as "URL", "locationPref", "notifyListPref" and "lwDurationPref". A list-refresh event
 * is posted from a finally block unless a normal message was already handed to the delivery
 * responder.
 */
package uk.co.pelvafen.android.fcm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.DeliveryResponder;
import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.notify.MyC2MDNotification;
import uk.co.pelvafen.android.util.LoneWorkerServiceUtil;
import uk.co.pelvafen.android.util.RepeatingNotificationUtil;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.message.Message;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.MessageDetail;
import uk.co.pelvafen.gson.getmessages.serializer.MessagesSerializer;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.rest.util.AdapterHelper;
import uk.co.pelvafen.util.GenericConstants.TypeID;

/**
 * Firebase creates this service and calls onMessageReceived on a worker thread, so the blocking
 * work below (database deletes, synchronous preference commits, bitmap decoding) does not run on
 * the UI thread.
 */
public class FCMListenerService extends FirebaseMessagingService {
	private static final String TAG = "PageOne Cloud";
	private NotificationManager mNotificationManager;

	NotificationCompat.Builder builder;
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Fixed notification IDs: posting again under the same ID replaces the earlier notification,
	 * so at most one new-message notification (2004) and one base notification (2002) are visible
	 * at a time.
	 */
	public static final int NOTIF_BASE_ID = 2002;
	public static final int NOTIF_LW_ID = 2003;
	public static final int NOTIF_MSG_ID = 2004;
	public static final int NOTIF_LWSERVICE_ID = 2005;

	private RepeatingNotificationUtil rUtil = null;

	private MediaPlayer mediaPlayer = null;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		FirebaseInstanceId.getInstance().getToken();
		String from = remoteMessage.getFrom();

		String message = remoteMessage.getData().get("data");

		// A missing or empty "data" entry ends handling at once, before any parsing, and no
		// refresh event is posted.
		if(message == null || (message != null && message.isEmpty())) {
			return;
		}

		MessageDetail messageDetail = null;

		try {
			// UTF-8 is supported on every Java platform, so the catch is not expected to run; if
			// it did, the text would be parsed still encoded.
			message = URLDecoder.decode(message, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}


		// find our destination activity parameters
		Context appContext = P1BaseApplication.getInstance().getApplicationContext();

		// This parse and the two steps after it run outside the try block below, so malformed JSON
		// or a null result throws out of the method and the finally-block refresh is never
		// reached.
		messageDetail = getMessageDetails(message);

		// sysMessage is read only by the location-switch branch, which takes its
		// "remote.location.enabled" value from the message map.
		Message sysMessage = Message.parse(messageDetail.getField());

		MyC2MDNotification c2dmNotification = new MyC2MDNotification();
		// The notification object is filled from the same decoded text; its payload type, payload
		// table and display name drive every branch that follows.
		c2dmNotification.initiate(message);

		// The intent and its back stack are built for every payload, but only the new-message
		// notification uses the resulting PendingIntent.
		Intent intent = getNotificationIntent(appContext, from, message, ResponderActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
		stackBuilder.addParentStack(ResponderActivity.class);
		stackBuilder.addNextIntent(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so tapping the notification opens the most recent message.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		// Cleared only when a normal message has been handed to the DeliveryResponder
		boolean requestRefresh = true;

		try {
			// The checks below run in order and the first matching type wins; any type not listed
			// falls to the final else and is treated as a normal or lone-worker message.
			int payloadInt = c2dmNotification.getPayloadType();
			// For a silent ping only the delivery response is sent: nothing is saved or shown, and
			// requestRefresh stays true.
			if(payloadInt == TypeID.TID_SILENT_PING.getValue()) {
				try {
					new DeliveryResponder().processNotification2(c2dmNotification);
				} catch (Exception e) {
					Log.d("PageOne", getClass().getSimpleName() + ":Exception:" + e.getMessage());
				}
			} else if(payloadInt == -1) {
				// A payload type of -1 posts a ticker-only notification under NOTIF_BASE_ID, on a
				// channel registered just before the post on Android O and later.
				PendingIntent.getActivity(appContext, 0, getTestServiceIntent(appContext), PendingIntent.FLAG_CANCEL_CURRENT);

				Notification lwNotification = getBasicNotificationBuilder(appContext, R.drawable.lonew3, "Lone Worker Update!", System.currentTimeMillis());
				NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "my_lw_channel", importance);
					notificationChannel.setDescription("This is my channel");
					notificationChannel.enableLights(true);
					notificationChannel.setLightColor(Color.RED);
					notificationChannel.enableVibration(true);
					notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
					notificationChannel.setShowBadge(false);
					notificationManager.createNotificationChannel(notificationChannel);
				}

				notificationManager.notify(NOTIF_BASE_ID, lwNotification);
			} else if(payloadInt == TypeID.TID_REMOTE_URL_CHANGE.getValue()) {
				// The URL is applied only if it equals, ignoring case, one of the entries in the
				// connectionListValues array; a missing key or an unlisted URL leaves the current
				// setting unchanged.
				if(c2dmNotification.getPayloadTable() != null) {
					if(c2dmNotification.getPayloadTable().containsKey("remote.url")) {
						String url = (String) c2dmNotification.getPayloadTable().get("remote.url");
						Log.d("PageOne", "TID_REMOTE_URL_CHANGE :: " + url);
						try {
							String[] values = appContext.getResources().getStringArray(R.array.connectionListValues);
							for(String value : values) {
								if(value.equalsIgnoreCase(url)) {
									SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
									editor.putString("URL", url);
									editor.commit();
									AdapterHelper.setURL(url);
								}
							}
						}
						catch(Exception e) {
							Log.d("PageOne", "Setting URL " + url + " [" + e.getMessage() + "]");
						}
					}
				}

			} else if(payloadInt == TypeID.TID_CONFIG.getValue()) {
				// Update Service Here
				((P1Application)appContext.getApplicationContext()).checkServices();
			} else if(payloadInt == TypeID.TID_REMOTE_LOCATION_SWITCH.getValue()) {

				// Enable or disable LocationServices
				String resultSTR = (String)sysMessage.getMessageMap().get("remote.location.enabled");
				Log.d("PageOne", "TID_REMOTE_LOCATION_SWITCH :: " + resultSTR);
				// A non-numeric or missing value throws here and is caught by the outer handler,
				// so nothing is committed. Any number of 1 or more stores "1" (for example "3"
				// stores "1"), and zero or a negative number stores "0".
				int value = Integer.parseInt(resultSTR);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
				if(value >= 1) {
					editor.putString("locationPref", "1");
				} else {
					editor.putString("locationPref", "0");
				}
				editor.commit();

				requestRefresh = true;

			} else if(payloadInt == TypeID.TID_REMOTE_WIPE.getValue()) {

				// The tables are deleted one by one; an exception at any step skips the remaining
				// deletes, the account removal and the authentication reset, and is only logged.
				try {

					DbProviderClientAsyn.getInstance().deleteLocations();
					DbProviderClientAsyn.getInstance().deleteHistories();
					DbProviderClientAsyn.getInstance().deleteAccounts();
					DbProviderClientAsyn.getInstance().deleteContacts();
					DbProviderClientAsyn.getInstance().deleteFilters();
					DbProviderClientAsyn.getInstance().deleteTemplates();
					DbProviderClientAsyn.getInstance().deleteGroups();
					DbProviderClientAsyn.getInstance().deleteFilterCondition();
					DbProviderClientAsyn.getInstance().deleteSmartDevices();

					// Wipe the custom account
					clearAccount(appContext);

					// Clearing the authenticated flag comes last, so it is reset only when every
					// delete and the account removal have returned without throwing.
					ServiceUtil.setAuthenticated(false);

				}
				catch(Exception e) {
					Log.d("PageOne", "Remote Wipe", e);
				}


			} else if(payloadInt == TypeID.TID_READ.getValue()) {
				// Read and delivered receipts update status through the notification object and
				// keep requestRefresh set, so the list is refreshed in the finally block.
				c2dmNotification.setRead();
				requestRefresh = true;
			} else if(payloadInt == TypeID.TID_DELIVERED_MESSAGE.getValue()) {
				c2dmNotification.setDelivered();
				requestRefresh = true;
			} else {

				// The row ID returned by save is stored on the notification before the delivery
				// response, so the responder works with the saved row.
				c2dmNotification.setRowID(c2dmNotification.save());


				try {
					// update the delivered flag for this message
					new DeliveryResponder().processNotification2(c2dmNotification);
					// requestRefresh is cleared only if processNotification2 returns normally; if
					// it throws, the finally block still posts REFRESH_LIST.
					requestRefresh = false;
				} catch (Exception e) {
					Log.d("PageOne", getClass().getSimpleName() + ":Exception:" + e.getMessage(), e);
				}

				// Normal messages get a user-visible notification; lone-worker commands skip it
				// and go to processLoneWorker instead.
				if(RestProviderClient.isLoneWorkerCommmand(payloadInt) == false) {

					String label = c2dmNotification.getDisplayName();

					Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher);

					NotificationCompat.Builder notify = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID);
					notify.setSmallIcon(R.drawable.new_notify);
					notify.setLargeIcon(icon);
					notify.setContentTitle("New message from " + c2dmNotification.getContactDisplayName());
					notify.setContentText(c2dmNotification.getSubject());
					notify.setAutoCancel(true);
					notify.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
					notify.setChannelId(NOTIFICATION_CHANNEL_ID);
					notify.setTicker(label);
					notify.setColor(0x00073B58);

					// "notifyListPref" defaults to "Loud". "Default" uses the system sound and
					// vibration, "Loud" plays the bundled sound on a separate thread, and any
					// other value adds neither.
					String notifyMode =  PreferenceManager.getDefaultSharedPreferences(appContext).getString("notifyListPref", "Loud");

					if(notifyMode.equalsIgnoreCase("Default")) {
						notify.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);
					}

					notify.setContentIntent(pendingIntent);

					Notification notification = notify.build();
					NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

					// The channel only has to exist before notify is called; this branch and the
					// -1 branch register different names under the same NOTIFICATION_CHANNEL_ID.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						int importance = NotificationManager.IMPORTANCE_HIGH;
						NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "my_channel", importance);
						notificationChannel.setDescription("This is my channel");
						notificationChannel.enableLights(true);
						notificationChannel.setLightColor(Color.RED);
						notificationChannel.enableVibration(true);
						notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
						notificationChannel.setShowBadge(false);
						notificationManager.createNotificationChannel(notificationChannel);
					}

					// Set the notification
					notificationManager.notify(NOTIF_MSG_ID, notification);

					// Playback runs on its own thread so that preparing the MediaPlayer does not
					// hold up the rest of this callback.
					if(notifyMode.equalsIgnoreCase("Loud")) {
						Thread mThread = new Thread(new PlayMySound());
						mThread.start();
					}

					// The repeating alarm starts for every normal message, whatever the notify
					// mode is.
					getRepeatingNotificationUtil().startAlarmService();


					// Now set the UI update parameters
					EventBus.getDefault().post(new P1RestEvent(RestEventType.MSG_RECIECED, c2dmNotification.getDisplayName(), 200));
				} else {
					// A remote start updates the service notification and posts LW_CHECK here;
					// processLoneWorker then posts LW_CHECK a second time.
					if(payloadInt ==  TypeID.TID_LW_START.getValue()) {
						getLoneWorkerServiceUtil(getApplicationContext()).updateNotification("REMOTE_STARTING");

						EventBus.getDefault().post(new P1RestEvent(RestEventType.LW_CHECK, c2dmNotification.getDisplayName(), 200));
					}

					processLoneWorker(c2dmNotification, payloadInt);

					EventBus.getDefault().post(new P1RestEvent(RestEventType.MSG_RECIECED, c2dmNotification.getDisplayName(), 200));

				}
			}

		} catch(Exception e) {
			Log.e(TAG, "Error processing message", e);
		} finally { // Whatever happens, post the refresh when it is flagged
			// The refresh is posted only when the notification has a display name and
			// requestRefresh is still set, even after an exception in the try block.
			if(c2dmNotification.getDisplayName() != null) {
				if(requestRefresh) {
					EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_LIST, c2dmNotification.getDisplayName(), 200));
				}
			}
		}
	}

	/**
	 * Builds a Gson instance with a custom adapter for GetMessages so that nested message lists
	 * inside MessageDetail are read by MessagesSerializer.
	 */
	private MessageDetail getMessageDetails(String message) {

		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(GetMessages.class, new MessagesSerializer());
		Gson gson = builder.create();

		// Gson throws on malformed JSON, and the exception reaches the caller.
		return gson.fromJson(message, MessageDetail.class);
	}

	/**
	 * Tells the UI about a received message in two ways: an EventBus MSG_RECIECED event and a
	 * broadcast whose action string carries P1_ACTION, DISPLAY_NAME and a MESSAGE bundle with TASK
	 * set.
	 */
	private void sendUIUpdate(MyC2MDNotification notification) {

		// Send a message to the UI thread

		EventBus.getDefault().post(new P1RestEvent(RestEventType.MSG_RECIECED));

		// The broadcast is sent from the context of ServiceUtil's existing instance, which
		// therefore must already exist when this is called.
		final Intent intent = new Intent("uk.co.pelvafen.android.application.P1Application");
		intent.putExtra("P1_ACTION", "GSM_MESSAGE");
		intent.putExtra("DISPLAY_NAME", notification.getDisplayName());

		Bundle b = new Bundle();
		b.putString("TASK", "MSG_RECIECED");
		intent.putExtra("MESSAGE", b);

		Context c = ServiceUtil.getExistingInstance().getApplicationContext();

		c.sendBroadcast(intent);

	}

	/**
	 * Creates the helper lazily on first use and then reuses it for the lifetime of this service
	 * instance.
	 */
	private RepeatingNotificationUtil getRepeatingNotificationUtil() {

		if(rUtil == null) {
			rUtil = new RepeatingNotificationUtil(getApplicationContext());
		}

		return rUtil;
	}

	/**
	 * Reads the screen state so the loud profile can choose between system vibration and a custom
	 * vibration pattern.
	 */
	public boolean isScreenOn() {

		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);

		return powerManager.isScreenOn();
	}

	/**
	 * Removes only the first account of this type. If there are none, nothing happens. The null
	 * callback and handler mean the removal runs asynchronously and its result is not checked.
	 */
	public void clearAccount(Context c) {

		AccountManager accountManager = AccountManager.get(c);
		android.accounts.Account[] accounts = accountManager.getAccountsByType("uk.co.pelvafen.ACCOUNT");
		if(accounts.length > 0) {
			accountManager.removeAccount(accounts[0], null, null);
		}

	}

	/**
	 * Runs the lone-worker action for a start, stop or update payload and posts LW_CHECK after
	 * each one; other payload types do nothing.
	 */
	public void processLoneWorker(MyC2MDNotification n, int payloadInt) {

		if(payloadInt == TypeID.TID_LW_START.getValue()) {
			int	duration = n.getInterval();
			// The interval has a floor of 5: an interval of 2 becomes 5, while 12 stays 12.
			if(duration < 5) { // minimum duration
				duration = 5;
			}

			try {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				editor.putInt("lwDurationPref", duration);
				editor.commit();
			}catch(Exception e) {
				Log.d("PageOne", "LoneWorker Remote", e);
			}

			// The service is started even if saving the duration failed, since the catch above
			// only logs.
			getLoneWorkerServiceUtil(getApplicationContext()).loneWorkerStarted();

			EventBus.getDefault().post(new P1RestEvent(RestEventType.LW_CHECK, n.getDisplayName(), 200));

		} else if(payloadInt ==  TypeID.TID_LW_STOP.getValue()) {
			getLoneWorkerServiceUtil(getApplicationContext()).loneWorkerStopped(true);

			EventBus.getDefault().post(new P1RestEvent(RestEventType.LW_CHECK, n.getDisplayName(), 200));

		}

		// Update is tested with a separate if rather than else-if, so it is checked independently
		// of the start and stop branches.
		if(payloadInt ==  TypeID.TID_LW_UPDATE.getValue()) {
			getLoneWorkerServiceUtil(getApplicationContext()).sendLoneWorkerUpdate();

			EventBus.getDefault().post(new P1RestEvent(RestEventType.LW_CHECK, n.getDisplayName(), 200));

		}

	}

	/**
	 * Does the same lone-worker actions without events and returns a notification builder whose
	 * title and text describe the action. For any other payload type, subject and message stay
	 * null, so the ticker becomes the string "null null" and the title falls back to it.
	 */
	public NotificationCompat.Builder processLoneWorker(Context context, Intent intentnotify, PendingIntent pending, MyC2MDNotification n, int payloadInt){

		int logo = R.drawable.lonew3_bl;

		int	duration = 5;
		String subject = null;
		String message = null;

		// Duration starts at 5 and changes only in the start branch, where it is clamped the same
		// way as in the other overload.
		if(payloadInt == TypeID.TID_LW_START.getValue()) {
			duration = n.getInterval();
			if(duration < 5) { // minimum duration
				duration = 5;
			}

			try {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putInt("lwDurationPref", duration);
				editor.commit();
			}catch(Exception e) {
				Log.d("PageOne", "LoneWorker Remote", e);
			}

			subject = "LoneWorker Started";
			message = "Service Started";

			getLoneWorkerServiceUtil(context).loneWorkerStarted();

		} else if(payloadInt ==  TypeID.TID_LW_STOP.getValue()) {
			getLoneWorkerServiceUtil(context).loneWorkerStopped();

			subject = "LoneWorker Stopped";
			message = "Service Stopped";
		}

		if(payloadInt ==  TypeID.TID_LW_UPDATE.getValue()) {
			getLoneWorkerServiceUtil(context).sendLoneWorkerUpdate();

			subject = "LoneWorker Service";
			message = "Service Update";

		}

		// The green ARGB colour 0xff55ce63 becomes the LED colour, flashing 250 ms on and 250 ms
		// off.
		return getBasicNotificationBuilder(context, logo, R.drawable.lonew3_bl, subject, message, subject + " " + message, 0xff55ce63);

	}

	/**
	 * Assumes the application object is a P1Application; any other application class would throw
	 * ClassCastException here.
	 */
	private LoneWorkerServiceUtil getLoneWorkerServiceUtil(Context context) {
		return ((P1Application)context.getApplicationContext()).getLoneWorkerServiceUtil();
	}

	/**
	 * Builds through NotificationCompat and then changes flags, defaults and sound directly on the
	 * built Notification; no content title or text is set, only the ticker.
	 */
	private Notification getBasicNotificationBuilder(Context context, int iconID, String tickerText, long time) {
		Notification newMessageNotification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(iconID)
				.setTicker(tickerText)
				.setWhen(time)
				.setTicker(tickerText)
				.setAutoCancel(true)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setChannelId(NOTIFICATION_CHANNEL_ID)
				.build();

		newMessageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		newMessageNotification.defaults |= Notification.DEFAULT_VIBRATE;
		newMessageNotification.defaults |= Notification.DEFAULT_LIGHTS;

		try {
			String profileMode = getProfileMode(context);
			// A "Loud" profile uses the bundled beep_beep_beep resource as the sound, "Default"
			// adds the system sound, and any other value leaves the notification silent apart from
			// vibration and lights.
			if(profileMode.equalsIgnoreCase("Loud")) {
				newMessageNotification.sound = Uri.parse("android.resource://" + "uk.co.pelvafen.android" + "/raw/beep_beep_beep"); // default sound raw
			} else if(profileMode.equalsIgnoreCase("Default")) {
				newMessageNotification.defaults |= Notification.DEFAULT_SOUND;
			}
		}catch(Exception e) {
			Log.d("PageOne", "Base Notification", e);
		}

		return newMessageNotification;
	}

	/**
	 * Applies the same profile rules as the builder version above, but constructs the Notification
	 * directly from the icon, ticker text and time.
	 */
	private Notification getBasicNotification(Context context, int iconID, String tickerText, long time) {
		Notification newMessageNotification = new Notification(iconID, tickerText, time);
		newMessageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		newMessageNotification.defaults |= Notification.DEFAULT_VIBRATE;
		newMessageNotification.defaults |= Notification.DEFAULT_LIGHTS;

		try {
			String profileMode = getProfileMode(context);
			if(profileMode.equalsIgnoreCase("Loud")) {
				newMessageNotification.sound = Uri.parse("android.resource://" + "uk.co.pelvafen.android" + "/raw/beep_beep_beep"); // default sound
			} else if(profileMode.equalsIgnoreCase("Default")) {
				newMessageNotification.defaults |= Notification.DEFAULT_SOUND;
			}
		}catch(Exception e) {
			Log.d("PageOne", "Base Notification", e);
		}

		return newMessageNotification;
	}

	/**
	 * The title is the subject when it has at least one non-blank character, otherwise the ticker;
	 * for example, a subject of "  " gives the ticker as the title.
	 */
	private NotificationCompat.Builder getBasicNotificationBuilder(Context context, int logo, int smallIcon, String subject, String message, String ticker, int ledColour) {

		NotificationCompat.Builder n = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

		String profilemode = PreferenceManager.getDefaultSharedPreferences(context).getString("notifyListPref", "Loud");

		P1Application args = (P1Application)context.getApplicationContext();

		if(subject != null && subject.trim().length() >= 1) {
			n.setContentTitle(subject);
		} else {
			n.setContentTitle(ticker);
		}

		n.setTicker(ticker);
		n.setWhen(System.currentTimeMillis());
		n.setContentInfo("1");
		n.setSmallIcon(smallIcon);
		n.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		n.setChannelId(NOTIFICATION_CHANNEL_ID);
		n.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		n.setNumber(1);
		n.setAutoCancel(true);

		// Silent, Default and unknown profiles all end up with the system sound and vibration;
		// only Loud behaves differently, depending on the screen state.
		if(profilemode.equalsIgnoreCase("Silent")) {
			n.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		} else if(profilemode.equalsIgnoreCase("Default")) {
			n.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}
		else if (profilemode.equalsIgnoreCase("Loud")) {
			if (isScreenOn()) {
				n.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			} else {
				n.setDefaults(NotificationCompat.DEFAULT_SOUND);
				// With the screen off, the Loud profile uses a custom vibration pattern: start at
				// once, then alternate vibrate and pause timings in milliseconds.
				n.setVibrate(new long[] { 0, 250, 200, 250, 150, 150, 75,
						150, 75, 150 });
			}
		} else {
			n.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}

		n.setContentTitle(subject != null && subject.trim().length() >= 1 ? subject : ticker);
		n.setContentText(message);
		// LED timing is 250 ms on and 250 ms off, in the colour the caller passes.
		n.setLights(ledColour, 250, 250);

		return n;
	}

	/**
	 * Synchronized, so overlapping sound threads prepare players one at a time; each call replaces
	 * the mediaPlayer field with a new player.
	 */
	private synchronized void startSound() {

		try {


			String url = "android.resource://" + "uk.co.pelvafen.android" + "/raw/beep_beep_beep"; // default sound

			Uri uri = Uri.parse(url);

			// The completion listener releases the player once playback ends, and the catch below
			// releases it on failure.
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mediaPlayer.setDataSource(getApplicationContext(), uri);

			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

			// Raises the device's music stream to its maximum before playback; the volume is not
			// restored afterwards.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

			Log.d("PageOne", "Max Volume = " + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

			mediaPlayer.setVolume(1.0f, 1.0f);

			mediaPlayer.setLooping(false); // no looping

			Log.d("PageOne", "Starting PlayBack");

			// prepare is synchronous and blocks the calling thread, which is why this runs from
			// PlayMySound on its own thread.
			mediaPlayer.prepare();
			mediaPlayer.start();


		}
		catch(Exception e) {
			Log.e("PageOne", "startSound", e);
			e.printStackTrace();
			// Releases a player that failed during setup or preparation.
			if(mediaPlayer != null) {
				mediaPlayer.release();
			}
		}
	}

	/**
	 * Returns the "notifyListPref" value, or "Loud" when no value is stored.
	 */
	private static String getProfileMode(Context context) {

		String matchText = "Loud";

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		matchText = pref.getString("notifyListPref", "Loud");

		return matchText;
	}

	/**
	 * Carries the raw decoded message and the sender to the activity, marked as an uncompleted
	 * notification.
	 */
	public static Intent getNotificationIntent(Context context, String from, String message, Class c) {
		// PendingIntent that will start a received message in our activity
		Intent ICM = new Intent(context, c);
		ICM.putExtra("message", message);
		ICM.putExtra("from", from);

		ICM.putExtra("TYPE", "NOTIFICATION");
		ICM.putExtra("COMPLETED", "FALSE");
		long time = System.currentTimeMillis();
		// The current time in milliseconds gives each intent a distinct UNIQUE-ID extra.
		ICM.putExtra("UNIQUE-ID", time);
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
		// context such as this service.
		ICM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return ICM;
	}



	/**
	 * Builds a "TEST MESSAGE" intent for ResponderActivity with single-top, reorder-to-front and
	 * no-history flags, so an existing instance is reused and is not kept in history.
	 */
	public Intent getTestServiceIntent(Context context) {

		try {

		// PendingIntent that will start a received message in our activity
		Intent ICM = new Intent(context, ResponderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("TYPE", "TEST MESSAGE");
		ICM.putExtras(bundle);
		long time = System.currentTimeMillis();
		ICM.putExtra("UNIQUE-ID", time);


		ICM.addFlags(Intent.FLAG_FROM_BACKGROUND);
		ICM.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ICM.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ICM.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		ICM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return ICM;

		}catch(Exception e) {
			// On failure the exception is shown as a toast and logged, and the method returns
			// null.
			Toast.makeText(context, "Exception" + e.getMessage(), Toast.LENGTH_LONG).show();
			Log.e("PageOne Provider", "SHIT EXCEPTION", e);
		}

		return null;

	}

	/**
	 * Inner class, so run can call the enclosing service's startSound.
	 */
	public class PlayMySound implements Runnable {

		@Override
		public void run() {
			// Play the sound at background thread priority
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// The thread priority is lowered before playback starts, so the sound setup competes
			// less with foreground work.
			startSound();

		}

	}

	/**
	 * Every builder and both channel registrations share this one channel ID, so all notifications
	 * from this service post to the same channel.
	 */
	public static final String NOTIFICATION_CHANNEL_ID = "4655";
}
