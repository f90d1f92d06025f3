/*
 * Hosts the Firebase-registration sync adapter for the sync framework. onCreate builds one
 * process-wide P1SyncAdapter with SYNC_FIREBASE, and onBind hands its binder to the system.
 */
package uk.co.pelvafen.android.sync.syncadapter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import uk.co.pelvafen.app.P1BaseApplication;

public class P1SyncFirebaseService extends Service {
    /**
     * Guards the one-time creation of the static adapter, which later instances of this service
     * reuse.
     */
    private static final Object sSyncAdapterLock = new Object();
    private static P1SyncAdapter sSyncAdapter = null;


    public P1SyncFirebaseService() {
        super();
    }

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // The adapter gets the application context through P1BaseApplication, so it keeps
                // no reference to this service instance.
                Context context = P1BaseApplication.getInstance().getApplicationContext();
                sSyncAdapter = new P1SyncAdapter(context, P1SyncAdapter.SYNC_FIREBASE, true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the binder of the same static adapter.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
