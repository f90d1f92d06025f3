/*
 * Wraps the Google Play services location APIs for one Context. It builds a GoogleApiClient, a
 * fused location client and a location callback, and keeps the newest fix in a static field that
 * every instance shares. Updates can start in two ways: foreground updates go to the callback, and
 * background updates go to a service through a PendingIntent. The constructor takes the
 * fine-location permission result once and runs initLocationService. The start and stop methods
 * rely on that setup, because mFusedLocationClient is only assigned when Play services reports
 * SUCCESS and the permission was granted then. The class also acts as the map-ready callback that
 * configures the map UI.
 */
package uk.co.pelvafen.android.location;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;

public class LocationUtil implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, 
									LocationListener,OnMapReadyCallback
{
	private static final String[] LOCATION_PERMS = {
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Defaults for createLocationRequest: an update every 10000 ms, none faster than every 5000
	 * ms, and only after a move of at least 10 metres.
	 */
	private static int UPDATE_INTERVAL = 10000;
	private static int FATEST_INTERVAL = 5000;
	private static int DISPLACEMENT = 10;
	/**
	 * Static, so all LocationUtil instances read and overwrite the same last fix, whichever
	 * instance stored it.
	 */
	private static Location lastLocation = null;

	private String TAG = getClass().getSimpleName();
	private GoogleApiClient mGoogleApiClient;
	public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private LocationRequest locationrequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private UiSettings mUiSettings;
    private GoogleMap mMap;
    private boolean mRequestingLocationUpdates = false;

	private Context ctx = null;
	private com.google.android.gms.location.LocationCallback mLocationCallback;
	private LocationListener mlocationListener;
	/**
	 * Taken once in the constructor. Each method that tests this field uses that snapshot rather
	 * than checking the permission again.
	 */
	private int permissionCheck;

	public LocationUtil(Context ctx)
	{
		this.ctx = ctx;
		permissionCheck = ContextCompat.checkSelfPermission(ctx,
				Manifest.permission.ACCESS_FINE_LOCATION);
		initLocationService();
	}


	public void initLocationService()
	{
		int resp = -1;

		try
		{
			// Only SUCCESS creates the client, request and callback. Any other code shows a toast
			// with the code and leaves those fields null.
			resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
			Log.i("PageOne","Got RESP "+resp);
			GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);

			if (resp == ConnectionResult.SUCCESS)
			{
				buildGoogleApiClient();
				createLocationRequest();
				mGoogleApiClient.connect();
				if (mGoogleApiClient.isConnecting()){
					Log.e("PageOne GoogleMap", "GoogleMap is connecting");
				} else if (mGoogleApiClient.isConnected()){
					Log.e("PageOne GoogleMap", "GoogleMap is connected");
				}
				mGoogleApiClient.reconnect();
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    // The fused client is created only when fine location was granted at
                    // construction. Every later call on it is guarded by the same snapshot.
                    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);
                }
                if (lastLocation == null) {
                    Log.e("PageOne GoogleMap", "EXCEPTION Couldnt get the last location.");
                } else {
                    Log.e("PageOne GoogleMap", "LocationUtil - Get the last location.");
                }
				// Stores each fix of a batch in turn, so the shared lastLocation ends up holding
				// the last entry in the result's list.
				mLocationCallback = new LocationCallback() {
					@Override
					public void onLocationResult(LocationResult locationResult) {
						for (Location location : locationResult.getLocations()) {
							setLastLocation(location);
						}
					}
				};
			}
			else
			{
				Toast.makeText(ctx,"initLocationService, Google Play Service Error "+resp, Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{
			Log.e("PageOne Provider","SHIT EXCEPTION",e);
		}
	}

	public void setLastLocation(Location location){
		lastLocation = location;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Returns no location. It only makes sure a client exists, building a new one and starting its
	 * connection when none exists or the current one is not connected.
	 */
	public void getLastLoc() {

		if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()){

            mGoogleApiClient = new GoogleApiClient.Builder(ctx).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();

        }
	}

	/**
	 * Starts high-accuracy updates every minTime ms, with a 50 m minimum displacement, delivered
	 * to mLocationCallback. Updates are requested only if the client is already connected.
	 * buildGoogleApiClient does not connect, so a client built here fails that test and nothing is
	 * requested.
	 */
	public void startForeGroundLocationLListener(LocationListener listener, long minTime)
	{
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()){
            buildGoogleApiClient();
        }

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {

                locationrequest = LocationRequest.create();
                locationrequest.setInterval(minTime);
                locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationrequest.setSmallestDisplacement(50.0f);

				if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

					// A live check at call time, on top of the constructor snapshot; either fine
					// or coarse location is enough to proceed.
					if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return;
					} else {
						mFusedLocationClient.requestLocationUpdates(locationrequest, mLocationCallback, null);
					}

				}
			}
		}
	}

	/**
	 * Replaces the client only when it is absent or disconnected. It never calls connect, so the
	 * caller has to.
	 */
	protected void buildGoogleApiClient()
	{
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            mGoogleApiClient = new GoogleApiClient.Builder(ctx).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
	}


	protected void createLocationRequest()
	{
		locationrequest = new LocationRequest()
				.setInterval(UPDATE_INTERVAL)
				.setFastestInterval(FATEST_INTERVAL)
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setSmallestDisplacement(DISPLACEMENT);
	}


	/**
	 * Does nothing if the client or callback was never created, or if permission was missing at
	 * construction.
	 */
	public void stopForegroundLocationLListener(LocationListener listener)
	{
        if (mFusedLocationClient != null && mLocationCallback != null && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
	}

	/**
	 * Requests balanced-power updates every minTime ms with a 100 m minimum displacement,
	 * delivered to service class clazz through a PendingIntent with request code 1. The
	 * PendingIntent is returned even when the permission snapshot blocked the request. Pass it to
	 * stopBackGroundLocationLListener to cancel. The receiving service reads each fix from the
	 * intent extras.
	 */
	public PendingIntent startBackGroundLocationLListener(Class<?> clazz,long minTime)
	{
		locationrequest = LocationRequest.create();
		locationrequest.setInterval(minTime);
		locationrequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		locationrequest.setSmallestDisplacement(100);

		Intent i = new Intent(ctx , clazz);

		Log.i("PageOne","Got Intent "+i);

		PendingIntent pi  = PendingIntent.getService(ctx,1,i,0);
		Log.i("PageOne","Got PendingIntent "+pi);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			mFusedLocationClient.requestLocationUpdates(locationrequest, pi);
		}

		return pi;

	}
	/**
	 * Must be given the PendingIntent returned by startBackGroundLocationLListener, so the removal
	 * targets the same registration.
	 */
	public void stopBackGroundLocationLListener(PendingIntent pi)
	{
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.removeLocationUpdates(pi);
        }
	}

	public void disconect(){
		if (mGoogleApiClient != null){
			mGoogleApiClient.disconnect();
		}
	}


	/**
	 * Unlike buildGoogleApiClient, this keeps an existing disconnected client and reconnects it
	 * rather than replacing it.
	 */
	public void connect(){

		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(ctx)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}

		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}



    /**
     * getLastLoc finds the client connected at this point, so it changes nothing. Callback updates
     * start here only when mRequestingLocationUpdates is true.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "onConnected");
		getLastLoc();
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }

    }

    private void startLocationUpdates() {


        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            mFusedLocationClient.requestLocationUpdates(locationrequest, mLocationCallback, null);
        }
    }

    /**
     * The cast means ctx must be an Activity whenever Play services reports a user-resolvable
     * error. The dialog uses request code 9000.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog((Activity) ctx, resultCode,
                        9000).show();
            }
            return false;
        }
        return true;
    }

    @Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i(TAG, "GoogleMap onConnectionFailed");
		if (connectionResult.hasResolution()) {
			// we should try to resolve the error somehow
		} else {

			Toast.makeText(ctx,"Location onConnectionFailure "+connectionResult.getErrorCode(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Stores the fix in the shared static and then makes sure a connected client exists.
	 */
	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;

		getLastLoc();
	}


	/**
	 * Must run only after mMap has been set, which onMapReady does just before calling it. Without
	 * fine or coarse permission it leaves the map untouched. Otherwise it enables the my-location
	 * layer, controls and gestures, then centres on a fixed coordinate at zoom level 14.
	 */
	private void initMap() {

		if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		mMap.setMyLocationEnabled(true);

		//Add some UI stuff
		mUiSettings = mMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(true);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setTiltGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(true);

		LatLng swoop = new LatLng(51.468, -0.307);

		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(swoop,14));
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		initMap();
	}

}
