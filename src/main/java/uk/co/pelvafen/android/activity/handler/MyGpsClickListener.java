/*
 * Opens a map application at stored coordinates when the location icon is clicked; the history
 * adapter attaches one to each row that shows a location.
 */
package uk.co.pelvafen.android.activity.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import uk.co.pelvafen.android.R;

public class MyGpsClickListener implements View.OnClickListener
{


    Context ctx =null;
    double lat = 0D;
    double lon = 0D;



    public MyGpsClickListener(Context context, double lat2, double lon2)
    {
        this.ctx = context;
        lat =lat2;
        lon =lon2;
    }

    @Override
    public void onClick(View v)
    {



        // Clicks from any view other than locationIB are ignored.
        if(v.getId() == R.id.locationIB)
        {


            try
            {


                // Open a map app at the given coordinates
                String geoUri="geo:"+lat+","+lon+"?q="+lat+","+lon+"&z=16";



                // For lat 51.5 and lon -0.12 the URI is geo:51.5,-0.12?q=51.5,-0.12&z=16, with
                // zoom level 16.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                // Needed because the adapter passes the application context, which cannot start an
                // activity without a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);


            }
            catch(Exception e)
            {
                Log.e("PageOne", "Error INIT LOCATION DISPLAY: ", e);
            }

        }

    }

}
