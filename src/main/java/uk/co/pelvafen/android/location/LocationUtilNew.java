/*
 * Offers a single shared location source that can wait for a fresh fix. getInstance creates one
 * listener-mode instance, whose constructor seeds the cache with the most accurate last-known fix
 * from the enabled providers. getCurrentLocation starts MapService and blocks on the static
 * semaphore LOCK. MapService posts LOCATION_UPDATE events on the EventBus, and onEvent stores each
 * one with a timestamp before releasing a permit. getLastLocation returns the cached fix while it
 * is under three minutes old and otherwise waits up to 10 seconds for a new one.
 */
package uk.co.pelvafen.android.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;

public class LocationUtilNew {

    /**
     * Starts with zero permits, so a wait lasts until onEvent releases one or the timeout passes.
     * Permits released while nobody waits are kept, so a later wait can return at once with the
     * cached fix.
     */
    public static final Semaphore LOCK = new Semaphore(0);

    private static final String[] LOCATION_PERMS = { Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Sent to MapService as the "Mode" intent extra.
     */
    private static int MODE_UNIQUE = 1;
    private static int MODE_LISTENER = 2;

    private GoogleApiClient mGoogleApiClient;

    private Integer myLock = new Integer(1);

    public Location lastLocation = null;

    public Date lastDateLoc = null;

    public int mode =  -1;

    public Context ctx = null;

    String locationProvider = LocationManager.NETWORK_PROVIDER;

    public static LocationUtilNew locationUtilNew = null;

    private final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(124)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY );

    LocationManager locationManager;

    /**
     * Creates the instance on first use through the mode constructor. That constructor also gets
     * the fused client and seeds the last fix, which the no-argument constructor does not do.
     */
    public static LocationUtilNew getInstance() {

        if ( locationUtilNew == null) {

            locationUtilNew = new LocationUtilNew( MODE_LISTENER );
        }

        return locationUtilNew;

    }


    public LocationUtilNew() {

        ctx = P1BaseApplication.getInstance().getApplicationContext();

        mode = MODE_LISTENER;

        EventBus.getDefault().register(this);
    }

    public LocationUtilNew(int mode) {
        ctx = P1BaseApplication.getInstance().getApplicationContext();
        this.mode = mode;
        EventBus.getDefault().register(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);
        checkMapPermission();
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        setLastLocation(getLastKnownLocation());
    }

    /**
     * Keeps the fix with the smallest accuracy radius. For example, a network fix of 50 m against
     * a GPS fix of 20 m selects the GPS fix. Returns null when neither permission is held, or when
     * no enabled provider has a fix.
     */
    private Location getLastKnownLocation() {
        locationManager = (LocationManager) ctx.getSystemService(ctx.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);

        Location bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }

        return bestLocation;
    }

    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * The timestamp records when the fix was stored, not the fix's own time. getLastLocation
     * measures age from this value.
     */
    public void setLastLocation(Location location){
        lastLocation = location;
        lastDateLoc = new Date();
    }

    /**
     * Refreshes from the providers when one has a fix; otherwise it returns the cached fix
     * unchanged.
     */
    public Location getLast(){
        Location location = getLastKnownLocation();
        if (location != null){
            setLastLocation(location);
        }

        return lastLocation;
    }
    public void checkMapPermission(){
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }


    public void startLocationService(){

        Intent mapIntent = new Intent(ctx, MapService.class);

        if (mode ==  MODE_UNIQUE){
            mapIntent.putExtra("Mode", MODE_UNIQUE);
        }else{
            mapIntent.putExtra("Mode", MODE_LISTENER);
        }

        ctx.startService(mapIntent);

    }

    public void stopLocationService(){
        Intent i= new Intent(ctx, MapService.class);
        ctx.stopService(i);
    }

    /**
     * Blocks the calling thread for up to currentLapsed seconds. On a timeout or an interrupt it
     * still returns whatever lastLocation holds, which may be the old fix. onEvent is delivered on
     * the main thread, so waiting on that thread would prevent the release.
     */
    public Location getCurrentLocation(int currentLapsed){

        mode = MODE_UNIQUE;
        startLocationService();

        //Grab a lock to wait until we get a new location...

        try {
            LOCK.tryAcquire(currentLapsed, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return lastLocation;
    }


    /**
     * Example: a fix stored 2 minutes ago (120000 ms, under 180000) is returned as it is. One
     * stored 4 minutes ago triggers getCurrentLocation(10). Returns null if no fix has ever been
     * stored.
     */
    public Location getLastLocation()
    {
        if (lastLocation != null){
            Date now = new Date();
            long diff = now.getTime() - lastDateLoc.getTime();
            long minutes = TimeUnit.MILLISECONDS.convert(3, TimeUnit.MINUTES);
            if (diff >= minutes){
                return getCurrentLocation(10);
            }else{
                return lastLocation;
            }
        }

        return null;
    }

    /**
     * Casts the event object to Location, stamps the time and releases one permit to wake a thread
     * waiting in getCurrentLocation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1RestEvent event) {

        if (event.getEventType() == RestEventType.LOCATION_UPDATE) {

            lastLocation = (Location) event.getObject();

            lastDateLoc = new Date();

            LOCK.release(1);
        }
    }

}
