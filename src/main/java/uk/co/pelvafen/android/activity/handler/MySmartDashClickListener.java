/*
 * Routes taps on a smart device dashboard by view id. The status and device views hand the bound
 * device record to the console activity to compose a message. The lone worker control asks it to
 * show lone worker details, and the location control opens a map at the device's stored
 * coordinates. The countdown control and unknown views are only logged.
 */
package uk.co.pelvafen.android.activity.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.ConsoleActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;

public class MySmartDashClickListener implements View.OnClickListener{
	
	Context ctx = null;
	ConsoleActivity smartConsole = null;
	SmartDeviceDB hBean = null;
	double lon = 0.0;
	
	public MySmartDashClickListener(ConsoleActivity act, SmartDeviceDB db) {
		super();
		this.smartConsole = act;
		this.ctx = smartConsole.getBaseContext();
		this.hBean = db;
		
	}

	
	@Override
	public void onClick(View view) {
        if(view.getId() == R.id.countDownStartStopIB){
        	Log.d("PageOne","countDownStartStopIB");
        } else if(view.getId() == R.id.locationIB){
            displayLocation();
        } else if(view.getId() == R.id.loneworkerIB){
        	Log.d("PageOne","loneworkerPressedIB");
        	displayLoneWorker();
        } else if(view.getId() == R.id.statusBtn || view.getId() == R.id.statusTV){
        	smartConsole.composeStatusMessage(view,hBean);
            Log.d("PageOne","statusComposeIB");
        }else if(view.getId() == R.id.deviceTV){
            smartConsole.composeMessage(view,hBean);
            Log.d("PageOne","statusComposeIB");
        }else{
        	Log.d("PageOne","view unknown");
        }
	}

    private void displayLoneWorker(){
       smartConsole.showLoneWorker(hBean);
    }

    private void displayLocation(){
        try {
            double lat = hBean.getLatitude();
            double lng = hBean.getLongitude();

            // For latitude 51.5 and longitude -0.1 this gives geo:51.5,-0.1?q=51.5,-0.1&z=16, a
            // pin at that point at zoom 16.
            String maps = "geo:"+lat+","+lng+"?q="+lat+","+lng+"&z=16";
            Uri geo = Uri.parse(maps);
            Intent geoMap = new Intent(Intent.ACTION_VIEW, geo);
            // The context is the activity's base context, not the activity, and Android needs this
            // flag to start an activity from a non-activity context.
            geoMap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(geoMap);

        }catch (Exception e){
            Log.e("PageOne Error", "INIT LOCATION DISPLAY", e);
        }
    }

	protected ServiceUtil getServiceUtil(){
		return getP1Application().getServiceUtil();
	}
	
	public P1Application getP1Application(){
		return (P1Application)ctx.getApplicationContext();
	}
}
