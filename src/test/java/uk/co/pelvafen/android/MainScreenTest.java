/*
 * Robolectric tests of the main screen after signing in through Journeys against a StubServer
 * opened and closed around each test. They check the list, status line and feature buttons, where
 * each menu item leads, the tablet compose pane, the five themes and what logging out removes.
 * AccountSteps.menu opens an item and returns the screen on top afterwards, and until polls for
 * conditions that settle later. The logout test also reads alice's push registration status
 * through bob's REST view on the server.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.pelvafen.android.AccountSteps.get;
import static uk.co.pelvafen.android.AccountSteps.menu;
import static uk.co.pelvafen.android.AccountSteps.until;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import uk.co.pelvafen.android.activity.ContactActivity;
import uk.co.pelvafen.android.activity.LoginActivity;
import uk.co.pelvafen.android.activity.MyPreferenceActivity;
import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.fcm.FCMInstanceIDLstenerService;
import uk.co.pelvafen.android.fragment.HistoryFragment;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/** Job J4 (ResponderActivity, its menu and themes) and the logout of J2, against the stand-in server. */
@RunWith(AppProcessRunner.class)
public class MainScreenTest {
    /**
     * Alice's account shows all four; carol's shows none.
     */
    private static final int[] FEATURE_BUTTONS = {R.id.sosIB, R.id.locationIB, R.id.lonewIB, R.id.consoleIB};
    private StubServer server;
    /**
     * JUnit makes a new test object per test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void theMainScreenShowsTheListStatusAndFeatureButtonsAndEachMenuItemReachesItsScreen() {
        Journeys.toLoginForm(host, server.url);
        Activity main = Journeys.signIn(host, "alice", "alice-pass");
        assertTrue(main.findViewById(R.id.memberList).isShown());
        assertEquals("Status: Busy", ((TextView) main.findViewById(R.id.statusDescriptionTV)).getText().toString());
        for (int button : FEATURE_BUTTONS) assertTrue(main.findViewById(button).isShown());
        // The phone menu is built directly into a RoboMenu to look at its items without showing
        // it.
        RoboMenu phoneMenu = new RoboMenu(main);
        main.onCreateOptionsMenu(phoneMenu);
        assertNull("compose is the tablet menu's (the phone has the compose button)", phoneMenu.findItem(R.id.compose));

        // The status dialog lists the four statuses and is cancelled so it does not sit over the
        // next menu item.
        menu(host, R.id.ustatus);
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status.isShowing());
        assertTrue(host.visibleTexts().containsAll(java.util.List.of("Available", "Busy", "Away", "Off duty")));
        status.cancel();

        // The contacts screen is opened with the ADD extra set to ADDCONTACTS_ACTIVITY.
        assertEquals(ContactActivity.class, menu(host, R.id.addContacts).getClass());
        assertEquals(ResponderActivity.ADDCONTACTS_ACTIVITY, host.top().getIntent().getIntExtra("ADD", 0));
        // Each screen is closed so the next menu item is chosen from the main screen.
        back();
        assertEquals(MyPreferenceActivity.class, menu(host, R.id.preferences).getClass());
        back();
        // Login details opens the login screen with AUTO-OFF set.
        assertEquals(LoginActivity.class, menu(host, R.id.loginDetails).getClass());
        assertTrue(host.top().getIntent().getBooleanExtra("AUTO-OFF", false));
    }

    @Test
    public void exitClosesTheMainScreenAndLeavesNoScreenOfTheApp() {
        Journeys.toLoginForm(host, server.url);
        Activity main = Journeys.signIn(host, "alice", "alice-pass");
        menu(host, R.id.exit);
        assertTrue(main.isDestroyed());
        // The login screen is kept out of the back stack, so it does not come back and sign her in again.
        assertNull(host.top());
    }

    @Test
    public void anAccountWithoutFeaturesGetsNoneOfTheirButtons() {
        Journeys.toLoginForm(host, server.url);
        Activity main = Journeys.signIn(host, "carol", "carol-pass");
        // Waits until the SOS button is hidden, then every feature button must be GONE rather than
        // just invisible.
        until(host, () -> !main.findViewById(R.id.sosIB).isShown());
        for (int button : FEATURE_BUTTONS) assertEquals(View.GONE, main.findViewById(button).getVisibility());
        assertTrue(main.findViewById(R.id.memberList).isShown());
        assertFalse(DbProviderClientSyn.getInstance().findAccountByUsername("carol").isAdminEnabled());
    }

    /**
     * Large screen in landscape, where the menu has compose.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void onATabletInLandscapeComposeOpensTheComposePaneBesideTheList() {
        Journeys.toLoginForm(host, server.url);
        FragmentActivity main = (FragmentActivity) Journeys.signIn(host, "alice", "alice-pass");
        // The fragment in the container before compose is kept to prove compose swaps in a new
        // one.
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.container);
        menu(host, R.id.compose);
        Fragment pane = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotSame(before, pane);
        assertEquals(HistoryFragment.class, pane.getClass());
        assertTrue(pane.getView().findViewById(R.id.toAddress_autocomplete_textview).isShown());
        // The member list stays visible beside the compose pane.
        assertTrue(main.findViewById(R.id.memberList).isShown());
    }

    @Test
    public void eachOfTheFiveThemesOfTheSettingsDressTheMainScreen() {
        // Indexed like the entries of the theme setting: entry i must give styles[i].
        int[] styles = {R.style.P1PageOneTheme, R.style.P1BlueTheme, R.style.P1OrangeTheme, R.style.P1IndigoTheme, R.style.P1TealTheme};
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        // Runs from the last entry down to entry 0.
        for (int entry = styles.length - 1; entry >= 0; entry--) {
            // Kept so the wait below needs a new main screen, not the one before the restart.
            Activity before = host.top();
            menu(host, R.id.preferences);
            AccountSteps.choose(host, "themeListPref", entry);
            host.waitFor(1300);   // the app restarts from its launcher entry: splash, then the sign-in by itself
            Activity main = until(host, () -> host.top() instanceof ResponderActivity && host.top() != before);
            // The restarted main screen's primary colour must equal the one the chosen style
            // resolves to on its own.
            assertEquals(colourPrimary(new ContextThemeWrapper(host.app, styles[entry])), colourPrimary(main));
        }
    }

    @Test
    public void loggingOutClearsAccountDataAndSettingsAndRemovesThePushRegistration() throws Exception {
        // A device id and push token are set before sign-in so that sign-in registers alice for
        // push.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-8");
        new FCMInstanceIDLstenerService().cloudRegistration("push-token-8");   // what a new FCM token is handed to
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        // Waits for REGISTERED and for contacts and templates to sync, so the checks after logout
        // show things being removed.
        until(host, () -> appStatusOfAlice().equals("REGISTERED") 
                && !none(DbProviderClientSyn.getInstance().loadAllContacts()) && !none(DbProviderClientSyn.getInstance().findAllTemplates()));

        // Opening login details logs out: an empty username, the terms box shown again, no account
        // of the app's type, no stored rows, no settings, and finally UNREGISTERED on the server.
        Activity form = menu(host, R.id.loginDetails);
        assertEquals(LoginActivity.class, form.getClass());
        assertEquals("", ((TextView) form.findViewById(R.id.etUserName)).getText().toString());
        assertTrue(form.findViewById(R.id.termsCB).isShown());
        assertEquals(0, AccountManager.get(host.app).getAccountsByType("uk.co.pelvafen.ACCOUNT").length);
        DbProviderClientSyn db = DbProviderClientSyn.getInstance();
        assertNull(db.findAccountByUsername("alice"));
        assertTrue(none(db.loadAllContacts()));
        assertTrue(none(db.findAllTemplates()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getAll().isEmpty());
        until(host, () -> appStatusOfAlice().equals("UNREGISTERED"));
    }

    private static boolean none(java.util.List<?> rows) {
        // Null counts as empty.
        return rows == null || rows.isEmpty();
    }

    private void back() {
        host.top().onBackPressed();
        host.settle();
    }

    /** Alice's push registration as her colleague bob sees it on the stand-in. */
    private String appStatusOfAlice() {
        try {
            // Reads alice's device record as bob sees it.
            String device = get(server.url + "rest/v1/bob/SmartDevice/alice?password=bob-pass");
            // Pulls the upper-case AppStatus value out of the body; when there is none the pattern
            // does not match, the whole body comes back and the caller's equals keeps failing, so
            // until keeps waiting.
            return device.replaceAll(".*\"AppStatus\":\"([A-Z]+)\".*", "$1");
        } catch (Exception e) {
            // Wrapped as unchecked so this can be called inside until's lambda.
            throw new IllegalStateException(e);
        }
    }

    private static int colourPrimary(android.content.Context themed) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a reference to another resource is followed to the final colour,
        // which is returned from data.
        themed.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
