/*
 * Handles a tap on a retry control for one stored history entry. It gathers the account, a last
 * known location for the entry's type and the battery level, and builds a retry push request from
 * them for the REST client. It then marks the entry with status 200 and saves it through the
 * asynchronous database client.
 */
package uk.co.pelvafen.android.activity.handler;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.Toast;

import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.message.PushMessageRequest;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;
import uk.co.pelvafen.rest.service.RestProviderClient;

public class MyRetryClickListener implements View.OnClickListener{
	
	Context ctx = null;
	HistoryDB hBean = null;
	double lon = 0.0;
	
	public MyRetryClickListener(HistoryDB hb) {
		super();
		this.ctx = P1BaseApplication.getInstance().getApplicationContext();
		this.hBean = hb;
		
	}

	
	@Override
	public void onClick(View v) {
		
		Toast.makeText(ctx, "Retry Send", Toast.LENGTH_LONG).show();
	
		// Detaching the listener first means later taps on this view do nothing, so one tap sends
		// one retry.
		v.setOnClickListener(null);

		AccountDB abs = getServiceUtil().checkAccount();
		
		Location lastKnownLocation = getP1Application().getLocation(hBean.getType_id());
		
		int bat = getP1Application().getBatteryLevel();
		
		PushMessageRequest pmr = RestRequestFactory.getInstance().createRetryRequest(abs, lastKnownLocation, bat, hBean,ctx);
		// Ties the request to the history row; a null id throws here, before anything is sent.
		pmr.setRowID(hBean.getId().intValue());
		RestProviderClient.getInstance().retry(pmr,ctx);
		// Status is set and saved straight after retry is called, without reading any result from
		// it.
		hBean.setStatus(200);
		
		DbProviderClientAsyn.getInstance().saveHistory(hBean);
	}


	protected ServiceUtil getServiceUtil(){
		return getP1Application().getServiceUtil();
	}
	public P1Application getP1Application(){
		return (P1Application)ctx.getApplicationContext();
	}
}
