/*
 * Drives MyPreferenceActivity through its preference change listeners against a StubServer and
 * checks what each change does to stored preferences, the database, alarms, notifications, the
 * account and the server. openSettings signs alice in if nothing is on screen, then opens settings
 * from the main screen's menu and records the activity in the settings field. choose reads that
 * field, so every test calls openSettings before choosing anything. choose imitates a preference
 * dialog: the listener decides first, and the value is written only if it accepted, followed by
 * host.settle to run the pending work.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import uk.co.pelvafen.android.activity.MyPreferenceActivity;
import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.receiver.NotificationRepeatingAlarm;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1utils.util.SeekBarPreference;
import uk.co.pelvafen.rest.util.AdapterHelper;

/** J30 app settings (MyPreferenceActivity, from the main screen's menu) and J41 the unread reminder. */
@RunWith(AppProcessRunner.class)
public class SettingsTest {
    private StubServer server;
    private final AppHost host = new AppHost();
    /**
     * These are the app's default shared preferences, read to check what each preference change
     * has persisted.
     */
    private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(host.app);
    /**
     * Set by openSettings, and choose and several assertions read it, so it stays null until
     * openSettings has run.
     */
    private PreferenceActivity settings;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private PreferenceActivity openSettings() {
        // Signing in only when no activity is on top lets openSettings be called again after the
        // main screen restarts, without a second login.
        if (host.top() == null) {
            Journeys.toLoginForm(host, server.url);
            Journeys.signIn(host, "alice", "alice-pass");
        }
        shadowOf(host.top()).clickMenuItem(R.id.preferences);
        // The activity on top after settling must be MyPreferenceActivity, so a menu item that
        // opens anything else fails here rather than in a later cast.
        settings = (PreferenceActivity) host.settle();
        assertEquals(MyPreferenceActivity.class, settings.getClass());
        return settings;
    }

    /** Chooses a value as the preference's own dialog does: the listener first, then the value is kept. */
    private Preference choose(String key, Object value) {
        Preference p = settings.findPreference(key);
        // When the listener returns false, nothing is written, matching a rejected dialog. The
        // casts expect String values for list and text preferences and an Integer for
        // SeekBarPreference, and any other type throws ClassCastException.
        if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
            if (p instanceof ListPreference) ((ListPreference) p).setValue((String) value);
            if (p instanceof EditTextPreference) ((EditTextPreference) p).setText((String) value);
            if (p instanceof SeekBarPreference) ((SeekBarPreference) p).setProgress((Integer) value);
        }
        host.settle();
        return p;
    }

    private static int count(List<?> rows) {
        // The finders may return null for an empty table, so null counts as zero rows.
        return rows == null ? 0 : rows.size();
    }

    @Test
    public void unreadReminderArmsAnAlarmThatAlertsAgainWhileMessagesStayUnread() throws Exception {
        // A message from bob gives the reminder something unread to report.
        ServerAs.messageFrom(server, "bob", "at%20the%20gate", "51.5", "-0.12");
        openSettings();
        assertEquals("Profile set to 'Silent'", choose("notifyListPref", "Silent").getSummary());
        assertEquals("Notify user every 2 minutes when a message has not been read",
                choose("recurringNotificationsPref", "2").getSummary());

        // The reminder must be an ELAPSED_REALTIME_WAKEUP alarm whose PendingIntent targets
        // NotificationRepeatingAlarm.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(NotificationRepeatingAlarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm by hand while the message is still unread posts an "Unread messages"
        // notification and leaves exactly one alarm scheduled.
        alarms.fireAlarm(alarm);
        host.settle();
        Notification reminder = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Unread messages", shadowOf(reminder).getContentTitle());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void reminderEndsOnceNothingIsUnread() throws Exception {
        ServerAs.messageFrom(server, "bob", "at%20the%20gate", "51.5", "-0.12");
        openSettings();
        choose("recurringNotificationsPref", "2");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Wiping history with H before the alarm fires leaves nothing unread. The receiver then
        // posts nothing and the alarm is gone, and choosing a new interval afterwards schedules no
        // alarm either.
        choose("wipePref", "H");
        alarms.fireAlarm(alarm);
        host.settle();
        assertEquals(0, shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        choose("recurringNotificationsPref", "5");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void offlineChangesAreKeptButTheirEffectsWait() {
        openSettings();
        // With no active network the theme value is still stored, but the settings screen stays
        // open and a toast reports the missing connection instead of restarting the main screen.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose("themeListPref", "3");
        assertEquals(settings, host.top());
        assertFalse(settings.isFinishing());
        assertEquals("3", stored.getString("themeListPref", null));
        assertEquals("You do not have an internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationSendingOffGreysOutTheProvider() {
        openSettings();
        // Provider value 1 becomes the application's location mode. Turning location sending off
        // with 0 then disables the provider preference and the application's send flag.
        Preference provider = choose("locationProviderPref", "1");
        assertEquals("Deafult location provider is Cell/Wifi", provider.getSummary());
        assertEquals(1, ((P1Application) host.app).getLocationModePref());
        assertEquals("Location sending is disabled", choose("locationPref", "0").getSummary());
        assertFalse(provider.isEnabled());
        assertFalse(((P1Application) host.app).isLocationSendEnabled());
    }

    @Test
    public void serverListOpensOnlyForTheUnlockWordAndSwitchesTheServer() {
        openSettings();
        Preference servers = settings.findPreference("connectionListPref");
        // The all-lowercase word leaves the server list disabled while the mixed-case one enables
        // it, so the unlock check is case sensitive.
        choose("testUnlockPref", "pageone");
        assertFalse(servers.isEnabled());
        choose("testUnlockPref", "PageOne");
        assertTrue(servers.isEnabled());
        // Choosing a server updates AdapterHelper's URL and the stored URL preference together.
        choose("connectionListPref", "https://smart.pager.example/");
        assertEquals("https://smart.pager.example/", AdapterHelper.getURL());
        assertEquals("https://smart.pager.example/", stored.getString("URL", null));
    }

    @Test
    public void themeAndConversationModeRestartTheMainScreenWithThem() {
        openSettings();
        Activity before = host.top();
        choose("themeListPref", "3");
        // waitFor(1300) advances time so the delayed restart can happen. A new ResponderActivity
        // must appear, the old one must be finishing, and the new one must carry the theme
        // resource chosen for value 3.
        Activity main = host.waitFor(1300);
        assertEquals(ResponderActivity.class, main.getClass());
        assertTrue(before != main && before.isFinishing());
        assertEquals(R.style.P1OrangeTheme, (int) ReflectionHelpers.callInstanceMethod(main, "getThemeResId"));

        // openSettings runs again because the restart replaced the screens. host.top() is not null
        // at this point, so it does not sign in again.
        openSettings();
        choose("conversationModePref", "2");
        Activity again = host.waitFor(1300);
        assertEquals(ResponderActivity.class, again.getClass());
        assertTrue(again != main && main.isFinishing());
        assertEquals(2, ((P1Application) host.app).getConversationMode());
    }

    @Test
    public void directLineIsReadFromThePhoneAndCanBeSet() {
        // Granting READ_PHONE_STATE and giving the phone shadow a GSM line number lets settings
        // read the number. The expected summary and stored value have the leading plus sign
        // removed.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(phone).setLine1Number("+447700900123");
        openSettings();
        assertEquals("Number is set to 447700900123", settings.findPreference("directLinePref").getSummary());
        assertEquals("447700900123", stored.getString("directLinePref", null));
        assertEquals("Number is set to 07700900999", choose("directLinePref", "07700900999").getSummary());
    }

    @Test
    public void passwordChangeIsMadeOnTheServerAndInTheAccount() throws Exception {
        openSettings();
        choose("passwordPref", "alice-new");
        AccountManager accounts = AccountManager.get(host.app);
        android.accounts.Account account = accounts.getAccountsByType("uk.co.pelvafen.ACCOUNT")[0];
        // The account password changes asynchronously, so the test waits for it. It then expects a
        // call as alice to get 401 from the server and the database account to hold the new
        // password.
        host.until(() -> "alice-new".equals(accounts.getPassword(account)));
        assertTrue(ServerAs.call(server, "alice", "GET", "", null).startsWith("401"));
        assertEquals("alice-new", accounts.getPassword(account));
        assertEquals("alice-new", DbProviderClientSyn.getInstance().findAccountByUsername("alice").getPwd());
    }

    @Test
    public void wipeDeletesTheChosenDataAndAllSignsOut() throws Exception {
        ServerAs.messageFrom(server, "bob", "at%20the%20gate", "51.5", "-0.12");
        openSettings();
        DbProviderClientSyn db = DbProviderClientSyn.getInstance();
        // Bob's message carries a latitude and longitude, so one location row exists before the
        // wipe. H clears histories and locations but keeps the two contacts, C clears contacts but
        // keeps the two templates, and T clears templates.
        assertEquals(1, count(db.findAllLocation()));
        choose("wipePref", "H");
        assertEquals(0, count(db.findAllHistories()));
        assertEquals(0, count(db.findAllLocation()));
        assertEquals(2, count(db.loadAllContacts()));
        choose("wipePref", "C");
        assertEquals(0, count(db.loadAllContacts()));
        assertEquals(2, count(db.findAllTemplates()));
        choose("wipePref", "T");
        assertEquals(0, count(db.findAllTemplates()));

        Activity main = host.top();
        Preference wipe = settings.findPreference("wipePref");
        // ALL goes straight to the listener without writing the preference value. Idling the main
        // looper lets the sign-out run, after which no account of the type is left and the
        // settings activity's result code is 43. Settling then destroys the main screen.
        wipe.getOnPreferenceChangeListener().onPreferenceChange(wipe, "ALL");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AccountManager.get(host.app).getAccountsByType("uk.co.pelvafen.ACCOUNT").length);
        assertEquals(43, shadowOf(settings).getResultCode());
        host.settle();
        assertTrue(main.isDestroyed());
    }

    @Test
    public void syncNowFetchesEachKindAgain() throws Exception {
        openSettings();
        DbProviderClientSyn db = DbProviderClientSyn.getInstance();
        // Contacts and templates are wiped first so each sync option is seen to refill its own
        // table: 1 contacts, 3 templates, 2 histories and 4 member status.
        choose("wipePref", "C");
        choose("wipePref", "T");
        choose("syncPref", "1");
        assertEquals(2, count(db.loadAllContacts()));
        choose("syncPref", "3");
        assertEquals(2, count(db.findAllTemplates()));
        ServerAs.messageFrom(server, "bob", "at%20the%20gate", "51.5", "-0.12");
        choose("syncPref", "2");
        assertEquals(1, count(db.findAllHistories()));
        // Carol sets her status on the server so that sync option 4 stores three AVAILABLE
        // members.
        ServerAs.call(server, "carol", "PUT", "contact/status?description=AVAILABLE", null);
        choose("syncPref", "4");
        assertEquals(3, count(db.findMembersByStatus("AVAILABLE")));
    }

    /** The push token Play services would have given the app, kept where firebase-iid keeps it. */
    private static void pushTokenIs(String token) {
        // getInstance runs first so the static store field is in place before reflection reads it.
        // saveToken is called with the default FirebaseApp's sender id, the "*" scope and the
        // token.
        FirebaseInstanceId.getInstance();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(FirebaseInstanceId.class, "store"), "saveToken",
                ClassParameter.from(String.class, ""),
                ClassParameter.from(String.class, FirebaseApp.getInstance().getOptions().getGcmSenderId()),
                ClassParameter.from(String.class, "*"), ClassParameter.from(String.class, token),
                ClassParameter.from(String.class, "1"));
    }

    @Test
    public void pushRegistrationIsSentAgainFromItsSettingAndFromSyncNow() throws Exception {
        openSettings();
        // Before any token is sent, bob does not see alice as REGISTERED and the summary reads
        // "Service not subscribed".
        assertFalse(aliceRegistered());
        assertEquals("Service not subscribed", settings.findPreference("cloudRegPref").getSummary());
        pushTokenIs("token-1");
        choose("cloudRegPref", "Subscribed");
        assertEquals("token-1", stored.getString("registrationKey", null));
        // Registration reaches the server asynchronously, so the test waits until bob sees alice's
        // device as REGISTERED.
        host.until(this::aliceRegistered);
        assertTrue(aliceRegistered());

        pushTokenIs("token-2");
        // Sync option 5 sends the registration again, picking up the newer token and storing it as
        // registrationKey.
        choose("syncPref", "5");
        assertEquals("token-2", stored.getString("registrationKey", null));
    }

    private boolean aliceRegistered() {
        try {
            // Checked exceptions from ServerAs.call are wrapped so the method can be passed as
            // this::aliceRegistered to host.until.
            return ServerAs.call(server, "bob", "GET", "SmartDevice/alice", null).contains("\"AppStatus\":\"REGISTERED\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void timeZoneDateFormatAndMessageLimitApply() {
        openSettings();
        // The time zone summary is the chosen zone id, and date format 1 is read back through a
        // static getter. The message limit of 50, given as an Integer for the seek bar, must reach
        // the database and still be 50 after back returns to ResponderActivity.
        assertEquals("America/New_York", choose("timezonePref", "America/New_York").getSummary());
        choose("dateFormatPref", "1");
        assertEquals(1, P1Application.getMyDateFormat());
        assertEquals("50 messages per conversation", choose("messageLimitPref", 50).getSummary());
        assertEquals(50, DbProviderClientSyn.getInstance().getMessageLimit());
        settings.onBackPressed();
        assertEquals(ResponderActivity.class, host.settle().getClass());
        assertEquals(50, DbProviderClientSyn.getInstance().getMessageLimit());
    }
}
