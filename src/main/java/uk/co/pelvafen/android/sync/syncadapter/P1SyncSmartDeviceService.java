/*
 * Hosts the smart-device sync adapter for the sync framework. onCreate builds one process-wide
 * P1SyncAdapter with SYNC_SMART_DEVICES, and onBind returns its binder.
 */
package uk.co.pelvafen.android.sync.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class P1SyncSmartDeviceService extends Service {
    /**
     * Makes the adapter get built only once even if onCreate runs concurrently; the static field
     * lets later instances reuse it.
     */
    private static final Object sSyncAdapterLock = new Object();
    private static P1SyncAdapter sSyncAdapter = null;


    public P1SyncSmartDeviceService() {
        super();
    }

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new P1SyncAdapter(getApplicationContext(), P1SyncAdapter.SYNC_SMART_DEVICES, true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which Android does before onBind.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
