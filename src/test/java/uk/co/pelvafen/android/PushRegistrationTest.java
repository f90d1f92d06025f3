/*
 * Checks how the app keeps and registers its FCM push token with the StubServer. A token handed in
 * through FCMInstanceIDLstenerService is written to the registrationKey preference at once, but
 * the server shows the device REGISTERED only while an account is signed in. Tests delete the
 * device registration on the server before the next step, so a later REGISTERED can only come from
 * a new registration by the app.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import uk.co.pelvafen.android.fcm.FCMInstanceIDLstenerService;

/** J39: push tokens stored and registered with the stand-in server (FCMInstanceIDLstenerService, login, settings). */
@RunWith(AppProcessRunner.class)
public class PushRegistrationTest {
    private static final String ALICE_SEEN_BY_BOB = "rest/v1/bob/SmartDevice/alice?password=bob-pass";
    /**
     * Substring polled for in bob's view of alice's device.
     */
    private static final String REGISTERED = "\"AppStatus\":\"REGISTERED\"";
    /**
     * DELETE path that removes alice's device registration, resetting the server to a state where
     * REGISTERED must be earned again.
     */
    private static final String FORGET_DEVICE = "responder/alice/smartdevice/registration?password=alice-pass&deviceID=a1b2c3d4e5f60718&applicationID=RESPONDER";
    private StubServer server;
    private PushSupport fcm;
    private final AppHost host = new AppHost();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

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
    public void aNewTokenIsKeptAndRegisteredWheneverAnAccountExists() throws Exception {
        Journeys.toLoginForm(host, server.url);
        fcm.newToken("token-one");
        assertEquals("token-one", prefs.getString("registrationKey", null));
        // No account yet, so the token is kept but the server still reports the device as
        // unregistered.
        assertTrue(fcm.call("GET", ALICE_SEEN_BY_BOB, null).contains("\"AppStatus\":\"UNREGISTERED\""));

        // Signing in registers the token already stored.
        Journeys.signIn(host, "alice", "alice-pass");
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, REGISTERED));

        fcm.call("DELETE", FORGET_DEVICE, null);
        // With an account present, a new token alone must lead to a new registration.
        fcm.newToken("token-two");
        assertEquals("token-two", prefs.getString("registrationKey", null));
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, REGISTERED));
    }

    @Test
    public void theTokenFirebaseHandsInIsTheOneKeptAndRegistered() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        // Firebase hands the app a token only through onNewToken, before its own store has it.
        Robolectric.buildService(FCMInstanceIDLstenerService.class).create().get().onNewToken("token-fresh");
        // Lets the registration started by onNewToken reach the server before polling.
        host.settle();
        assertEquals("token-fresh", prefs.getString("registrationKey", null));
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, REGISTERED));
    }

    @Test
    public void pushRegistrationInSettingsRegistersTheTokenAgain() throws Exception {
        Journeys.toLoginForm(host, server.url);
        fcm.newToken("token-one");
        Journeys.signIn(host, "alice", "alice-pass");
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, REGISTERED));
        fcm.call("DELETE", FORGET_DEVICE, null);

        // Opens settings from the menu of whatever activity sign-in left on top.
        shadowOf(host.top()).clickMenuItem(R.id.preferences);
        PreferenceActivity settings = (PreferenceActivity) host.settle();
        Preference push = settings.findPreference("cloudRegPref");
        // Summary shown while a token is registered.
        assertEquals("Service subscribed", push.getSummary());
        ListView list = settings.getListView();
        // PreferenceActivity dispatches clicks through its list, so the preference's position is
        // found by identity and that row is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == push) list.performItemClick(null, i, i);
        }
        host.settle();
        // The click opens a confirmation dialog offering to re-subscribe.
        assertTrue(host.visibleTexts().contains("Re-subscribe"));
        host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Re-subscribing registers again with the same token-one, since no new token was issued.
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, REGISTERED));
        assertEquals("token-one", prefs.getString("registrationKey", null));
    }
}
