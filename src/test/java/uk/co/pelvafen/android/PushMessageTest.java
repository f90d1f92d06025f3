/*
 * Exercises the app's push handling end to end. Each test starts a fresh StubServer, signs alice
 * in where it needs an account, and hands FCMListenerService crafted pushes through PushSupport,
 * whose push call turns id/value pairs into the fields of one push. It then checks the local
 * history store, notifications, alarms, shared preferences, accounts and what the server reports
 * back. Server-side effects are polled with serverSoonShows, because the app's calls to the server
 * finish on other threads.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.receiver.NotificationRepeatingAlarm;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/** J38: pushes handed to FCMListenerService as FCM would, against the stand-in server. */
@RunWith(AppProcessRunner.class)
public class PushMessageTest {
    /**
     * Bob's view of alice's device state on the server; tests poll it for values the app reports
     * after a push.
     */
    private static final String ALICE_SEEN_BY_BOB = "rest/v1/bob/SmartDevice/alice?password=bob-pass";
    private StubServer server;
    private PushSupport fcm;
    private final AppHost host = new AppHost();
    /**
     * The default preferences of the app under test, so assertions read the same store the app
     * writes.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

    @Before
    public void startServer() throws Exception {
        // A new server per test, so server ids such as the row numbers below start afresh in each
        // test.
        server = new StubServer();
        fcm = new PushSupport(host, server.url);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void signInAlice() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Assumes a non-empty list; an empty one makes get(-1) throw.
     */
    private static HistoryDB last(List<HistoryDB> rows) {
        return rows.get(rows.size() - 1);
    }

    @Test
    public void aNewMessageIsStoredInFullAckedNotifiedRemindedAndListed() throws Exception {
        // Set before sign-in and before the push, so the reminder alarm checked below can be
        // scheduled when the message arrives.
        prefs.edit().putString("recurringNotificationsPref", "15").commit();   // reminder chosen earlier in settings
        signInAlice();
        fcm.bobSendsAlice("Hello Alice, here is the whole of a long message");   // bob's copy is row 1, alice's row 2

        // The push carries only the start of the text and msg.truncated 1, so the full text
        // asserted below can only have come from the server copy with id 2.
        fcm.push("msg.type", "180", "msg.source", "bob", "msg.destination", "alice", "msg.text", "Hello Alice, here",
                "msg.truncated", "1", "msg.rid", "2", "msg.urrid", "2", "msg.tx", "5");

        HistoryDB row = last(DbProviderClientSyn.getInstance().findAllHistories());
        assertEquals("Hello Alice, here is the whole of a long message", row.getMessagetext());
        // The source arrives as "bob" but is stored upper-cased.
        assertEquals("BOB", row.getRemote_address());
        Notification shown = shadowOf(notifications()).getNotification(2004);
        assertEquals("4655", shown.getChannelId());
        assertEquals("New message from Bob", shown.extras.getString(Notification.EXTRA_TITLE));   // bob's name from the contacts
        // Exactly the first 40 characters of the full text; the conversation list below shows the
        // first 30.
        assertEquals("Hello Alice, here is the whole of a long", shown.extras.getString(Notification.EXTRA_TEXT));
        List<String> alarms = new ArrayList<>();
        // Collects the target component of every scheduled alarm, to find one aimed at
        // NotificationRepeatingAlarm.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.add(String.valueOf(shadowOf(a.operation).getSavedIntent().getComponent()));
        }
        assertTrue(alarms.contains(new ComponentName(host.app, NotificationRepeatingAlarm.class).toString()));
        assertTrue(host.visibleTexts().containsAll(List.of("BOB (1)", "Hello Alice, here is the whole")));
        // The sender's messagebox on the server must show the message as delivered, which the app
        // acknowledges asynchronously.
        assertTrue(fcm.serverSoonShows("rest/v1/bob/messagebox?password=bob-pass", "\"delivered\",\"$\":\"1\""));
    }

    @Test
    public void deliveredReadAndSilentPingPushesUpdateTheStoreAndTheServer() throws Exception {
        // Alice sends bob a message directly on the server before signing in; the form-style "+"
        // must come back as a space in the stored row.
        fcm.call("PUT", "rest/v1/alice/smartMessage?password=alice-pass",
                "{\"field\":[{\"@id\":\"msg.type\",\"$\":\"180\"},{\"@id\":\"msg.destination\",\"$\":\"bob\"},{\"@id\":\"msg.text\",\"$\":\"Sent+earlier\"}]}");
        // The sync at sign-in stores that sent row first, which is why rows.get(0) is checked at
        // the end.
        signInAlice();   // the first message sync brings alice's sent row (server id 1)
        fcm.bobSendsAlice("Are you there?");
        fcm.push("msg.type", "180", "msg.source", "bob", "msg.destination", "alice", "msg.text", "Are+you+there%3F", "msg.rid", "4", "msg.urrid", "4");

        // Refers back to the received message by msg.lid 4; afterwards that row has status 207 and
        // "DELIVERED".
        fcm.push("msg.type", "182", "msg.source", "bob", "msg.destination", "alice", "msg.urrid", "4", "msg.tx", "9", "msg.lid", "4");
        HistoryDB received = last(DbProviderClientSyn.getInstance().findAllHistories());
        assertEquals(207, received.getStatus().intValue());
        assertEquals("DELIVERED", received.getStatusdescription());

        // Names server id 1, alice's earlier sent row; both that row and the received row end at
        // status 205.
        fcm.push("msg.type", "200", "msg.source", "bob", "msg.destination", "alice", "msg.urrid", "1");
        // The battery level must be set before the next push, because the server is then expected
        // to report exactly this 55.
        fcm.battery(55);
        fcm.push("msg.type", "17", "msg.source", "bob", "msg.destination", "alice", "msg.rid", "0");

        List<HistoryDB> rows = DbProviderClientSyn.getInstance().findAllHistories();
        assertEquals("Sent earlier", rows.get(0).getMessagetext());
        assertEquals(205, rows.get(0).getStatus().intValue());   // the row named in the read receipt
        assertEquals(205, last(rows).getStatus().intValue());    // and, with it, the delivered ones
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, "\"BatteryStatus\":\"55\""));
    }

    @Test
    public void serverUrlPushIsTakenOnlyFromTheListAndLocationPushSwitchesSharing() throws Exception {
        signInAlice();
        // A URL the app does not accept leaves the stored URL at the test server's address.
        fcm.push("msg.type", "191", "remote.url", "http://elsewhere.example/");
        assertEquals(server.url, prefs.getString("URL", null));

        fcm.push("msg.type", "191", "remote.url", "https://smart.pager.example/");
        assertEquals("https://smart.pager.example/", prefs.getString("URL", null));

        // Each push writes its enabled value straight into locationPref, first "0" and then "1".
        fcm.push("msg.type", "192", "remote.location.enabled", "0");
        assertEquals("0", prefs.getString("locationPref", null));
        fcm.push("msg.type", "192", "remote.location.enabled", "1");
        assertEquals("1", prefs.getString("locationPref", null));
    }

    @Test
    public void loneWorkerPushesStartUpdateAndStopTheService() throws Exception {
        signInAlice();
        // After this push lwDurationPref reads 5 while the server shows the pushed interval 3.
        fcm.push("msg.type", "160", "msg.source", "bob", "msg.destination", "alice", "msg.rid", "0", "lw.interval", "3");
        assertEquals(5, prefs.getInt("lwDurationPref", -1));
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, "\"LwStatus\":\"1\",\"LwInterval\":\"3\""));

        // After this push the server shows interval 5, the value lwDurationPref held.
        fcm.push("msg.type", "162", "msg.source", "bob", "msg.destination", "alice", "msg.rid", "0");
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, "\"LwStatus\":\"1\",\"LwInterval\":\"5\""));

        fcm.push("msg.type", "161", "msg.source", "bob", "msg.destination", "alice", "msg.rid", "0");
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, "\"LwStatus\":\"0\""));
    }

    @Test
    public void remoteWipeEmptiesTheStoreRemovesTheAccountAndSignsOut() throws Exception {
        signInAlice();
        // Proves contacts existed, so the null below shows the wipe removed them.
        assertFalse(DbProviderClientSyn.getInstance().loadAllContacts().isEmpty());

        fcm.push("msg.type", "190");

        // After the wipe these lookups return null rather than an empty list.
        assertNull(DbProviderClientSyn.getInstance().loadAllContacts());
        assertNull(DbProviderClientSyn.getInstance().findAllTemplates());
        assertNull(DbProviderClientSyn.getInstance().findAccountByUsername("alice"));
        assertEquals(0, AccountManager.get(host.app).getAccounts().length);
        assertFalse(ServiceUtil.isAuthenticated());
    }

    @Test
    public void pushWithoutDataIsDroppedAndOneWithoutTypeShowsTheLoneWorkerNotice() throws Exception {
        signInAlice();
        // Neither a push with no data entry nor one with empty data may show any notification.
        fcm.pushData(null);
        fcm.pushData("");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Fields but no msg.type: this shows notification 2002 yet stores no history row, so
        // findAllHistories returns null.
        fcm.push("msg.source", "bob", "msg.text", "no+type");
        Notification notice = shadowOf(notifications()).getNotification(2002);
        assertEquals("Lone Worker Update!", notice.tickerText.toString());
        assertNull(DbProviderClientSyn.getInstance().findAllHistories());
    }
}
