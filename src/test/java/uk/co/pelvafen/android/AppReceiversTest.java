/*
 * Tests how the application's receivers react: a broadcast from the app itself, and screen on/off
 * broadcasts from the system. Each test runs in a sandbox of its own under AppProcessRunner, with
 * a fresh AppHost. Each also gets its own stub server, started before the test and closed after
 * it. Both tests sign in through the login form first, then trigger a broadcast and check its
 * visible effect: a toast, a notification, or a request that reaches the stub server.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import uk.co.pelvafen.android.application.P1Application;

/** P1Application's receivers: the app's own broadcasts (onP1DefaultReceive) and the screen on/off receiver. */
@RunWith(AppProcessRunner.class)
public class AppReceiversTest {
    private StubServer server;
    private PushSupport fcm;
    private final AppHost host = new AppHost();

    /**
     * The server must exist before PushSupport is built, because PushSupport is given its url.
     */
    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        fcm = new PushSupport(host, server.url);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void theAppsBroadcastsAreHandledOnceTheMainScreenHasRegisteredTheReceiver() {
        P1Application app = (P1Application) host.app;
        Journeys.toLoginForm(host, server.url);
        // The main screen is not up yet, so no receiver is registered and no toast appears.
        app.broadCastInfo("Login", "Login", "Step 8b, Running Request");
        host.settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        Journeys.signIn(host, "alice", "alice-pass");
        app.broadCastInfo("Login", "Login", "Step 8b, Running Request");
        host.settle();
        // The toast text is built from the three broadcast arguments; the expected string is
        // compared as a whole.
        assertEquals("Remote request [Login:99] Info, Step 8b, Running Request", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeQuickPowerKeyPressesSendAnSosOnceSwitchedOnInSettings() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        shadowOf(host.top()).clickMenuItem(R.id.preferences);
        host.settle();
        AccountSteps.tap(host, "sosPowerKeyPref");
        assertTrue(((CheckBoxPreference) ((PreferenceActivity) host.top()).findPreference("sosPowerKeyPref")).isChecked());
        // Switching the check box on must also post this notification, found by its id.
        Notification monitor = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2006);
        assertEquals("SOS power key active", shadowOf(monitor).getContentTitle());

        // Off, on, off within one settle each stand for three quick power key presses.
        for (String screen : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
            host.app.sendBroadcast(new Intent(screen));
            host.settle();
        }

        // The SOS is checked where it arrives: the stub server must show the Sos field set for the
        // signed-in user.
        assertTrue(fcm.serverSoonShows("rest/v1/bob/SmartDevice/alice?password=bob-pass", "\"Sos\":\"1\""));
    }
}
