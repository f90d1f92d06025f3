/*
 * Checks that the service configuration the app receives at sign-in decides which feature buttons
 * the main screen shows, and that it is stored on the account row. Each test gets a fresh
 * StubServer in startServer and stops it in stopServer. A PushSupport is bound to the same AppHost
 * and server URL, and visibility conditions are passed to fcm.soon rather than checked once. The
 * second test saves a stale configuration locally and then sends a push, after which the buttons
 * must come back from what the server holds.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/** J31: the service configuration from getServiceConfiguration, saved by P1AccountManager, drives the main screen. */
@RunWith(AppProcessRunner.class)
public class ServiceConfigurationTest {
    /**
     * These four buttons are the ones buttonsShown checks, and all of them must share one
     * visibility for a configuration to count as applied.
     */
    private static final int[] FEATURE_BUTTONS = {R.id.sosIB, R.id.lonewIB, R.id.locationIB, R.id.consoleIB};
    private StubServer server;
    private PushSupport fcm;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        fcm = new PushSupport(host, server.url);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Returns false at the first button on the top activity whose visibility differs, so a mix of
     * shown and hidden buttons satisfies neither GONE nor VISIBLE.
     */
    private boolean buttonsShown(int visibility) {
        Activity main = host.top();
        for (int id : FEATURE_BUTTONS) {
            if (main.findViewById(id).getVisibility() != visibility) return false;
        }
        return true;
    }

    @Test
    public void loginSavesTheServersConfigurationAndHidesTheFeaturesItLacks() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "carol", "carol-pass");

        assertTrue(fcm.soon(() -> buttonsShown(View.GONE)));
        // The account is read back synchronously from the database. Carol's configuration has the
        // sos, lone worker and admin flags at 0 and service id 3, and the site is the URL that was
        // signed in against.
        AccountDB carol = DbProviderClientSyn.getInstance().findAccountByUsername("carol");
        assertEquals(0, carol.getSos().intValue());
        assertEquals(0, carol.getLone_worker().intValue());
        assertEquals(0, carol.getAdmin().intValue());
        assertEquals(3L, carol.getService_id().longValue());
        assertEquals(server.url, carol.getSite());
    }

    @Test
    public void configurationPushFetchesItAgainAndShowsTheButtons() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        assertTrue(fcm.soon(() -> buttonsShown(View.VISIBLE)));
        // Zeroing the flags on the app's working account and saving them locally should hide the
        // buttons first. That shows the later VISIBLE state comes from fetching the configuration
        // again and not from leftover state.
        AccountDB stale = ((P1Application) host.app).getServiceUtil().checkAccount();   // the account the app works with
        stale.setSos(0);
        stale.setLone_worker(0);
        stale.setLocate(0);
        stale.setAdmin(0);
        DbProviderClientAsyn.getInstance().saveServiceConfiguration(stale);
        assertTrue(fcm.soon(() -> buttonsShown(View.GONE)));

        // The push carries message type 193, and it is what must lead the app to fetch the
        // configuration again and set alice's sos flag back to 1 in the database.
        fcm.push("msg.type", "193");

        assertTrue(fcm.soon(() -> buttonsShown(View.VISIBLE)));
        assertEquals(1, DbProviderClientSyn.getInstance().findAccountByUsername("alice").getSos().intValue());
    }
}
