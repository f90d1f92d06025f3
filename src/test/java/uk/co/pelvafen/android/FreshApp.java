package uk.co.pelvafen.android;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;
import uk.co.pelvafen.rest.service.RestSynProviderClient;

/** Test helper for tests that start the app more than once in one JVM. */
public class FreshApp {

    /**
     * Robolectric runs every test in one JVM, where the app's singletons outlive the test before,
     * while a real start has none. Drops those the app's start relies on: the database left open,
     * the sign-in and the account record cached with it (also in RestRequestFactory), the REST client bound to the last test's server, and the event bus (whose main
     * thread poster stays stuck when a test ends with an event queued); the new application's own
     * subscriber goes on the new bus.
     */
    public static void reset() {
        DatabaseManager.getInstance().closeDbConnections();
        ServiceUtil.setAuthenticated(false);
        ReflectionHelpers.setStaticField(ServiceUtil.class, "serviceUtil", null);
        ReflectionHelpers.setField(RestRequestFactory.getInstance(), "serviceUtil", null);
        ReflectionHelpers.setStaticField(RestSynProviderClient.class, "restSynProviderClient", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EventBus.getDefault().register(((P1Application) RuntimeEnvironment.getApplication()).getLocationUtilNew());
    }

    /** Lets the app's asynchronous REST calls answer (their callbacks run on the main looper) until done. */
    public static void until(AppHost host, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            host.settle();
        }
    }
}
