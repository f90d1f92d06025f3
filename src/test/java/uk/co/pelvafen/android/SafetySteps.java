package uk.co.pelvafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import uk.co.pelvafen.android.activity.ResponderActivity;

/** Test helper for the SOS and lone-worker tests: what the device and the people around it do. */
class SafetySteps implements AutoCloseable {
    final StubServer server;
    final AppHost host = new AppHost();
    final List<MediaPlayer> players = new ArrayList<>();

    /** Sounds are kept to be checked; then the stand-in server. */
    SafetySteps() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        server = new StubServer();
    }

    @Override
    public void close() {
        server.close();
    }

    Activity signIn(String user) {
        Journeys.toLoginForm(host, server.url);
        return Journeys.signIn(host, user, user + "-pass");
    }

    /** Settles the app while its REST calls come back, until the condition holds (10 s at most). */
    void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            host.settle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached; screen shows " + host.visibleTexts());
    }

    /** Lets answers that might still come back arrive (for checking that nothing was sent). */
    void quiet() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            host.settle();
        }
    }

    /** One field of a user's device state as the stand-in shows it to bob (GET SmartDevice/{user}). */
    String device(String user, String field) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url + "rest/v1/bob/SmartDevice/" + user
                    + "?password=bob-pass").openConnection();
            String json = new String(c.getInputStream().readAllBytes());
            Matcher m = Pattern.compile("\"" + field + "\":\"([^\"]*)\"").matcher(json);
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    long deviceNumber(String user, String field) {
        return Long.parseLong(device(user, field));
    }

    /** A push as another user's device makes it (PUT smartMessage), e.g. from bob to carol. */
    void push(String from, String to, int type, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url + "rest/v1/" + from + "/smartMessage?password="
                + from + "-pass").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"field\":[{\"@id\":\"msg.type\",\"$\":\"" + type + "\"},{\"@id\":\"msg.destination\",\"$\":\""
                + to + "\"},{\"@id\":\"msg.text\",\"$\":\"" + text + "\"},{\"@id\":\"msg.tx\",\"$\":\"0\"}]}").getBytes());
        if (c.getResponseCode() != 200) throw new IllegalStateException("push " + c.getResponseCode());
    }

    /** Taps the conversation row of the main screen (or message row of a thread) showing the text. */
    Activity clickRow(String text) {
        Activity top = host.top();
        ListView list = top.findViewById(top instanceof ResponderActivity ? R.id.memberList : R.id.myList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return host.settle();
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    Activity type(String text) {
        ((TextView) host.top().findViewById(R.id.sendMessageText)).setText(text);
        return host.click(R.id.sendMessageBtn);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    AlarmManager alarms() {
        return (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The lone-worker one-shot alarm (request code 10001, no action), or null. */
    ScheduledAlarm timer() {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (alarm.interval == 0 && shadowOf(alarm.operation).getSavedIntent().getAction() == null) return alarm;
        }
        return null;
    }

    /** The ongoing lone-worker notification (id 2005). */
    Notification notification() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2005);
    }

    static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** Puts the lone-worker widget on the home screen, as the launcher does; returns its id. */
    int addWidget() {
        return shadowOf(AppWidgetManager.getInstance(host.app)).createWidget(
                uk.co.pelvafen.android.receiver.LoneWorkerWidget.class, R.layout.widget_lone_worker);
    }

    View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(id);
    }

    /**
     * The phone is at lat,lng (its GPS has the fix) and the fused location provider delivers that fix to each
     * PendingIntent the app asked it for, with the extras Play services puts in.
     */
    void fixAt(double lat, double lng) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (PendingIntent to : PlayServices.requests) {
            to.send(host.app, 0, new Intent().putExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED, fix)
                    .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix))));
        }
        host.settle();
    }

    /**
     * Google Play services' fused location provider, which Robolectric does not have: the app's check finds Play
     * services, and LocationServices hands out a client that keeps the PendingIntents that updates are asked for.
     */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        static final List<PendingIntent> requests = new ArrayList<>();

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(LocationServices.class)
    public static class FusedLocation {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocation.class.getClassLoader(),
                    new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        if (args != null && args[args.length - 1] instanceof PendingIntent) {
                            if (method.getName().equals("requestLocationUpdates")) PlayServices.requests.add((PendingIntent) args[1]);
                            if (method.getName().equals("removeLocationUpdates")) PlayServices.requests.remove(args[0]);
                        }
                        return null;
                    });
        }
    }

    /**
     * The home screen's part of AppWidgetManager.updateAppWidget(ComponentName, RemoteViews), which Robolectric
     * leaves out: the system applies the views to every widget of that provider.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
