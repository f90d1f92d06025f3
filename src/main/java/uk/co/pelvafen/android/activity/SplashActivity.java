/*
 * Shows a splash layout, waits SPLASH_TIME_OUT milliseconds on the main thread, then either opens
 * LoginActivity or first asks for runtime permissions for fine location, coarse location and
 * contacts. On API 23 and later the delayed Runnable collects the permissions not yet granted. If
 * any are missing it shows a guide dialog whose OK button requests them, and
 * onRequestPermissionsResult later opens login only when all three are granted. Below API 23, or
 * when nothing is missing, login opens straight away. Each path to LoginActivity goes through
 * showLogin, which also finishes this activity.
 */
package uk.co.pelvafen.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.pelvafen.android.R;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;

public class SplashActivity extends Activity
{
    /**
     * Delay in milliseconds before the Runnable posted in onCreate runs.
     */
    private static int SPLASH_TIME_OUT = 1200;
    /**
     * Ties the requestPermissions call to its case in onRequestPermissionsResult; any other
     * request code goes to the superclass.
     */
    static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;

    /**
     * Assigned just before show, so it is already set when the OK listener dismisses it.
     */
    protected AlertDialog guideDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so run executes on the UI thread after the delay.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Back during the delay finishes the splash; nothing more opens then.
                if (isFinishing()) {
                    return;
                }
                // checkSelfPermission, shouldShowRequestPermissionRationale and requestPermissions
                // exist on Activity only from API level 23.
                if (Build.VERSION.SDK_INT >= 23) {
                    checkPermissions();
                } else {
                    showLogin();
                }
            }

            private void checkPermissions() {


                // Holds readable labels for permissions that addPermission reports false for;
                // permissionsList holds the permission names that are actually requested.
                List<String> permissionsNeeded = new ArrayList<String>();

            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, ACCESS_FINE_LOCATION))
                permissionsNeeded.add(" - GPS: fine location ");
            if (!addPermission(permissionsList, ACCESS_COARSE_LOCATION))
                permissionsNeeded.add(" - GPS: Coarse Location ");
            if (!addPermission(permissionsList, READ_CONTACTS))
                permissionsNeeded.add(" - Read Contacts ");



            // This branch and the size check below are exclusive: a non-empty list waits for the
            // user's OK, an empty one goes to login.
            if(permissionsList.size()> 0 )// If need to show guide to user
            {



                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle("Permissions Guidelines");


                builder.setMessage(R.string.permissions_guide_text);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {




                                guideDialog.dismiss();

                                if (Build.VERSION.SDK_INT >= 23) {

                                    if (permissionsNeeded.size() > 0) {
                                        String message = "This app requires access to: \n" + permissionsNeeded.get(0);
                                        for (int i = 1; i < permissionsNeeded.size(); i++)
                                            message = message + "\n" + permissionsNeeded.get(i);

                                    // Asks for every ungranted permission in one call; the answer
                                    // arrives in onRequestPermissionsResult under
                                    // REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                    return;
                                }
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

                                }

                            }
                        });



                guideDialog  = builder.create();
                guideDialog.show();
            }



            if(permissionsList.size() == 0){


                showLogin();

            }



        }
            /* Permission Handler Utilities */
            private boolean addPermission(List<String> permissionsList, String permission) {

                // Adds the permission to the list only when it is not granted, and returns false
                // only when it is missing and the platform asks for no rationale; granted
                // permissions, and every permission below level 23, return true.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(permission);
                        if (!shouldShowRequestPermissionRationale(permission))
                            return false;
                    }
                }
                return true;
            }
        }, SPLASH_TIME_OUT);
    }


    /**
     * Starts LoginActivity and finishes the splash, so Back from login does not return here.
     */
    public void showLogin()
    {
        Intent myIntent = new Intent(SplashActivity.this, LoginActivity.class);
        SplashActivity.this.startActivity(myIntent);
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
            {
                // Every permission starts as granted, so ones that were not requested because they
                // were already held do not count as denied.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                perms.put(ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(READ_CONTACTS, PackageManager.PERMISSION_GRANTED);

                // Results overwrite the defaults by name; an empty result array leaves all three
                // granted, so login opens.
                for( int index = 0; index < permissions.length; index++ ) {
                    perms.put(permissions[index], grantResults[index]);
                }
                if ( (perms.get(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (perms.get(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (perms.get(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED))
                {
                    showLogin();

                    finish();
                }
                else
                {
                    // Any denial closes the splash with a short toast and does not open login.
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    finish();

                }
            }

            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
    }

}
