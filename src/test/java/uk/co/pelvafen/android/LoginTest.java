/*
 * Covers sign-in on the app's own login form and on the account authenticator's screen, run
 * against StubServer. It checks the AccountManager account, the app's AccountDB row, shared
 * preferences and the messages shown. AccountSteps helpers press buttons, open menu items, poll
 * with until and send raw HTTP requests, while Journeys brings the app to the login form. One test
 * moves the host clock with ShadowSystemClock to check when a stored sign-in is checked online
 * again. accountLoginScreen reaches the authenticator declared in the manifest by binding its
 * service and calling addAccount.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.pelvafen.android.AccountSteps.menu;
import static uk.co.pelvafen.android.AccountSteps.press;
import static uk.co.pelvafen.android.AccountSteps.status;
import static uk.co.pelvafen.android.AccountSteps.until;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uk.co.pelvafen.android.activity.LoginActivity;
import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.sync.authenticator.AuthenticatorActivity;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/** Job J2 (LoginActivity) and J3 (AuthenticatorActivity) against the stand-in server. */
@RunWith(AppProcessRunner.class)
public class LoginTest {
    /**
     * The account type the app registers; every account lookup here filters by it.
     */
    private static final String TYPE = "uk.co.pelvafen.ACCOUNT";
    /**
     * 169 hours in milliseconds, 608,400,000: an hour past a week.
     */
    private static final long WEEK_AND_AN_HOUR = (7 * 24 + 1) * 3600_000L;
    private StubServer server;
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
    public void signingInOnlineOpensTheMainScreen() {
        Activity form = Journeys.toLoginForm(host, server.url);
        // A fresh sign-in shows the terms checkbox.
        assertTrue(form.findViewById(R.id.termsCB).isShown());
        Activity shown = Journeys.signIn(host, "alice", "alice-pass");
        assertEquals(ResponderActivity.class, shown.getClass());

        AccountManager accounts = AccountManager.get(host.app);
        Account[] system = accounts.getAccountsByType(TYPE);
        assertEquals(1, system.length);
        assertEquals("alice", system[0].name);
        assertEquals("alice-pass", accounts.getPassword(system[0]));
        // The service configuration is fetched and saved on the account: the server's row id of alice is 1.
        until(host, () -> Long.valueOf(1).equals(account("alice").getService_id()));
        // termsAccepted is stored as 1 and activeUser as the user's name once sign-in succeeds.
        assertEquals(1, prefs().getInt("termsAccepted", 0));
        assertEquals("alice", prefs().getString("activeUser", null));
    }

    @Test
    public void signingInOfflineSaysSoAndLeavesTheFormUsable() {
        Activity form = Journeys.toLoginForm(host, server.url);
        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app must refuse before sending any request; the old value is
        // kept to restore later.
        shadowOf(network).setActiveNetworkInfo(null);
        Journeys.signIn(host, "alice", "alice-pass");
        assertEquals("You do not have an internet connection. Please, try later.", ShadowToast.getTextOfLatestToast());
        // The form stays on top with its label and enabled fields, so no half-started sign-in is
        // left.
        assertSame(form, host.top());
        TextView button = form.findViewById(R.id.btnSingIn);
        assertEquals("Sign in", button.getText().toString());
        assertTrue(button.isEnabled());
        assertTrue(form.findViewById(R.id.etUserName).isEnabled() && form.findViewById(R.id.etPass).isEnabled());
        // Back online, the same form signs her in.
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals(ResponderActivity.class, host.click(R.id.btnSingIn).getClass());
    }

    @Test
    public void theFormRefusesUnacceptedTermsAnEmptyFieldAndAWrongPassword() {
        Activity form = Journeys.toLoginForm(host, server.url);
        TextView message = form.findViewById(R.id.message);
        // Terms not yet ticked, with valid credentials: the terms check comes first.
        type(form, "alice", "alice-pass");
        host.click(R.id.btnSingIn);
        assertEquals("Can not login, You must first accept the terms and conditions", message.getText().toString());

        form.findViewById(R.id.termsCB).performClick();
        type(form, "alice", "");
        host.click(R.id.btnSingIn);
        assertEquals("Request Cancelled, Missing username or password!", message.getText().toString());

        type(form, "alice", "not-her-pass");
        host.click(R.id.btnSingIn);
        // A wrong password is reported by a toast after the server replies, so until polls for it;
        // no account is added.
        until(host, () -> "Login failure, incorrect username/password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertSame(form, host.top());
        assertEquals(0, AccountManager.get(host.app).getAccountsByType(TYPE).length);
    }

    /** LoginActivity and ServiceUtil are instrumented, so their clock is the host's, which the test moves on. */
    @Test
    @Config(instrumentedPackages = "uk.co.pelvafen.android.activity")
    public void withinSevenDaysOfTheLastOnlineLoginTheLoginIsLocalAfterThemOnline() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        // A week and an hour later she exits and opens the app again; the login form signs her in by itself, online.
        letTimePass(WEEK_AND_AN_HOUR);
        reopenAfterExit();
        // Her password is changed on the server; an hour later the app still signs her in with the stored one.
        assertEquals(200, status("POST", server.url + "rest/v1/alice/password?password=alice-pass&new_password=alice-pass-2"));
        letTimePass(3600_000L);
        reopenAfterExit();
        // A week after the online login the server is asked again, and refuses the old password.
        letTimePass(WEEK_AND_AN_HOUR - 3600_000L);
        menu(host, R.id.exit);
        Journeys.reopen(host);
        until(host, () -> "Login failure, incorrect username/password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void whenTheServerAsksForANewPasswordTheDialogChecksItAndChangesIt() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "dave", "dave-pass");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView status = dialog.findViewById(R.id.pwdStatusTV);

        // Mismatched and too-short passwords are refused in the dialog; status 200 for the old
        // password shows the server was not changed.
        newPassword(dialog, "dave-pass-new", "dave-pass-neu");
        assertEquals("Passwords do not match, please try again.", status.getText().toString());
        newPassword(dialog, "short", "short");
        assertEquals("Your password must be atleast 8 characters in length", status.getText().toString());
        assertEquals(LoginActivity.class, host.top().getClass());
        assertEquals(200, statusOf("dave", "dave-pass"));

        // A matching 13-character password closes the dialog; afterwards the server accepts only
        // the new one.
        newPassword(dialog, "dave-pass-new", "dave-pass-new");
        assertFalse(dialog.isShowing());
        assertEquals(ResponderActivity.class, host.top().getClass());
        until(host, () -> statusOf("dave", "dave-pass-new") == 200);
        assertEquals(401, statusOf("dave", "dave-pass"));
        // The reply is handled: the new password is stored for the app's next calls.
        until(host, () -> "Password changed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        AccountManager accounts = AccountManager.get(host.app);
        assertEquals("dave-pass-new", accounts.getPassword(accounts.getAccountsByType(TYPE)[0]));
        assertEquals("dave-pass-new", account("dave").getPwd());
    }

    @Test
    public void theAccountsOwnLoginScreenChecksThePasswordWithTheServer() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        // Settings: automatic sign-in off; then exit: the app is closed.
        menu(host, R.id.preferences);
        // Turns automatic sign-in off so reopening cannot sign in before the account screen is
        // used.
        AccountSteps.tap(host, "cbAutoLogon");
        host.top().onBackPressed();
        host.settle();
        menu(host, R.id.exit);
        // After exit no activity is on top.
        assertNull(host.top());
        // She changes her password elsewhere, then opens the account from the system's account settings.
        assertEquals(200, status("POST", server.url + "rest/v1/alice/password?password=alice-pass&new_password=alice-pass-2"));
        host.app.startActivity(accountLoginScreen());
        Activity screen = host.settle();
        assertEquals(AuthenticatorActivity.class, screen.getClass());
        TextView user = screen.findViewById(R.id.username_edit);
        TextView password = screen.findViewById(R.id.password_edit);
        // The authenticator screen opens prefilled with the stored name and the old password.
        assertEquals("alice", user.getText().toString());
        assertEquals("alice-pass", password.getText().toString());

        press(host, "Sign in");
        TextView message = screen.findViewById(R.id.message);
        until(host, () -> message.getText().toString().equals("Your password is not correct. Please try again."));

        password.setText("alice-pass-2");
        press(host, "Sign in");
        // The screen finishes with RESULT_OK, and both the system account and AccountDB then hold
        // the new password.
        until(host, screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("alice", shadowOf(screen).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        AccountManager accounts = AccountManager.get(host.app);
        assertEquals("alice-pass-2", accounts.getPassword(accounts.getAccountsByType(TYPE)[0]));
        assertEquals("alice-pass-2", account("alice").getPwd());
    }

    @Test
    public void addingTheAccountFromThePhonesSettingsWithNoSignInBeforeAddsItAtTheChosenServer() throws Exception {
        // The phone keeps the server chosen with the app's URL setting; the app's process ends, and the system starts
        // it again for its authenticator (Settings > Accounts > Add account): the login screen never runs.
        prefs().edit().putString("URL", server.url).commit();
        // Restarts the Application object, so only stored state such as the URL preference carries
        // over.
        host.app.onTerminate();
        host.app.onCreate();
        host.app.startActivity(accountLoginScreen());
        Activity screen = host.settle();
        assertEquals(AuthenticatorActivity.class, screen.getClass());
        TextView message = screen.findViewById(R.id.message);
        TextView password = screen.findViewById(R.id.password_edit);
        ((TextView) screen.findViewById(R.id.username_edit)).setText("alice");
        press(host, "Sign in");
        // Same order as the login form: terms first, then a missing password.
        assertEquals("Can not login, You must first accept the terms and conditions", message.getText().toString());
        screen.findViewById(R.id.termsCB).performClick();
        press(host, "Sign in");
        assertEquals("Enter your password.", message.getText().toString());
        password.setText("not-her-pass");
        press(host, "Sign in");
        // For an account not yet added, the message names the username as well as the password.
        until(host, () -> message.getText().toString().equals("Your username or password is not correct. Please try again."));

        password.setText("alice-pass");
        press(host, "Sign in");
        until(host, screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        AccountManager accounts = AccountManager.get(host.app);
        Account[] system = accounts.getAccountsByType(TYPE);
        assertEquals(1, system.length);
        assertEquals("alice", system[0].name);
        assertEquals("alice-pass", accounts.getPassword(system[0]));
        assertEquals("alice-pass", account("alice").getPwd());
        until(host, () -> Long.valueOf(1).equals(account("alice").getService_id()));   // her service configuration is saved
        // All four authorities must be set to sync automatically for the new account.
        for (String authority : new String[] {"com.android.contacts", "uk.co.pelvafen.p1db2.provider.P1MessagingTemplateContentProvider",
                "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider", "uk.co.pelvafen.p1db2.provider.P1MessagingFirebaseContentProvider"}) {
            assertTrue(authority, ContentResolver.getSyncAutomatically(system[0], authority));
        }
    }

    /**
     * Exits, relaunches and waits for the main screen; assertNotSame proves a new instance, so
     * sign-in ran again.
     */
    private void reopenAfterExit() {
        Activity main = host.top();
        menu(host, R.id.exit);
        assertNull(host.top());
        Journeys.reopen(host);
        Activity again = until(host, () -> host.top() instanceof ResponderActivity);
        assertNotSame(main, again);
    }

    /** Lets the replies to what the app has sent come back, then moves the host's clock on. */
    private void letTimePass(long millis) {
        // Runs the app for 1000 ms first so replies to pending requests are handled at the old
        // time.
        AccountSteps.settleFor(host, 1000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    /** The system's "add account" for this account type: the authenticator of the manifest hands back its login screen. */
    @SuppressWarnings("unchecked")
    private Intent accountLoginScreen() throws Exception {
        // Finds this package's service for ACTION_AUTHENTICATOR_INTENT; the first match is used.
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(host.app.getPackageName());
        String name = host.app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name;
        Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create().get();
        // The binder from onBind is an inner class; this$0 is its reference to the enclosing
        // authenticator.
        AbstractAccountAuthenticator authenticator = ReflectionHelpers.getField(service.onBind(bind), "this$0");
        // addAccount returns a Bundle whose KEY_INTENT is the login screen.
        Bundle reply = authenticator.addAccount(null, TYPE, "uk.co.pelvafen.sync", null, new Bundle());
        Intent screen = reply.getParcelable(AccountManager.KEY_INTENT);
        // Started from the application context, not an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        return screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void type(Activity form, String user, String password) {
        ((TextView) form.findViewById(R.id.etUserName)).setText(user);
        ((TextView) form.findViewById(R.id.etPass)).setText(password);
    }

    private void newPassword(Dialog dialog, String first, String second) {
        ((TextView) dialog.findViewById(R.id.pwd1ET)).setText(first);
        ((TextView) dialog.findViewById(R.id.pwd2ET)).setText(second);
        // Submits the two fields through the cpCancelBtn view, then settles so the checks and any
        // request run.
        dialog.findViewById(R.id.cpCancelBtn).performClick();
        host.settle();
    }

    /**
     * A GET of the user with a password: 200 or 401 shows which password the server accepts.
     */
    private int statusOf(String user, String password) {
        try {
            return status("GET", server.url + "rest/v1/" + user + "?password=" + password);
        } catch (Exception e) {
            // Wrapped unchecked so it can be called inside until lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static AccountDB account(String user) {
        return DbProviderClientSyn.getInstance().findAccountByUsername(user);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }
}
