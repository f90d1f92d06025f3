/*
 * Shows a map of smart devices loaded from the device database, with a dialog that recentres the
 * camera on a chosen device or on the user's last known position. Setup runs through lifecycle
 * callbacks: onCreate builds the location clients, onCreateView inflates the layout and fetches a
 * last location, and onActivityCreated asks for the map asynchronously. Only when onMapReady
 * supplies the GoogleMap are the UI settings applied, the API client connected, and the markers
 * and selection dialog built. Location permission is requested from several points, and the
 * my-location layer is switched on once a grant is seen.
 */
package uk.co.pelvafen.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

public class SmartConsoleMapFragnent extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {
    private static final String TAG = SmartConsoleMapFragnent.class.getName();
    /**
     * Holding either entry counts as having location permission in every check below.
     */
    private static final String[] LOCATION_PERMS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };

    /**
     * Built in onCreate, connected once the map is ready, and disconnected in onPause.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays null until onMapReady, so every method that dereferences it needs the map to have
     * arrived first.
     */
    private GoogleMap mMap;
    private Object serviceUtil;

    private View fragView;
    private LayoutInflater inflator;
    /**
     * Device to centre on after the markers load; setUpMap clears it after one use.
     */
    private SmartDeviceDB smartDeviceBean = null;
    /**
     * Replaced on each initMapPoints, so its bounds cover only the markers currently shown.
     */
    private LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

    private UiSettings mUiSettings;
    private ImageButton userBtn = null;
    private MapView mapView = null;
    /**
     * Rebuilt on every initMapPoints, so its entries always match the current markerList.
     */
    protected AlertDialog userDialog = null;
    /**
     * Formats marker snippets as day without padding, short month name, then 24-hour time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");

    /**
     * Kept index-aligned with the dialog entries: dialog item i + 1 maps to marker i, because item
     * 0 is the current location.
     */
    private ArrayList<Marker> markerList = new ArrayList<Marker>();
    ArrayList<SmartDeviceDB> dataList = new ArrayList<SmartDeviceDB>();
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Inside this class it is set only from the fused client's last-location result.
     */
    private Location lastLoc = null;

    /**
     * Asks for updates every 5 * 1000 = 5000 ms, accepting them as often as every 124 ms;
     * onConnected rebuilds the same request.
     */
    private LocationRequest mRequestLocation =
            LocationRequest.create().setInterval(5 * 1000).setFastestInterval(124)
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the application context, so the client's callbacks are not tied to a view that may
        // be destroyed.
        mGoogleApiClient = new GoogleApiClient.Builder(getP1Application().getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Needs an attached activity, so this must run in onCreate or later.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
    }

    public void setLastLocation(Location loc) {
        lastLoc = loc;
    }

    public Location getLastLocation() {
        return lastLoc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These logs mark elapsed milliseconds since entering, to time view creation.
        Log.w("PageOne Start", "" + getClass().getSimpleName() + "onCreateView");
        long timer = System.currentTimeMillis();
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("PageOne MAP TIMER1b", "" + (System.currentTimeMillis() - timer) + "ms");
        checkMapPermission();
        // The result arrives asynchronously, so lastLoc may still be null when the dialog is first
        // used; null results are dropped and leave any earlier value.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            SmartConsoleMapFragnent.this.setLastLocation(location);
                        }
                    }
                });
        this.inflator = inflater;
        // The layout must contain the child map fragment with id map_view and the mapFindUser
        // button that the lookups below expect.
        fragView = inflater.inflate(R.layout.map_p1_simple, container, false);
        Log.d("PageOne MAP TIMER1c", "" + (System.currentTimeMillis() - timer) + "ms");

        // Register view listener
        MyOnClickListener listener = new MyOnClickListener();
        //user dialog button
        userBtn = (ImageButton) fragView.findViewById(R.id.mapFindUser);
        userBtn.setOnClickListener(listener);
        //end btn registration

        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reconnection happens only through initializeMyMap, which runs again when the map becomes
        // ready.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * On this first call mMap is normally still null, so only the async map request runs; the rest
     * waits for onMapReady.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialize map objects
        this.initializeMyMap(null);
    }

    /**
     * Safe to call repeatedly: the map is requested only while none is set, and connect runs only
     * when the client is neither connected nor connecting.
     */
    public void initializeMyMap(SmartDeviceDB smartDeviceBean) {
        // Google map and location client
        this.setUpMapIfNeeded();

        if (mMap != null) {
            this.setUpLocationClientIfNeeded();

            if (!mGoogleApiClient.isConnected()
                    && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }

            // load map points
            this.initMapPoints(smartDeviceBean);

        }
        // end Google map and location client
    }

    /**
     * Set up the GoogleMap object if it's not already there.
     *
     * @return true if the map was requested because none was set yet
     */
    private boolean setUpMapIfNeeded() {
        // Reports true whenever no map was set, even if the fragment lookup threw, because the
        // request is only assumed to have been made.
        if (mMap == null) {
            try {
                getActivity();
                SupportMapFragment mp = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
                mp.getMapAsync(this);
            } catch (Exception ex) {
                Log.e("PageOne", "Problem setting up map", ex);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Waits for the first global layout before moving the camera, since a bounds-based camera
     * update needs the map's view size.
     */
    private void setUpMap() {
        Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.map_view);
        View mapView = frag.getView();
        if (mapView.getViewTreeObserver().isAlive()) {

            mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // remove the listener so this only runs once
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                            // move the camera to the selected device or to the markers
                            if (smartDeviceBean != null) {
                                // A selected device takes priority; it is cleared so later layouts
                                // do not recentre on it.
                                LatLng pos = new LatLng(smartDeviceBean
                                        .getLatitude(), smartDeviceBean
                                        .getLongitude());
                                gotoSelected(pos);
                                smartDeviceBean = null;
                            } else if (markerList.size() > 1) {
                                // Two or more markers are fitted with 50 px padding; the size
                                // check also keeps build from being called on an empty builder.
                                mMap.moveCamera(CameraUpdateFactory
                                        .newLatLngBounds(boundBuilder.build(),
                                                50));

                            } else if (markerList.size() == 1) { // if there is
                                // only one
                                gotoSelected((markerList.get(0))
                                        .getPosition());
                            }

                        }
                    });

        }

    }

    /**
     * Casts the host activity's application, so it needs the fragment to be attached.
     */
    public P1Application getP1Application() {
        P1Application ret = (P1Application) this.getActivity().getApplication();
        if (ret != null) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Returns the same list it stores in dataList, or null after logging any failure, which leaves
     * dataList as it was.
     */
    public ArrayList<SmartDeviceDB> loadMemberListData() {
        try {
            dataList = (ArrayList<SmartDeviceDB>) DbProviderClientSyn.getInstance()
                    .findAllSmartDevices();
            return dataList;
        } catch (Exception ex) {
            Log.e("PageOne", "loadDataList", ex);
            return null;
        }
    }

    /**
     * Clears the old markers and rebuilds the markers, bounds and dialog from the database each
     * time, then centres on the given device if one was passed.
     */
    public void initMapPoints(SmartDeviceDB smartDeviceBean) {
        this.smartDeviceBean = smartDeviceBean;
        ArrayList<SmartDeviceDB> dat = loadMemberListData();
        markerList.clear();
        mMap.clear();
        ArrayList<String> names = new ArrayList<String>();
        // Entry 0 is always the current-location option, so device names start at index 1.
        names.add("*Current Location");
        boundBuilder = new LatLngBounds.Builder();
        if (dat != null) {
            if (dataList.size() > 0) {

                // Begin Create Markers
                for (int i = 0; i < dataList.size(); i++) {
                    SmartDeviceDB tmp = (SmartDeviceDB) dat.get(i);
                    double slat = tmp.getLatitude();
                    double slon = tmp.getLongitude();
                    // Devices with a zero latitude or longitude are skipped, with no marker and no
                    // dialog entry, which keeps names and markerList aligned.
                    if (slat == 0 || slon == 0) {
                        continue;
                    }
                    Marker mark;
                    String code = tmp.getDevice();
                    String fName = tmp.getFirst_name();
                    String sName = tmp.getSecond_name();
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTimeInMillis(tmp.getPostion_date_time());

                    // build Name string
                    String mNpame = "";
                    // With second name S, first name F and code C the title is "S, F (C)"; with
                    // only F it is "F (C)"; with neither it is just "C".
                    if (fName != null || sName != null) {
                        if (sName != null) {
                            mNpame += sName;
                        }
                        if (fName != null) {
                            if (mNpame.length() > 0) {
                                mNpame += ", ";
                            }
                            mNpame += fName;
                        }
                        mNpame += " (" + code + ")";
                    } else {
                        mNpame += code;
                    }
                    // Passing 0 as resource keeps the map's default marker icon.
                    mark = addMapPoint(mNpame, 0, "Location Time: "
                            + sdf.format(cal.getTime()), slat, slon);
                    boundBuilder.include(mark.getPosition());
                    markerList.add(mark);
                    names.add(mNpame);
                }

            }
        }
        // Called even when loading failed, giving a dialog with only the current-location entry.
        setUserDialog(names);

        // Moves the camera directly here as well as in setUpMap, using the device's stored
        // coordinates.
        if (smartDeviceBean != null) {
            gotoSelected(new LatLng(smartDeviceBean.getLatitude(), smartDeviceBean
                    .getLongitude()));
        }
    }

    /**
     * resource 0 leaves the default icon, -1 uses the new_notify drawable, and any other value is
     * used as a drawable id.
     */
    public Marker addMapPoint(String title, int resource, String snipet,
                              double latitude, double longitude) {

        LatLng cordinate = new LatLng(latitude, longitude);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.new_notify);

        MarkerOptions marker = new MarkerOptions().position(cordinate).title(
                title).snippet(snipet);
        if (resource != 0) {
            if (resource != -1) {
                marker.icon(BitmapDescriptorFactory.fromResource(resource));
            } else {
                marker.icon(icon);
            }
        }
        Marker mark = mMap.addMarker(marker);
        return mark;
    }

    private void setUpLocationClientIfNeeded() {
    }


    /**
     * Runs initMap before initializeMyMap so permissions and UI settings are in place before
     * markers load; smartDeviceBean is passed back in, so a pending selection survives the async
     * wait.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        this.initMap();
        // the map arrives asynchronously, so markers and the client are set up once it is ready
        this.initializeMyMap(smartDeviceBean);
    }

    /**
     * Ignores the request code and the results, and re-checks current permission state instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mMap != null && hasLocationPermission()) {
            mMap.setMyLocationEnabled(true);
        }
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(getP1Application().getApplicationContext(), LOCATION_PERMS[0]) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getP1Application().getApplicationContext(), LOCATION_PERMS[1]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests both permissions with code 0 only when neither is held, and only on API 23 or
     * later, where runtime requests exist.
     */
    public void checkMapPermission() {
        if (ActivityCompat.checkSelfPermission(getP1Application().getApplicationContext(), LOCATION_PERMS[0]) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getP1Application().getApplicationContext(), LOCATION_PERMS[1]) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(LOCATION_PERMS, 0);
            }
        }
    }

    /**
     * Applies the permission check and gestures, then starts the camera at a fixed point at zoom
     * 14 until a selection or marker moves it.
     */
    private void initMap() {
        checkMapPermission();
        // setMyLocationEnabled needs one of the location permissions, so it waits for the grant
        // when none is held yet.
        if (hasLocationPermission()) {
            mMap.setMyLocationEnabled(true);
        }
        // The settings below switch on zoom controls, compass, my-location button and every
        // gesture.
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);

        // Setting compass enabled or disabled
        mUiSettings.setCompassEnabled(true);

        // Setting my location button enabled or disabled
        mUiSettings.setMyLocationButtonEnabled(true);

        // Setting scroll gesture enabled or disabled
        mUiSettings.setScrollGesturesEnabled(true);

        // Setting zoom gesture enabled or disabled
        mUiSettings.setZoomGesturesEnabled(true);

        // Setting tilt gesture enabled or disabled
        mUiSettings.setTiltGesturesEnabled(true);

        // Setting rotate gesture enabled or disabled
        mUiSettings.setRotateGesturesEnabled(true);

        // set camera starting position
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.468, -0.307), 14));
    }

    /**
     * The list order decides navigation: choosing item 0 uses the last known location, and
     * choosing item n uses marker n - 1.
     */
    public void setUserDialog(ArrayList<String> names) {
        String[] checks = (String[]) names.toArray(new String[names.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select User");
        builder.setSingleChoiceItems(checks, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LatLng pos = null;
                        // Checks permission again because the last location depends on it; if no
                        // location has arrived yet, the camera does not move.
                        if (which == 0) {
                            checkMapPermission();
                            Location loc = getLastLocation();
                            if (loc != null) {
                                pos = new LatLng(loc.getLatitude(),
                                        loc.getLongitude());
                            }

                        } else {
                            // Relies on markerList matching the names passed in; a dialog built
                            // from an empty list has no device items to reach this.
                            Marker tmp = markerList.get(which - 1);
                            pos = new LatLng(tmp.getPosition().latitude,
                                    tmp.getPosition().longitude);

                        }
                        if (pos != null) {
                            gotoSelected(pos);
                        }
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Only builds the dialog; the map button shows it.
        userDialog = builder.create();
    }

    /**
     * Animates to the point while keeping the current zoom level.
     */
    protected void gotoSelected(LatLng pos) {
        mMap.animateCamera(CameraUpdateFactory.newLatLng(pos));
    }

    /**
     * Does nothing to the map or to lastLoc.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Only logs the failure; the map and markers still work without location services.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "GoogleApiClient connection has failed");
    }

    /**
     * Repeats the permission request in case it was refused before the client connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mRequestLocation = LocationRequest.create();
        mRequestLocation.setInterval(5 * 1000).setFastestInterval(124)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ActivityCompat.checkSelfPermission(getP1Application().getApplicationContext(), LOCATION_PERMS[0]) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getP1Application().getApplicationContext(), LOCATION_PERMS[1]) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(LOCATION_PERMS, 0);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
    }

    private class MyOnClickListener implements View.OnClickListener {
        public MyOnClickListener() {
            super();
        }

        public void onClick(View v) {
            if (v.getId() == R.id.mapFindUser) {
                // Before the map is ready no dialog exists, so one with no entries is built so
                // that show has something to display.
                if (userDialog == null) {
                    setUserDialog(new ArrayList<String>());
                }
                userDialog.show();
            }
        }
    }
}
