/*
 * Checks the periodic syncs set up at sign-in and each of the five sync authorities, run through
 * ContentResolver.requestSync against a StubServer. The SystemAccountManager shadow answers
 * blockingGetAuthToken by binding the app's own authenticator service and asking it for a token.
 * signInAlice opens the login form, hands PushSupport a token, signs in and returns the first
 * account of the app's type. The list helpers read the database after host.settle has run the
 * requested sync.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.util.ReflectionHelpers;

import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.dao.TemplateDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/** J33-J37: the sync set-up at login and the five sync adapters (P1SyncAdapter), each from ContentResolver.requestSync. */
@RunWith(AppProcessRunner.class)
@Config(shadows = SyncTest.SystemAccountManager.class)
public class SyncTest {
    /**
     * These are the content authorities of the five sync adapters, and the contacts sync uses the
     * platform contacts authority.
     */
    private static final String PROVIDER = "uk.co.pelvafen.p1db2.provider.P1Messaging";
    private static final String MESSAGES = PROVIDER + "ContentProvider", CONTACTS = "com.android.contacts",
            TEMPLATES = PROVIDER + "TemplateContentProvider", DEVICES = PROVIDER + "SmartDeviceContentProvider",
            FIREBASE = PROVIDER + "FirebaseContentProvider";
    /**
     * Under this REST path bob reads alice's device, which is used to check her AppStatus on the
     * server.
     */
    private static final String ALICE_SEEN_BY_BOB = "rest/v1/bob/SmartDevice/alice?password=bob-pass";
    private StubServer server;
    private PushSupport fcm;
    private final AppHost host = new AppHost();

    /** The system's AccountManager: blockingGetAuthToken asks the app's authenticator service, as the system does. */
    @Implements(AccountManager.class)
    public static class SystemAccountManager extends ShadowAccountManager {
        @Implementation
        @Override
        protected String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure) {
            Context app = RuntimeEnvironment.getApplication();
            // The authenticator is found by querying the package's services for
            // ACTION_AUTHENTICATOR_INTENT, and the first match is used.
            Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentServices(bind, 0).get(0);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                // The binder returned by onBind is read for its enclosing instance field this$0,
                // which is taken as the authenticator so that getAuthToken can be called on it
                // directly.
                AbstractAccountAuthenticator authenticator = ReflectionHelpers.getField(
                        Robolectric.buildService(service).create().get().onBind(bind), "this$0");
                // null when the authenticator asks for a login instead, as the system returns then
                return authenticator.getAuthToken(null, account, authTokenType, null).getString(AccountManager.KEY_AUTHTOKEN);
            } catch (ReflectiveOperationException | android.accounts.NetworkErrorException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        fcm = new PushSupport(host, server.url);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private Account signInAlice() throws Exception {
        Journeys.toLoginForm(host, server.url);
        // The push token is given before signing in, so the registration made at login can send
        // it.
        fcm.newToken("token-one");
        Journeys.signIn(host, "alice", "alice-pass");
        return AccountManager.get(host.app).getAccountsByType("uk.co.pelvafen.ACCOUNT")[0];
    }

    private static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (HistoryDB h : DbProviderClientSyn.getInstance().findAllHistories()) out.add(h.getMessagetext());
        return out;
    }

    private static List<String> contacts() {
        List<String> out = new ArrayList<>();
        for (ContactDB c : DbProviderClientSyn.getInstance().loadAllContacts()) out.add(c.getFirst_name());
        return out;
    }

    private static List<String> templates() {
        List<String> out = new ArrayList<>();
        List<TemplateDB> all = DbProviderClientSyn.getInstance().findAllTemplates();
        // findAllTemplates may return null, which is treated as having no templates.
        if (all != null) for (TemplateDB t : all) out.add(t.getMessage());
        return out;
    }

    private static String presenceOf(String device) {
        for (SmartDeviceDB d : DbProviderClientSyn.getInstance().findAllSmartDevices()) {
            if (device.equals(d.getDevice())) return d.getPresence_status();
        }
        return null;
    }

    @Test
    public void loginSetsThePeriodicSyncsAndRunsTheFirstOnes() throws Exception {
        fcm.bobSendsAlice("Sent before you signed in");
        Account alice = signInAlice();

        // The expected periods are in seconds: one day (86400) for every authority except
        // templates, which is weekly (604800 = 7 × 86400).
        Map<String, Long> periods = Map.of(MESSAGES, 86400L, CONTACTS, 86400L, TEMPLATES, 604800L, DEVICES, 86400L, FIREBASE, 86400L);
        for (Map.Entry<String, Long> authority : periods.entrySet()) {
            assertEquals(authority.getKey(), 1, ContentResolver.getIsSyncable(alice, authority.getKey()));
            List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(alice, authority.getKey());
            assertEquals(authority.getKey(), authority.getValue().longValue(), periodic.get(0).period);
        }
        // These are the first syncs run at login: both contacts, both templates, bob AVAILABLE,
        // the message sent before sign-in, and alice registered.
        assertTrue(contacts().containsAll(List.of("Bob", "Carol")));
        assertEquals(Set.of("On my way", "Call me when you can"), new HashSet<>(templates()));
        assertEquals("AVAILABLE", presenceOf("bob"));
        assertEquals(List.of("Sent before you signed in"), texts());
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, "\"AppStatus\":\"REGISTERED\""));
    }

    @Test
    public void eachRequestedSyncFetchesItsDataThroughItsAdapter() throws Exception {
        Account alice = signInAlice();
        fcm.bobSendsAlice("Sent while the app slept");
        // After sign-in the server gains one change for each adapter: a new message, a group
        // member Erin, bob's new status and alice's removed registration. The templates are
        // deleted locally.
        fcm.call("POST", "rest/v1/alice/smartgroup/1/v2?password=alice-pass", "field=FirstName%3AErin&field=SurName%3AEvans&field=SmartAddress%3Aerin");
        fcm.call("PUT", "rest/v1/bob/contact/status?password=bob-pass&description=ON%20A%20CALL", null);
        fcm.call("DELETE", "responder/alice/smartdevice/registration?password=alice-pass&deviceID=a1b2c3d4e5f60718&applicationID=RESPONDER", null);
        DbProviderClientSyn.getInstance().deleteTemplates();

        ContentResolver.requestSync(alice, MESSAGES, new Bundle());
        host.settle();
        assertEquals(List.of("Sent while the app slept"), texts());

        ContentResolver.requestSync(alice, CONTACTS, new Bundle());
        host.settle();
        assertTrue(contacts().contains("Erin"));

        ContentResolver.requestSync(alice, DEVICES, new Bundle());
        host.settle();
        assertEquals("ON A CALL", presenceOf("bob"));

        ContentResolver.requestSync(alice, TEMPLATES, new Bundle());
        host.settle();
        assertEquals(Set.of("On my way", "Call me when you can"), new HashSet<>(templates()));

        ContentResolver.requestSync(alice, FIREBASE, new Bundle());
        host.settle();
        assertTrue(fcm.serverSoonShows(ALICE_SEEN_BY_BOB, "\"AppStatus\":\"REGISTERED\""));
    }

    @Test
    public void syncsThatCannotReachTheServerKeepTheStoredDevicesAndTemplates() throws Exception {
        Account alice = signInAlice();
        // Closing the server makes the device and template syncs fail, and the presence and
        // templates stored at login must survive them.
        server.close();

        ContentResolver.requestSync(alice, DEVICES, new Bundle());
        ContentResolver.requestSync(alice, TEMPLATES, new Bundle());
        host.settle();
        assertEquals("AVAILABLE", presenceOf("bob"));
        assertEquals(Set.of("On my way", "Call me when you can"), new HashSet<>(templates()));
    }
}
