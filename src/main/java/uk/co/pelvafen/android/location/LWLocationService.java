/*
 * Forwards background location deliveries to the lone-worker reporting path. When an intent
 * carries a Location extra under the fused provider's key, onHandleIntent runs on the
 * IntentService worker thread and logs the fix. It then calls updateLoneWorkerLocation, which
 * looks up the latest lone-worker transaction and sends a location-update message for it through
 * ServiceUtil.
 */
package uk.co.pelvafen.android.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.util.GenericConstants;

public class LWLocationService extends IntentService
{
	private String TAG = getClass().getSimpleName();
	public LWLocationService()
	{
		super("Fused Location");
	}

	public LWLocationService(String name) {
		super("Fused Location");
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		Location loc = intent.getParcelableExtra("com.google.android.location.LOCATION");

		if (loc != null)
		{
			Log.i(TAG,"Background::onLocationChanged "+loc.getLatitude()+","+loc.getLongitude());

			updateLoneWorkerLocation();
		}
	}

	public void updateLoneWorkerLocation()
	{
		ServiceUtil serviceUtil = ServiceUtil.getExistingInstance();
		DbProviderClientSyn mDbProvider = DbProviderClientSyn.getInstance();
		int loneworkerId = mDbProvider.findLatestTxID("LONEWORKER");
		// A result of -1 is treated as meaning there is no lone-worker transaction, so no update
		// is sent.
		if (loneworkerId == -1 ){
			return;
		}
		serviceUtil.sendLoneWorker(GenericConstants.TypeID.TID_LW_LOCATION_UPDATE.getValue(), loneworkerId );


	}
}
