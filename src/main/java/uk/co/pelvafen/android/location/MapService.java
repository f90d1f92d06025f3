/*
 * Background service that listens to the network and GPS providers and republishes each fix as a
 * LOCATION_UPDATE event on the default EventBus, which LocationUtilNew consumes. onCreate
 * registers both listeners, and onDestroy removes them and unregisters from the bus.
 * onStartCommand returns START_STICKY, so the system may recreate the service after killing it,
 * and onCreate then registers the listeners again.
 */
package uk.co.pelvafen.android.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;

public class MapService extends Service {

    private static final String SERVICE_TAG = MapService.class.getName();
    private static final String TAG = "PageOne";
    private LocationManager mLocationManager = null;
    /**
     * Passed to both providers: at least 1000 ms and 10 metres between updates.
     */
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 10;

    public int mode = -1;

    private Integer myLock = new Integer(1);

    public MapService() {
        // Registered here and unregistered in onDestroy; the empty onEvent handler is what allows
        // the registration.
        EventBus.getDefault().register(this);
    }


    /**
     * One listener per provider. mLastLocation starts as an empty Location tagged with the
     * provider name and is overwritten by each new fix.
     */
    private class LocationListener implements android.location.LocationListener
    {
        Location mLastLocation;

        public LocationListener(String provider)
        {
            Log.e(TAG, "LocationListener " + provider);
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location)
        {
            Log.e(TAG, "MapService onLocationChanged: " + location);

            // The status 200 and the empty message are placeholders; LocationUtilNew.onEvent reads
            // only the event type and the object.
            EventBus.getDefault().post(new P1RestEvent(RestEventType.LOCATION_UPDATE, location, 200, ""));

            mLastLocation.set(location);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            Log.e(TAG, "MapService onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Log.e(TAG, "MapService onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.e(TAG, "MapService onStatusChanged: " + provider);
        }
    }

    /**
     * Index 0 is the GPS listener and index 1 the network listener; onCreate relies on this order.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {

            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "PageOne");

        try {
            // The network registration has its own try, so a denied permission or a missing
            // provider does not prevent the GPS registration below.
            initializeLocationManager();
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[1]);
        } catch (java.lang.SecurityException e1) {
            Log.i(TAG, "MapService fail to request location update, ignore", e1);
        }
        catch (IllegalArgumentException ex)
        {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }

        catch (Exception ex)
        {
            Log.d(TAG, "Error: , " + ex.getMessage());
        }

        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (java.lang.SecurityException e2) {
            Log.i(TAG, "fail to request location update, ignore", e2);
        } catch (IllegalArgumentException e2) {
            Log.d(TAG, "gps provider does not exist " + e2.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "PageOne");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Each removal has its own try, so a failure on one listener does not skip the other.
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "MapService fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");

        if (mLocationManager == null) {
            // Uses the application context, and the manager is looked up only once, on the first
            // call.
            mLocationManager = (LocationManager) P1BaseApplication.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1RestEvent event) {
    }

}
