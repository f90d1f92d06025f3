/*
 * Map screen that shows each stored user location as a marker and lets the user jump between them.
 * onMapReady stores the map, sets up controls and the starting camera, then initMapPoints reads
 * locations from DbProviderClientSyn when location sharing is enabled. It adds a marker per
 * location and builds a dialog listing "*Current Location" followed by each user, and the
 * find-user button shows that dialog. Picking a user clears the map, redraws that user's marker
 * and opens its info window, and tapping the window starts a compose screen. A GoogleApiClient is
 * connected in onResume and disconnected in onPause, and location permission is requested whenever
 * neither fine nor coarse access is held.
 */
package uk.co.pelvafen.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

public class P1GoogleMapActivity extends P1AppCompactActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    private GoogleMap mMap = null;
    private GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderClient mFusedLocationClient;
    private UiSettings mUiSettings;
    private Location lastLoc;
    /**
     * Index 0 is the "*Current Location" entry and index i+1 is the display name for markerList
     * entry i. Dialog item n therefore maps to marker n-1.
     */
    private ArrayList<String> myUserList = new ArrayList<>();
    /**
     * One date-only snippet is added per stored location, in the same order that markers are added
     * to markerList.
     */
    private ArrayList<String> mySnippets = new ArrayList<>();
    private LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
    private ImageButton userBtn = null;
    private MapView mapView = null;
    protected AlertDialog userDialog = null;
    SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");

    private ArrayList<Marker> markerList = new ArrayList<>();

    /**
     * Asks for updates every 5000 ms, accepts them as often as every 124 ms, and uses balanced
     * power accuracy.
     */
    private final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(124)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getP1Application().setThemePreference(this);
        setContentView(R.layout.map_p1_simple);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Location");


        // The last known location is fetched asynchronously and cached through setLastLocation.
        // When it is null, or has not arrived yet, the "*Current Location" dialog entry only
        // closes the dialog.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        checkMapPermission();
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            setLastLocation(location);
                        }
                    }
                });
        MyOnClickListener myOnClickListener=new MyOnClickListener();

        // The listener only reacts to the mapFindUser id, so it matches this button.
        this.userBtn = (ImageButton) this.findViewById(R.id.mapFindUser);
        this.userBtn.setOnClickListener(myOnClickListener);
    }

    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        this.setUpLocationClientIfNeeded();
        // The client is built once but connected on every resume; onConnected then requests
        // location updates again.
        this.mGoogleApiClient.connect();
        setUpMapIfNeeded();

    }

    public void onPause() {
        super.onPause();
        // Pairs with the connect in onResume, so the client is connected only while the activity
        // is in the foreground.
        if (this.mGoogleApiClient != null){
        	this.mGoogleApiClient.disconnect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes the activity. Any other item also returns true, which marks it as handled
        // here.
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;
        }

        // At this point the button wasn't selected
        return true;
    }


    /**
     * Both permissions are requested together with request code 0; onRequestPermissionsResult does
     * not check the code.
     */
    private static final String[] LOCATION_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Requests permission only when neither fine nor coarse access is granted and the device runs
     * Android 6.0 or later, where permissions are granted at runtime.
     */
    public void checkMapPermissionV2() {

        int permissionFine = ActivityCompat.checkSelfPermission(this.getP1Application().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarse = ActivityCompat.checkSelfPermission(this.getP1Application().getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionFine != PackageManager.PERMISSION_GRANTED
                &&
                permissionCoarse != PackageManager.PERMISSION_GRANTED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(LOCATION_PERMS, 0);
            }
    }

    /**
     * Returns true when it asked the fragment for the map and false when the map is already held.
     * The map arrives later in onMapReady, so mMap stays null until that callback runs.
     */
    private boolean setUpMapIfNeeded() {
        if (this.mMap == null) {

            // Try to obtain the map from the SupportMapFragment.

            final SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_view);

            mapFrag.getMapAsync(this);
            return true;
        }
        return false;
    }

    /**
     * Defers initMapPoints until the map fragment's view has been laid out. The listener removes
     * itself on its first call, so the work runs once, using the older removal method before Jelly
     * Bean. Whether there is one marker or several, the camera then moves to the first marker.
     */
    private void setUpMap() {
        final View mapView = getSupportFragmentManager()
                .findFragmentById(R.id.map_view).getView();

        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    initMapPoints();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    if (markerList.size() > 1) {
                        gotoSelected(markerList.get(0).getPosition());
                    } else if (markerList.size() == 1) {
                        gotoSelected(markerList.get(0).getPosition());
                    }
                }
            });
        }
    }


    private void setUpLocationClientIfNeeded() {
        if (this.mGoogleApiClient == null) {
            this.mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    public P1Application getP1Application(){
        return (P1Application) getApplication();
    }

    /**
     * Rebuilds the user list and bounds builder, adds a marker per stored location, and then
     * recreates the dialog. For example, with two stored locations for A and B, myUserList becomes
     * ["*Current Location", A, B] and markerList gains [markerA, markerB]. With sharing disabled
     * the list stays empty, and the dialog offers only the current location.
     */
    public void initMapPoints() {
        List<LocationDB> locations = new ArrayList<>();
        if ((this.getP1Application().isLocationSharingEnabled())) {
            locations = DbProviderClientSyn.getInstance().findAllLocation();
        }
        myUserList = new ArrayList<>();
        myUserList.add("*Current Location");

        boundBuilder = new LatLngBounds.Builder();
        if ((locations != null) && (locations.size() > 0)) {

            String uName = null;
            String title = "";
            double lat = 0;
            double lng = 0;

            for (int a = 0; a < locations.size(); a++) {
                LocationDB item = locations.get(a);
                uName = item.getDisplay_name();
                lat = item.getLatitude();
                lng = item.getLongitude();

                // The date is recorded in mySnippets before the last message text is appended. The
                // marker drawn here shows the date plus the message, while a marker redrawn from
                // the dialog shows only the date.
                title = "Date: " + ServiceUtil.convertMiliSectoDate(item.getDate_time_milli());

                mySnippets.add(title);

                title += " \nLast Message: " + item.getMessagetext();

                // -1 selects the placeholder icon in addMapPoint.
                int resId = -1;

                Marker marker = addMapPoint(uName, resId, title, lat, lng);
                boundBuilder.include(marker.getPosition());
                markerList.add(marker);
                myUserList.add(uName);

            }
        }
        setUserDialog(myUserList);

    }

    /**
     * Places a marker at lat and lng, with name as the marker title and the title argument as its
     * snippet, and returns the marker now on the map.
     */
    public Marker addMapPoint(String name, int resId, String title, double lat, double lng) {
        if (this.mMap == null) {
            this.setUpMapIfNeeded();
        }

        LatLng latLang = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions().position(latLang).title(name).snippet(title);

        if (resId != -1) {
            options.icon(BitmapDescriptorFactory
                    .fromResource(resId));
        } else {
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_list_placeholder3));
        }

        // The marker actually added takes the title, snippet, position and the placeholder icon.
        Marker newMarker = this.mMap.addMarker(new MarkerOptions().snippet(title).position(latLang).title(name).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_list_placeholder3)));
        return newMarker;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getTitle().equalsIgnoreCase("alex")) {

        }

        // Returning false keeps the map's default marker-click behaviour, which centres the camera
        // on the marker and opens its info window.
        return false;
    }


    @Override
    public void onConnected(Bundle arg0) {
        // My location
        int hasPermissionFine = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int hasPermissionCoarse = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasPermissionFine != PackageManager.PERMISSION_GRANTED && hasPermissionCoarse != PackageManager.PERMISSION_GRANTED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(LOCATION_PERMS, 0);
            }
        // Updates are requested on every connect once a location permission is granted;
        // onLocationChanged ignores them.
        if (hasLocationPermission())
            LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient,
                REQUEST,
                this);  // LocationListener

    }

    public void checkMapPermission() {

        int permissionFine = ActivityCompat.checkSelfPermission(this.getP1Application().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarse = ActivityCompat.checkSelfPermission(this.getP1Application().getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionFine != PackageManager.PERMISSION_GRANTED
                &&
                permissionCoarse != PackageManager.PERMISSION_GRANTED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(LOCATION_PERMS, 0);
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.mMap != null && hasLocationPermission()) {
            this.mMap.setMyLocationEnabled(true);
        }
    }

    private boolean hasLocationPermission() {
        // True when either fine or coarse location is granted, which is enough for the my-location
        // layer and for location updates.
        return ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void initMap() {
        // Ends by moving the camera to a fixed starting coordinate at zoom 14, before any markers
        // are added.
        checkMapPermission();
        // setMyLocationEnabled needs one of the location permissions, so it waits for the grant
        // when none is held yet.
        if (hasLocationPermission()) {
            this.mMap.setMyLocationEnabled(true);
        }
        mUiSettings = this.mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.468, -0.307), 14));
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    public void onLocationChanged(Location arg0) {

    }

    public void setLastLocation(Location loc) {
        this.lastLoc = loc;

    }

    public Location getLastLocation() {
        return this.lastLoc;
    }

    public void setUserDialog(ArrayList<String> users) {
        // Builds the dialog but does not show it; the find-user button shows it. Item 0 moves to
        // the cached last location if one exists. Item n moves to markerList[n-1] and redraws it
        // through gotoSelected(latLng, n-1). For example, item 2 uses the marker at index 1, the
        // snippet at index 1 and the name at index 2.
        String[] items = users.toArray(new String[users.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select User");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    Location tempLoc = getLastLocation();
                    LatLng myLat = null;
                    if (tempLoc != null) {
                        myLat = new LatLng(tempLoc.getLatitude(), tempLoc.getLongitude());
                    }
                    if (myLat != null) {
                        gotoSelected(myLat);
                    }
                    dialog.cancel();
                } else {
                    Marker mapPark = markerList.get(item - 1);
                    LatLng lat = new LatLng(mapPark.getPosition().latitude, mapPark.getPosition().longitude);
                    gotoSelected(lat, (item - 1));

                    dialog.cancel();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        userDialog = builder.create();
    }


    /**
     * Clears every marker, animates to latLang, and draws one marker with snippet mySnippets[pos]
     * and title myUserList[pos + 1], the +1 skipping the "*Current Location" entry. For pos 0 that
     * is the first snippet and the first user name. Showing the info window right away lets the
     * user tap it without tapping the marker first.
     */
    protected void gotoSelected(LatLng latLang, int pos) {
        this.mMap.clear();
        this.mMap.animateCamera(CameraUpdateFactory.newLatLng(latLang));

        Marker myMarker = this.mMap.addMarker(new MarkerOptions().snippet(mySnippets.get(pos)).position(latLang).title(myUserList.get(pos + 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_list_placeholder3)));
        myMarker.showInfoWindow();


        // Tapping the info window opens a compose screen addressed to that user
        this.mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                String userDisplayName = marker.getTitle();

                // The marker title holds a display name, so it is mapped back to the user's remote
                // address before being passed as the recipient.
                String userName = DbProviderClientSyn.getInstance().getRemoteAdressByDisplayname(userDisplayName);

                Intent myIntent = new Intent(P1GoogleMapActivity.this, HistoryDetailActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("TYPE", "COMPOSE_TO");
                bundle.putString("TO", userName);
                bundle.putString("SENDER", "Status Compose");

                myIntent.putExtras(bundle);
                // Started with request code 1; no onActivityResult is defined in this class.
                P1GoogleMapActivity.this.startActivityForResult(myIntent, 1);
            }
        });
    }

    /**
     * Only pans the camera and leaves the existing markers in place.
     */
    protected void gotoSelected(LatLng latLang) {
        this.mMap.animateCamera(CameraUpdateFactory.newLatLng(latLang));
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onMapReady(GoogleMap gm) {
        // The map must be stored first, because both initMap and initMapPoints use mMap directly.
        mMap=gm;
        initMap();
        initMapPoints();
    }
    private class MyOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // userDialog is created by initMapPoints, so a tap before the map is ready does
            // nothing.
            if (v.getId() == R.id.mapFindUser) {
                if (userDialog != null) {
                    userDialog.show();
                }
            }
        }
    }
}
