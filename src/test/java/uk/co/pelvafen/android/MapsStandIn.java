package uk.co.pelvafen.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzad;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for Google Play services' map engine, which Robolectric does not have: a GoogleMap
 * as onMapReady receives it, whose markers and info-window listener the test can see. Names of
 * the play-services-maps 20.1.0 binder interfaces (zzaj marker, zzk bitmap descriptors, zzad
 * info-window listener).
 */
public class MapsStandIn {
    /** Markers on the map now (clear() empties it), and the one whose info window shows. */
    public final List<MarkerOptions> markers = new ArrayList<>();
    public MarkerOptions infoWindow;
    /** Whether the my-location layer is on; turning it on without a location permission throws, as Play services does. */
    public boolean myLocation;
    private Object infoWindowListener;

    public GoogleMap map() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> empty(m)));
        BitmapDescriptorFactory.zza(proxy(zzk.class, (p, m, a) -> empty(m)));
        return new GoogleMap(proxy(IGoogleMapDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "addMarker": return marker((MarkerOptions) a[0]);
                case "clear": markers.clear(); return null;
                case "setOnInfoWindowClickListener": infoWindowListener = a[0]; return null;
                case "setMyLocationEnabled":
                    Context app = RuntimeEnvironment.getApplication();
                    if (app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && app.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
                    }
                    myLocation = (Boolean) a[0];
                    return null;
                default: return empty(m);
            }
        }));
    }

    public List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions o : markers) titles.add(o.getTitle());
        return titles;
    }

    /** A tap on the info window that shows, as the map reports it to the app. */
    public void tapInfoWindow() throws Exception {
        for (Method m : zzad.class.getMethods()) {
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == zzaj.class) {
                m.invoke(infoWindowListener, marker(infoWindow));
                return;
            }
        }
        throw new IllegalStateException("no info-window listener");
    }

    private zzaj marker(MarkerOptions o) {
        if (!markers.contains(o)) markers.add(o);
        return proxy(zzaj.class, (p, m, a) -> {
            switch (m.getName()) {
                case "zzj": return o.getPosition();
                case "zzl": return o.getSnippet();
                case "zzm": return o.getTitle();
                case "zzD": infoWindow = o; return null;
                case "zzE": return p == a[0];
                default: return empty(m);
            }
        });
    }

    private static Object empty(Method m) {
        Class<?> t = m.getReturnType();
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == float.class) return 0f;
        if (t == long.class) return 0L;
        if (t == double.class) return 0d;
        if (t.isInterface()) return proxy(t, (p, mm, a) -> empty(mm));
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(MapsStandIn.class.getClassLoader(), new Class<?>[]{type}, h);
    }
}
