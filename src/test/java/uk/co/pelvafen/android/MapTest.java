package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.pelvafen.android.activity.HistoryDetailActivity;
import uk.co.pelvafen.android.activity.P1GoogleMapActivity;

/** J26 location map: markers and the "Select User" picker from the locations the message sync stored. */
@RunWith(AppProcessRunner.class)
public class MapTest {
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
    public void pickerListsSyncedUsersAndItsInfoWindowComposesToTheChosenOne() throws Exception {
        // Each message carries URL-encoded text and a latitude/longitude pair, which become one
        // marker titled with the sender in capitals.
        ServerAs.messageFrom(server, "bob", "at%20the%20gate", "51.5", "-0.12");
        ServerAs.messageFrom(server, "dave", "in%20the%20yard", "51.47", "-0.3");
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        Activity map = host.click(R.id.locationIB);
        assertEquals(P1GoogleMapActivity.class, map.getClass());

        // Robolectric has no Play services: the map fragment shows its notice, and the test hands the
        // activity the GoogleMap that Play services would.
        MapsStandIn maps = new MapsStandIn();
        ((P1GoogleMapActivity) map).onMapReady(maps.map());
        assertEquals(List.of("BOB", "DAVE"), maps.titles());

        host.click(R.id.mapFindUser);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(host.visibleTexts().contains("Select User"));
        ListAdapter items = picker.getListView().getAdapter();
        List<String> users = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) users.add(items.getItem(i).toString());
        // The picker puts a current-location entry before the users, so item 2 is DAVE.
        assertEquals(List.of("*Current Location", "BOB", "DAVE"), users);

        shadowOf(picker).clickOnItem(2);
        // Choosing a user clears the map and leaves only that user's marker, with its info window
        // shown.
        assertEquals(List.of("DAVE"), maps.titles());
        assertEquals("DAVE", maps.infoWindow.getTitle());
        // tapInfoWindow passes the listener the marker whose info window shows, and the app
        // answers by opening the composer addressed to that user.
        maps.tapInfoWindow();
        Activity compose = host.settle();
        assertEquals(HistoryDetailActivity.class, compose.getClass());
        assertEquals("DAVE", ((TextView) compose.findViewById(R.id.toAddress_autocomplete_textview)).getText().toString());
    }

    @Test
    public void deniedLocationLeavesTheMapUsableAndItsLocationLayerComesOnOnceAllowed() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        // The denial comes before the map opens, so the activity's permission request stays
        // pending.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        P1GoogleMapActivity map = (P1GoogleMapActivity) host.click(R.id.locationIB);

        MapsStandIn maps = new MapsStandIn();
        map.onMapReady(maps.map());
        assertFalse(maps.myLocation);
        // Granting answers the pending request, after which the activity enables the layer.
        host.grantRequestedPermissions();
        assertTrue(maps.myLocation);
    }
}
