package uk.co.pelvafen.android;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Test helper for the login and main-screen tests: waiting as a person waits, menus, settings lists, the stand-in over HTTP. */
class AccountSteps {

    /** Lets the app run until the condition holds: its REST replies come back on other threads. At most 20 s. */
    static Activity until(AppHost host, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            host.settle();
            if (condition.getAsBoolean()) return host.top();
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not get there in 20 s; showing " + host.visibleTexts());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app run for a while of real time, so that the replies to what it has sent come back and are handled. */
    static Activity settleFor(AppHost host, long millis) {
        long end = System.currentTimeMillis() + millis;
        return until(host, () -> System.currentTimeMillis() > end);
    }

    /** Opens the options menu of the top activity and picks the item, which must be on it. */
    static Activity menu(AppHost host, int id) {
        Activity top = host.top();
        RoboMenu menu = new RoboMenu(top);
        top.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertNotNull("menu item missing", item);
        top.onOptionsItemSelected(item);
        return host.settle();
    }

    /** Taps a preference of the settings screen (a check box toggles, a list opens its dialog). */
    static void tap(AppHost host, String key) {
        PreferenceActivity settings = (PreferenceActivity) host.top();
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) list.performItemClick(null, i, i);
        }
        host.settle();
    }

    /** Taps a list preference on the settings screen and picks one entry of its dialog. */
    static Activity choose(AppHost host, String key, int entry) {
        tap(host, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        return host.settle();
    }

    /** Presses the button that shows this text on the top activity. */
    static Activity press(AppHost host, String text) {
        View button = find(host.top().getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        return host.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** HTTP status of a request to the stand-in server. */
    static int status(String method, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        return c.getResponseCode();
    }

    /** Body of a GET to the stand-in server. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
