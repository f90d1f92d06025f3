/*
 * Robolectric tests that run lone working through the app's own screen, notification buttons,
 * home-screen widget, conversation view and scheduled alarms, then check the outcome in alice's
 * device record on the server. Each test gets a fresh SafetySteps from start and closes it in
 * stop, so no server or app state carries from one test to the next. The helpers turn a gesture
 * into what the app receives: fire waits out an alarm's delay and sends its PendingIntent, press
 * sends a notification action, and clickPref taps a preference row. Server-side fields are read
 * through lw and waited for with s.until rather than asserted at once.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.pelvafen.android.activity.LWHistoryDetailActivity;
import uk.co.pelvafen.android.activity.LWPreferenceActivity;
import uk.co.pelvafen.android.activity.LoneWorkerActivity;
import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.location.LWLocationService;

/** J22-J25, J40, J43: the lone-worker screens, alarm, notification and widget, against the stand-in server. */
@RunWith(AppProcessRunner.class)
@Config(shadows = {SafetySteps.WidgetHost.class, SafetySteps.PlayServices.class, SafetySteps.FusedLocation.class})
public class LoneWorkerTest {
    // Shared by every helper; it gives the app host, the server, and lookups for the timer alarm,
    // the notification and widgets, all for one test only.
    private SafetySteps s;

    @Before
    public void start() throws Exception {
        // Built anew before each test.
        s = new SafetySteps();
    }

    @After
    public void stop() {
        // Closed after each test, whether it passed or failed.
        s.close();
    }

    // Reads one field of alice's device record as a string; the tests treat LwStatus "1" as
    // running and "0" as stopped, and use a rise in LwStartTime as proof that an update reached
    // the server.
    private String lw(String field) {
        return s.device("alice", field);
    }

    /** From the main screen: the lone-worker screen, the interval dragged to the value, Start. */
    private void startFromScreen(int minutes) throws Exception {
        // Needs the main screen on top, because the lone-worker button lives there.
        s.host.click(R.id.lonewIB);
        ((SeekBar) s.host.top().findViewById(R.id.lwSeekBar)).setProgress(minutes);
        s.host.click(R.id.lwStartBtn);
        // Waits for both the server status and the on-screen label, so callers can rely on either
        // afterwards.
        s.until(() -> "1".equals(lw("LwStatus")) && s.host.visibleTexts().contains("Active"));
    }

    private void fire(ScheduledAlarm alarm) throws Exception {
        // Advances the clock by the time left before the alarm is due, e.g. a trigger 5 minutes
        // ahead waits 300000 ms, then sends the alarm and settles so the app handles it.
        s.host.waitFor(alarm.triggerAtTime - SystemClock.elapsedRealtime());
        alarm.operation.send();
        s.host.settle();
    }

    private void press(String action) throws Exception {
        // Actions are matched by exact title, and only the first match is sent.
        for (Notification.Action a : s.notification().actions) {
            if (a.title.toString().equals(action)) {
                a.actionIntent.send();
                s.host.settle();
                return;
            }
        }
        // No action with that title fails the test with the title as the message.
        throw new AssertionError(action);
    }

    private void clickPref(String key) {
        // Casts the top activity, so this only works while a PreferenceActivity is showing.
        ListView list = ((PreferenceActivity) s.host.top()).getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Rows are matched by preference key, and every adapter item is cast to Preference.
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                // Clicking with a freshly built row view goes through the list's click path, so
                // the preference's own handling runs (toggling it or opening its choice dialog).
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                s.host.settle();
                return;
            }
        }
        // An unknown key fails the test with the key as the message.
        throw new AssertionError(key);
    }

    private void chooseReminders(int position) {
        // Opens the lone-worker screen, its options menu and then the reminder setting, and picks
        // a choice from the dialog by position.
        s.host.click(R.id.lonewIB);
        shadowOf(s.host.top()).clickMenuItem(R.id.lwMenOptions);
        s.host.settle();
        clickPref("lwReminderPref");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position is also passed as the item id.
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        s.host.settle();
    }

    private String widgetText(int widget) {
        // The next-update label of the given widget.
        return ((TextView) s.widget(widget).findViewById(R.id.lwNextUpdateDueTV)).getText().toString();
    }

    @Test
    public void screenStartsUpdatesStopsAndSendsSosWithTheAlarmNotificationAndWidget() throws Exception {
        s.signIn("alice");
        int widget = s.addWidget();
        // Progress 12 is asked for; the checks below expect a 10-minute interval in the settings,
        // on the server and as "10:00" on screen.
        startFromScreen(12);
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(s.host.app).getInt("lwDurationPref", 0));
        assertEquals("10", lw("LwInterval"));
        assertTrue(s.host.visibleTexts().contains("10:00"));
        // The first reminder alarm is a wakeup on elapsed time, due 5 minutes ahead give or take
        // one second, while the interval is 10.
        ScheduledAlarm timer = s.timer();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, timer.type);
        assertEquals(5 * 60_000, timer.triggerAtTime - SystemClock.elapsedRealtime(), 1_000);
        // A separate repeating alarm is expected every 30 seconds, found by its interval and the
        // NTF_TIMER action of its intent.
        assertTrue(shadowOf(s.alarms()).getScheduledAlarms().stream().anyMatch(a -> a.interval == 30_000
                && "NTF_TIMER".equals(shadowOf(a.operation).getSavedIntent().getAction())));
        String active = SafetySteps.title(s.notification());
        assertTrue(active, active.startsWith("Lone Worker Active / Update due "));
        assertEquals(3, s.notification().actions.length);
        // Widget and notification show the same time: a title ending "14:35" must give "Due
        // At:14:35".
        assertEquals("Due At:" + active.substring(active.length() - 5), widgetText(widget));

        // The start time is captured before the click so the wait below sees it rise.
        long started = Long.parseLong(lw("LwStartTime"));
        s.host.click(R.id.lwUpdateBtn);
        s.until(() -> Long.parseLong(lw("LwStartTime")) > started);

        // Stop must clear the timer and show the stopped state on screen, in the notification and
        // on the widget.
        s.host.click(R.id.lwStopBtn);
        s.until(() -> "0".equals(lw("LwStatus")) && s.host.visibleTexts().contains("Not Active"));
        assertNull(s.timer());
        assertTrue(SafetySteps.title(s.notification()).startsWith("Lone Worker Stopped"));
        assertEquals("Service Stopped", widgetText(widget));

        // Start again from the same screen, with the interval already set.
        s.host.click(R.id.lwStartBtn);
        s.until(() -> "1".equals(lw("LwStatus")) && s.host.visibleTexts().contains("Active"));
        // SOS sets Sos and also ends lone working, so the timer is gone.
        s.host.click(R.id.lwSosBtn);
        s.until(() -> "1".equals(lw("Sos")) && "0".equals(lw("LwStatus")));
        assertNull(s.timer());
    }

    @Test
    public void alarmRemindsAtTenSevenFiveAndTwoMinutesThenSendsTheSos() throws Exception {
        s.signIn("alice");
        int widget = s.addWidget();
        // Choice 2 of the reminder dialog; the screen then reports '4', matching the four
        // reminders checked below.
        chooseReminders(2);
        assertTrue(s.host.visibleTexts().toString().contains("currently set to '4'"));
        // Back to the lone-worker screen to set the interval and start.
        s.host.top().onBackPressed();
        s.host.settle();
        ((SeekBar) s.host.top().findViewById(R.id.lwSeekBar)).setProgress(15);
        s.host.click(R.id.lwStartBtn);
        s.until(() -> "1".equals(lw("LwStatus")) && s.host.visibleTexts().contains("Active"));

        // Each firing of the timer gives a reminder naming the minutes left, and the widget label
        // turns red; the missing space after "in" is the exact text expected.
        for (int minutes : new int[] {10, 7, 5, 2}) {
            fire(s.timer());
            assertEquals("Lone Worker Reminder / Update due in" + minutes + " minutes", SafetySteps.title(s.notification()));
            assertEquals(Color.RED, ((TextView) s.widget(widget).findViewById(R.id.lwNextUpdateDueTV)).getCurrentTextColor());
        }
        // No SOS yet after the four reminders.
        assertEquals("0", lw("Sos"));
        // The fifth firing sends the SOS, stops lone working and leaves no timer.
        fire(s.timer());
        s.until(() -> "1".equals(lw("Sos")) && "0".equals(lw("LwStatus")) && s.host.visibleTexts().contains("SOS Sent"));
        assertNull(s.timer());
        assertTrue(SafetySteps.title(s.notification()).startsWith("Lone Worker SOS Sent"));
    }

    @Test
    public void notificationButtonsUpdateStopAndSendSos() throws Exception {
        s.signIn("alice");
        int widget = s.addWidget();
        startFromScreen(60);
        // Leaving the lone-worker screen must land on the main screen; settle returns the activity
        // now on top.
        s.host.top().onBackPressed();
        assertEquals(ResponderActivity.class, s.host.settle().getClass());

        long started = Long.parseLong(lw("LwStartTime"));
        // Action titles "update", "stop" and "sos" are the three notification buttons.
        press("update");
        s.until(() -> Long.parseLong(lw("LwStartTime")) > started);
        press("stop");
        s.until(() -> "0".equals(lw("LwStatus")));
        assertNull(s.timer());
        // "Stoping" is the exact text expected in the title.
        assertTrue(SafetySteps.title(s.notification()).startsWith("Lone Worker Stoping"));

        // The main screen is on top again, as startFromScreen needs.
        startFromScreen(60);
        s.host.top().onBackPressed();
        s.host.settle();
        press("sos");
        s.until(() -> "1".equals(lw("Sos")) && "0".equals(lw("LwStatus")));
        assertNull(s.timer());
        assertTrue(SafetySteps.title(s.notification()).startsWith("Lone Worker SOS Activated"));
        // After an SOS from the notification the widget shows "SOS ACTIVATED".
        assertEquals("SOS ACTIVATED", widgetText(widget));
    }

    @Test
    public void conversationSendsTypedUpdatesAndStartsAndStops() throws Exception {
        s.signIn("alice");
        startFromScreen(60);
        s.host.top().onBackPressed();
        s.host.settle();
        // The LONEWORKER row opens the conversation, which starts with the start message.
        s.clickRow("LONEWORKER");
        assertEquals(LWHistoryDetailActivity.class, s.host.top().getClass());
        assertTrue(s.host.visibleTexts().contains("Lone Worker Started"));

        long started = Long.parseLong(lw("LwStartTime"));
        // A typed message counts as an update: the start time rises and the text appears in the
        // conversation.
        s.type("All fine here");
        s.until(() -> Long.parseLong(lw("LwStartTime")) > started && s.host.visibleTexts().contains("All fine here"));
        // The new start time becomes the baseline for the Update button's check.
        long typed = Long.parseLong(lw("LwStartTime"));
        s.host.click(R.id.lwUpdateBtn);
        s.until(() -> Long.parseLong(lw("LwStartTime")) > typed && s.host.visibleTexts().contains("Lone Worker Update"));

        // The same button stops and, pressed again, restarts lone working with a new timer.
        s.host.click(R.id.countDownStartStopIB);
        s.until(() -> "0".equals(lw("LwStatus")) && s.host.visibleTexts().contains("Stopped"));
        assertNull(s.timer());
        s.host.click(R.id.countDownStartStopIB);
        s.until(() -> "1".equals(lw("LwStatus")) && s.timer() != null);
    }

    @Test
    public void updateFromTheScreenOpenedAfreshLeavesTheRunningServiceStoppable() throws Exception {
        s.signIn("alice");
        startFromScreen(60);
        s.host.top().onBackPressed();
        s.host.settle();
        // The lone-worker screen is opened fresh while lone working is already running.
        s.host.click(R.id.lonewIB);
        long started = Long.parseLong(lw("LwStartTime"));
        s.host.click(R.id.lwUpdateBtn);
        // The wait also covers the Update button becoming enabled again, after which Stop must be
        // enabled too and must still work.
        s.until(() -> Long.parseLong(lw("LwStartTime")) > started && s.host.top().findViewById(R.id.lwUpdateBtn).isEnabled());
        assertTrue(s.host.top().findViewById(R.id.lwStopBtn).isEnabled());
        s.host.click(R.id.lwStopBtn);
        s.until(() -> "0".equals(lw("LwStatus")) && s.host.visibleTexts().contains("Not Active"));
    }

    @Test
    public void widgetButtonsStartUpdateOpenAndStop() throws Exception {
        s.signIn("alice");
        int widget = s.addWidget();
        // On the widget the start/stop button is a toggle: this click starts, the later one stops.
        s.widget(widget).findViewById(R.id.countDownStartStopIB).performClick();
        s.until(() -> "1".equals(lw("LwStatus")));
        assertNotNull(s.timer());
        assertTrue(widgetText(widget).startsWith("Due At:"));

        long started = Long.parseLong(lw("LwStartTime"));
        s.widget(widget).findViewById(R.id.lwUpdateBtn).performClick();
        s.until(() -> Long.parseLong(lw("LwStartTime")) > started);

        // Tapping the due-time label opens the conversation.
        s.widget(widget).findViewById(R.id.lwNextUpdateDueTV).performClick();
        assertEquals(LWHistoryDetailActivity.class, s.host.settle().getClass());

        s.widget(widget).findViewById(R.id.countDownStartStopIB).performClick();
        s.until(() -> "0".equals(lw("LwStatus")));
        assertNull(s.timer());
        assertEquals("Service Stopped", widgetText(widget));
    }

    @Test
    public void locationPreferenceSendsEachFixWithTheLoneWorkerTransaction() throws Exception {
        s.signIn("alice");
        startFromScreen(60);
        // With FLAG_NO_CREATE, getService returns null when no matching PendingIntent exists, so
        // this shows location updates are not registered before the setting is turned on.
        Intent location = new Intent(s.host.app, LWLocationService.class);
        assertNull(PendingIntent.getService(s.host.app, 1, location, PendingIntent.FLAG_NO_CREATE));
        shadowOf(s.host.top()).clickMenuItem(R.id.lwMenOptions);
        assertEquals(LWPreferenceActivity.class, s.host.settle().getClass());
        clickPref("lwLocationMonPref");
        assertTrue(LWPreferenceActivity.isLwAutoLocationUpdateEnabled(s.host.app));
        // Once on, request code 1 finds the PendingIntent, and it must be the only one the fused
        // location client holds.
        PendingIntent updates = PendingIntent.getService(s.host.app, 1, location, PendingIntent.FLAG_NO_CREATE);
        assertEquals(List.of(updates), SafetySteps.PlayServices.requests);

        // A fix sent as type 163 must carry the session's transaction id and the fix's
        // coordinates.
        String tx = receipt();
        s.fixAt(51.4613, -0.3037);
        s.until(() -> "163".equals(lw("LwType")));
        assertEquals(List.of(tx, "51.4613", "-0.3037"), List.of(lw("LwTx"), lw("Lat"), lw("Lng")));
        clickPref("lwLocationMonPref");   // switched off: the fused client no longer holds the app's PendingIntent
        assertEquals(List.of(), SafetySteps.PlayServices.requests);
        // Turning the setting back on registers the same PendingIntent again.
        clickPref("lwLocationMonPref");
        assertEquals(List.of(updates), SafetySteps.PlayServices.requests);

        // Back on the lone-worker screen, Update is sent as type 162 and Stop as 161, both with
        // the same transaction id; Stop also drops the location request.
        s.host.top().onBackPressed();
        s.host.settle();
        s.host.click(R.id.lwUpdateBtn);
        s.until(() -> "162".equals(lw("LwType")));
        assertEquals(tx, lw("LwTx"));
        s.host.click(R.id.lwStopBtn);
        s.until(() -> "161".equals(lw("LwType")) && SafetySteps.PlayServices.requests.isEmpty());
        assertEquals(tx, lw("LwTx"));
        s.fixAt(51.5, -0.1);   // after Stop a fix sends nothing
        // Type and latitude must still be those from Stop and the first fix.
        s.quiet();
        assertEquals(List.of("161", "51.4613"), List.of(lw("LwType"), lw("Lat")));
    }

    @Test
    public void perTransactionModeOpensTheLatestSessionActiveAndAnOlderOneFinished() throws Exception {
        // Conversation mode "2" is set before sign-in so it applies from the start.
        PreferenceManager.getDefaultSharedPreferences(s.host.app).edit().putString("conversationModePref", "2").commit();
        s.signIn("alice");
        int widget = s.addWidget();
        startFromScreen(60);
        // Gives the first session its transaction receipt.
        receipt();
        s.host.top().onBackPressed();
        s.host.settle();
        s.clickRow("LONEWORKER");
        // A typed message marks the first session, then it is stopped.
        s.type("First shift");
        s.until(() -> s.host.visibleTexts().contains("First shift"));
        s.host.click(R.id.countDownStartStopIB);
        s.until(() -> "0".equals(lw("LwStatus")));
        s.host.top().onBackPressed();
        s.host.settle();
        // A second session is started and given its own receipt.
        startFromScreen(60);
        receipt();
        s.host.top().onBackPressed();
        s.host.settle();

        // The widget must open the latest session, which is active: no first-session text and
        // sending allowed.
        s.widget(widget).findViewById(R.id.lwNextUpdateDueTV).performClick();
        assertEquals(LWHistoryDetailActivity.class, s.host.settle().getClass());
        assertTrue(s.host.visibleTexts().contains("Lone Worker Started"));
        assertFalse(s.host.visibleTexts().contains("First shift"));
        assertTrue(s.host.top().findViewById(R.id.sendMessageBtn).isEnabled());
        s.host.top().onBackPressed();
        s.host.settle();
        s.clickRow("LONEWORKER (3)");   // the first session's start, typed update and stop
        assertTrue(s.host.visibleTexts().contains("First shift"));
        // The older, finished session is read-only.
        assertFalse(s.host.top().findViewById(R.id.sendMessageBtn).isEnabled());
    }

    /** The server's 182 receipt for the session just started, handed in as Firebase would; returns its transaction id. */
    private String receipt() throws Exception {
        // Alice's current TxID is used as urrid, tx and lid, sent as part 1.
        String tx = lw("TxID");
        new PushSupport(s.host, s.server.url).push("msg.type", "182", "msg.source", "LoneWorker", "msg.destination", "alice",
                "msg.urrid", tx, "msg.tx", tx, "msg.lid", tx, "msg.part", "1");
        return tx;
    }

    @Test
    public void loneWorkerThreadKeepsItsControlsOffWhenLoneWorkerIsDisabled() throws Exception {
        // Carol gets a lone-worker thread from bob's type 160 message, and all three controls in
        // it must stay disabled.
        s.push("bob", "carol", 160, "Please start lone working");
        s.signIn("carol");
        s.clickRow("Please start lone working");
        assertEquals(LWHistoryDetailActivity.class, s.host.top().getClass());
        assertFalse(s.host.top().findViewById(R.id.countDownStartStopIB).isEnabled());
        assertFalse(s.host.top().findViewById(R.id.sendMessageBtn).isEnabled());
        assertFalse(s.host.top().findViewById(R.id.lwUpdateBtn).isEnabled());
    }

    @Test
    public void unreachableServerLeavesLoneWorkerStoppedAndClosesTheSosScreen() throws Exception {
        s.signIn("alice");
        // With the server closed, Start must fail with a toast (its trailing space is part of the
        // exact text), leave no timer and keep showing "Not Active".
        s.server.close();
        s.host.click(R.id.lonewIB);
        s.host.click(R.id.lwStartBtn);
        s.until(() -> "Sorry, We couldn't start lone work properly, try again. ".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(s.timer());
        assertTrue(s.host.visibleTexts().contains("Not Active"));

        // Back to the main screen to try an SOS, which must fail with a toast and return to the
        // main screen.
        s.host.top().onBackPressed();
        s.host.settle();
        s.host.click(R.id.sosIB);
        s.host.click(R.id.sendBtn);
        s.until(() -> s.host.top() instanceof ResponderActivity);
        assertEquals("Sorry, we could not send SOS.", ShadowToast.getTextOfLatestToast());
    }
}
