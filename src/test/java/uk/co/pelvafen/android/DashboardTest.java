/*
 * Opens the device dashboard as an admin user and checks its two pages, the Devices summary and
 * the Lone Worker list, as well as its sort preference screen. Before each test the StubServer is
 * seeded through ServerAs with a message from bob that carries coordinates and lone-worker fields
 * pushed for him, so the synced rows have a location and a lone-worker state. page() finds the
 * child fragment of type ConsoleTabbedFragment and returns its memberList. row() then matches a
 * row by the "(device)" part of its deviceTV text. The assertions read row texts, drawable colours
 * and the intents started from row buttons.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import uk.co.pelvafen.android.activity.ConsoleActivity;
import uk.co.pelvafen.android.activity.HistoryDetailActivity;
import uk.co.pelvafen.android.activity.SmartConsolePreferenceActivity;
import uk.co.pelvafen.android.fragment.ConsoleTabbedFragment;
import uk.co.pelvafen.android.fragment.SmartLoneWorkerConsoleListFragment;
import uk.co.pelvafen.android.fragment.SmartSummaryListFragment;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/** J27 device dashboard and J29 its sort preference, for the admin alice, against the stand-in server. */
@RunWith(AppProcessRunner.class)
public class DashboardTest {
    /**
     * Made new for every test and seeded in startServer before the app signs in.
     */
    private StubServer server;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        // These coordinates come back as the device's latitude and as the point of the geo intent.
        ServerAs.messageFrom(server, "bob", "at%20the%20gate", "51.5", "-0.12");
        // These pushed fields give bob a lone-worker entry, shown as ON and with a due time.
        ServerAs.push(server, "bob", "msg.destination", "LoneWorker", "msg.type", "160", "lw.interval", "30");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Signs in and taps consoleIB; the cast holds only if that tap leaves ConsoleActivity on top.
     */
    private ConsoleActivity openDashboard() {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        return (ConsoleActivity) host.click(R.id.consoleIB);
    }

    /** The list of a dashboard page: 0 Devices, 1 Lone Worker. */
    private ListView page(Class<? extends Fragment> type) {
        // Uses the top activity, so the console must be showing; only fragments already in the
        // tabs' child manager are searched.
        FragmentActivity console = (FragmentActivity) host.top();
        Fragment tabs = console.getSupportFragmentManager().findFragmentByTag(ConsoleTabbedFragment.TAG);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.memberList);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static View row(ListView list, String device) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the name in brackets, so one device's name inside another's does not match;
            // only laid-out children are searched.
            if (((TextView) row.findViewById(R.id.deviceTV)).getText().toString().contains("(" + device + ")")) return row;
        }
        throw new AssertionError("no row for " + device);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> devices(ListView list) {
        List<String> names = new ArrayList<>();
        // The names in row order, so comparing with an expected list also checks the order.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.deviceTV));
        return names;
    }

    @Test
    public void syncedDevicesFillBothPages() {
        openDashboard();
        ListView devices = page(SmartSummaryListFragment.class);
        assertEquals(List.of("Baker, Bob (bob)", "Cole, Carol (carol)", "Dunn, Dave (dave)"), devices(devices));
        assertEquals("ON", text(row(devices, "bob"), R.id.loneworkerTV));
        assertEquals("OFF", text(row(devices, "carol"), R.id.loneworkerTV));
        assertEquals(View.VISIBLE, row(devices, "bob").findViewById(R.id.locationIB).getVisibility());

        ListView loneWorkers = page(SmartLoneWorkerConsoleListFragment.class);
        assertTrue(text(row(loneWorkers, "bob"), R.id.loneworkerTV).startsWith("[Due : "));
        assertEquals("IN A MEETING", text(row(loneWorkers, "carol"), R.id.statusTV));
        assertEquals("[INACTIVE]", text(row(loneWorkers, "carol"), R.id.loneworkerTV));

        // Reads the synced SmartDeviceDB rows by status; latitude is a double, so it is compared
        // within 1e-9.
        SmartDeviceDB bob = DbProviderClientSyn.getInstance().findMembersByStatus("AVAILABLE").get(0);
        assertEquals("bob", bob.getDevice());
        assertEquals(51.5, bob.getLatitude(), 1e-9);
    }

    /** The colour of a Lone Worker row's progress bar (the progress layer of progress_blue/orange/red). */
    private static int barColour(View row) {
        // Casts follow the progress drawable's layers: the LayerDrawable, its progress
        // ClipDrawable, then the GradientDrawable whose colour is returned.
        LayerDrawable bar = (LayerDrawable) ((ProgressBar) row.findViewById(R.id.loneworkerProgress)).getProgressDrawable();
        return ((GradientDrawable) ((ClipDrawable) bar.findDrawableByLayerId(android.R.id.progress)).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void loneWorkerPastThreeQuartersOfTheIntervalShowsAnOrangeBar() throws Exception {
        // The timestamp is 25 minutes before now, with an interval of 30: 25 of 30 is past the
        // three-quarter mark of 22.5.
        ServerAs.push(server, "dave", "msg.destination", "LoneWorker", "msg.type", "160", "lw.interval", "30",
                "device.timestamp", String.valueOf(System.currentTimeMillis() - 25 * 60_000));
        openDashboard();
        ListView loneWorkers = page(SmartLoneWorkerConsoleListFragment.class);
        // bob's bar must keep a colour different from dave's.
        assertEquals(0xFF1976D2, barColour(row(loneWorkers, "bob")));
        assertEquals(0xFFF57C00, barColour(row(loneWorkers, "dave")));
    }

    @Test
    public void rowsComposeShowTheMapAndTurnToTheLoneWorkerPage() {
        ConsoleActivity console = openDashboard();
        // Clicking a row's device name opens the compose screen addressed to that device alone.
        row(page(SmartSummaryListFragment.class), "bob").findViewById(R.id.deviceTV).performClick();
        assertEquals("bob", composeTo(host.settle()));
        // finish and settle return to the console before the next row is clicked.
        host.top().finish();
        host.settle();

        row(page(SmartSummaryListFragment.class), "bob").findViewById(R.id.statusTV).performClick();
        // Clicking the status text addresses several devices, each followed by "; ".
        assertEquals("bob; dave; ", composeTo(host.settle()));
        host.top().finish();
        host.settle();

        row(page(SmartSummaryListFragment.class), "bob").findViewById(R.id.locationIB).performClick();
        // The geo intent is read from the application's shadow, since it starts an outside
        // activity.
        Intent geo = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:51.5,-0.12?q=51.5,-0.12&z=16", geo.getDataString());

        row(page(SmartSummaryListFragment.class), "bob").findViewById(R.id.loneworkerIB).performClick();
        // The lone-worker button switches the tab pager to page 1.
        assertEquals(1, ((ConsoleTabbedFragment) console.getSupportFragmentManager()
                .findFragmentByTag(ConsoleTabbedFragment.TAG)).mViewPager.getCurrentItem());
    }

    private static String composeTo(Activity compose) {
        assertEquals(HistoryDetailActivity.class, compose.getClass());
        return ((TextView) compose.findViewById(R.id.toAddress_autocomplete_textview)).getText().toString();
    }

    @Test
    public void refreshOnEitherPageSyncsTheDevicesAgain() throws Exception {
        openDashboard();
        // A new push for bob; the refresh button on the page's parent syncs again and his state
        // turns OFF.
        ServerAs.push(server, "bob", "msg.destination", "LoneWorker", "msg.type", "161");
        ((View) page(SmartSummaryListFragment.class).getParent()).findViewById(R.id.smartRefresh).performClick();
        host.settle();
        assertEquals("OFF", text(row(page(SmartSummaryListFragment.class), "bob"), R.id.loneworkerTV));

        // Changes carol's status on the server as carol; refreshing from the Lone Worker page must
        // show it.
        ServerAs.call(server, "carol", "PUT", "contact/status?description=AVAILABLE", null);
        ((View) page(SmartLoneWorkerConsoleListFragment.class).getParent()).findViewById(R.id.smartRefresh).performClick();
        host.settle();
        assertEquals("AVAILABLE", text(row(page(SmartLoneWorkerConsoleListFragment.class), "carol"), R.id.statusTV));
    }

    @Test
    public void sortOrderIsChosenFromTheDashboardMenu() {
        ConsoleActivity console = openDashboard();
        shadowOf(console).clickMenuItem(R.id.lwMenOptions);
        PreferenceActivity prefs = (PreferenceActivity) host.settle();
        assertEquals(SmartConsolePreferenceActivity.class, prefs.getClass());
        ListPreference sort = (ListPreference) prefs.findPreference("consoleSortPref");
        // Calls the change listener by hand, as the preference system would, and stores the value
        // only if the listener accepts it.
        if (sort.getOnPreferenceChangeListener().onPreferenceChange(sort, "1")) sort.setValue("1");
        assertEquals("Currently set to device status", sort.getSummary());
        // The preference screen sets PREFERENCE_UPDATED as its result, with SORT_ORDER "1".
        assertEquals(SmartConsolePreferenceActivity.PREFERENCE_UPDATED, shadowOf(prefs).getResultCode());
        assertEquals("1", shadowOf(prefs).getResultIntent().getStringExtra("SORT_ORDER"));
        prefs.onBackPressed();
        assertEquals(console, host.settle());
        // Back on the console, the Devices list still holds all three devices after the sort
        // change.
        assertEquals(3, page(SmartSummaryListFragment.class).getCount());
    }
}
