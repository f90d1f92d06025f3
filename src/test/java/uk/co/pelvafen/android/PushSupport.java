package uk.co.pelvafen.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import uk.co.pelvafen.android.fcm.FCMInstanceIDLstenerService;
import uk.co.pelvafen.android.fcm.FCMListenerService;

/**
 * Test helper for the push and sync tests: plays what Firebase and the phone hand the app
 * (battery state, ANDROID_ID, a token, a delivered push) and talks to the stand-in server as
 * another client would.
 */
public class PushSupport {
    static final String SENDER_ID = "123456789012";   // the app's gcm_defaultSenderId
    private final AppHost host;
    private final String url;

    PushSupport(AppHost host, String url) {
        this.host = host;
        this.url = url;
    }

    void battery(int percent) {
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Firebase gets a new token: it stores it where FirebaseInstanceId reads it, then calls onNewToken. */
    void newToken(String token) throws Exception {
        Class<?> store = Class.forName("com.google.firebase.messaging.Store");
        Constructor<?> make = store.getConstructor(Context.class);
        make.setAccessible(true);
        Method save = store.getMethod("saveToken", String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        save.invoke(make.newInstance(host.app), "", SENDER_ID, token, "1");
        Robolectric.buildService(FCMInstanceIDLstenerService.class).create().get().onNewToken(token);
        host.settle();
    }

    /** FCM delivers a push whose "data" is the URL-encoded {"field":[{"@id":k,"$":v}...]} of the pairs. */
    void push(String... idValue) throws Exception {
        StringBuilder json = new StringBuilder("{\"field\":[");
        for (int i = 0; i < idValue.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"@id\":\"").append(idValue[i]).append("\",\"$\":\"").append(idValue[i + 1]).append("\"}");
        }
        json.append("]}");
        pushData(URLEncoder.encode(json.toString(), "UTF-8"));
    }

    void pushData(String data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder(SENDER_ID + "@fcm.googleapis.com");
        if (data != null) message.addData("data", data);
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(message.build());
        host.settle();
    }

    /** One call to the stand-in server (path and query after its base URL); returns the body. */
    String call(String method, String pathAndQuery, String jsonBody) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        if (jsonBody != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", jsonBody.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(jsonBody.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** bob sends alice a text through the server; returns the server's reply. */
    String bobSendsAlice(String text) throws Exception {
        return call("PUT", "rest/v1/bob/smartMessage?password=bob-pass", "{\"field\":[{\"@id\":\"msg.type\",\"$\":\"180\"},"
                + "{\"@id\":\"msg.destination\",\"$\":\"alice\"},{\"@id\":\"msg.text\",\"$\":\"" + URLEncoder.encode(text, "UTF-8") + "\"}]}");
    }

    /**
     * Lets the app's network calls finish (their replies arrive on other threads) until the server's answer to
     * GET path contains text; 10 s at most.
     */
    boolean serverSoonShows(String path, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (call("GET", path, null).contains(text)) return true;
            Thread.sleep(50);
            host.settle();
        }
        return false;
    }

    /** Lets the app's network replies arrive until the app's state meets the condition; 10 s at most. */
    boolean soon(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.settle();
        }
        return condition.getAsBoolean();
    }
}
