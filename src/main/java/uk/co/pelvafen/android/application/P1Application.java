/*
 * Acts as the process-wide application object. onCreate sets up crash reporting, the time zone and
 * date format, an early location fix, the server URL and the REST client, and subscribes to the
 * event bus for password-change and service-configuration replies. Shared helpers (database,
 * service util, location utils, lone worker util) are created lazily on first use and cached, and
 * activities reach them by casting getApplication(). User preferences are read from the default
 * shared preferences, and the theme id is mapped to a style whose attributes supply themed
 * drawables, colours and strings. onP1DefaultReceive handles REST-callback intents: it toasts
 * failures, updates lone worker state and finishes password changes begun by changePassword, then
 * forwards the intent to one optional callback receiver.
 */
package uk.co.pelvafen.android.application;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.db.DatabaseHelper;
import uk.co.pelvafen.android.fcm.FCMInstanceIDLstenerService;
import uk.co.pelvafen.android.location.LocationUtil;
import uk.co.pelvafen.android.location.LocationUtilNew;
import uk.co.pelvafen.android.receiver.P1ApplicationBroadcastReceiver;
import uk.co.pelvafen.android.receiver.ScreenOnOffReceiver;
import uk.co.pelvafen.android.sync.platform.P1AccountManager;
import uk.co.pelvafen.android.util.LoneWorkerServiceUtil;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.account.ChangePasswordRequest;
import uk.co.pelvafen.gson.smartdeviceconfiguration.SmartDeviceConfigDetails;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1utils.util.CustomBorderDrawable;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.service.BaseRestProviderClient;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.rest.util.AdapterHelper;
import uk.co.pelvafen.util.GenericConstants;

/**
 * Crash reporting configuration read by ACRA.init in onCreate. TOAST mode shows crash_toast_text
 * to the user when a crash report is sent.
 */
@ReportsCrashes(formUri = "https://collector.tracepot.com/TRACEPOT_FORM_ID",
mode = ReportingInteractionMode.TOAST,        // use TOAST / DIALOG ...
resToastText = R.string.crash_toast_text)
public class P1Application extends P1BaseApplication {

    public static final String TAG = "PageOne";

    /**
     * Static date format code. -1 means not yet read; initMyDateFormat fills it from
     * dateFormatPref, and getMyDateFormat falls back to 0 if that has not run.
     */
    private static int myDateFormat = -1;
    /**
     * Static, so every caller in the process sees the zone last chosen by initTimeZone.
     */
    private static TimeZone myTimeZone;

    /**
     * Static copy of the zone id, written only by getTimeZoneID. onCreate fills it through
     * initTimeZone(null); until then getMyTimeZoneID returns null.
     */
    private static String timeZoneID;

    private DatabaseHelper mydb;

    private FCMInstanceIDLstenerService mFirebaseInstanceId;

    /**
     * Static cache of themed service icons under the keys "SOS", "LW", "LOCATE" and "DASH".
     * resetThemeCache sets it to null, and getDrawableElements rebuilds it on the next call.
     */
    private static Hashtable<String, Drawable> serviceImgTable = new Hashtable<>();

    /**
     * A single slot. onP1DefaultReceive passes intents on to it after its own handling, and
     * setting a new receiver replaces the old one.
     */
    private BroadcastReceiver callbackReceiver = null;
    private LocationUtil locationUtil = null;

    /**
     * Public static flag with a setter and getter below; it is shared process-wide rather than per
     * instance.
     */
    public static boolean WidgetCmdActive = false;

    private LocationUtilNew locationUtilNew = null;
    /**
     * Null means the receiver has never been created here; stopP1Listeners unregisters each of
     * these receivers only when it is non-null.
     */
    private volatile ScreenOnOffReceiver screenOnOffReceiver = null;
    private volatile P1ApplicationBroadcastReceiver p1ApplicationBroadcastReceiver = null;
    /**
     * Static, so one lone worker helper serves the whole process.
     */
    private static volatile LoneWorkerServiceUtil lwProcessor = null;

    /**
     * New password held between changePassword and the server's reply. setAccountPassword saves
     * and clears it, and a CHANGE_PWD error broadcast clears it.
     */
    private String tempPWD = null;
    private boolean requiresNewPassword = false;

    /**
     * Static record of the screen that last called setCaller.
     */
    private static String caller = null;

    /**
     * Tri-state cache: null means not yet read from the account, so isLocationSharingEnabled will
     * load it.
     */
    protected Boolean locationSharingEnabled = null;

    private ServiceUtil serviceUtil = null;


    @Override

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Initialised first so that ACRA's crash handler is in place for the rest of start-up.
        ACRA.init(this);
        // Passing null makes initTimeZone use the stored timezonePref, or the device zone if none
        // is stored; this also fills the static timeZoneID.
        initTimeZone(null);
        initMyDateFormat();


        // Creating the location helper here also fixes the single instance that getLocation later
        // reads from.
        getLocationUtilNew().getLast(); // Let's get GPS going early doors
        // The server chosen in the settings, for every start of the process (authenticator, sync, push, widget).
        String url = PreferenceManager.getDefaultSharedPreferences(this).getString("URL", null);
        if (url != null) AdapterHelper.setURL(url);
        // Init our P1 wrapped REST client
        RestProviderClient.initializeClient();
        // For the replies to changePassword and checkServices: the screen that asked may be gone or not yet listening.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, which the Toast calls require. Events of any other type are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1RestEvent event) {
        // A non-null payload counts as success. setAccountPassword then stores the password that
        // changePassword kept in tempPWD.
        if (event.getEventType() == RestEventType.CHANGE_PASSWORD) {
            if (event.getObject() != null) {
                Log.d("PageOne", "Password changed Correctly");
                setAccountPassword();
                Toast.makeText(this, "Password changed", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("PageOne", "Error to change the password");
                Toast.makeText(this, "Sorry, we could not change the password.", Toast.LENGTH_SHORT).show();
            }
        } else if (event.getEventType() == RestEventType.SERVICE_CONFIGURATION) {
            // The cast assumes SERVICE_CONFIGURATION events carry SmartDeviceConfigDetails or
            // null.
            SmartDeviceConfigDetails object = (SmartDeviceConfigDetails) event.getObject();
            if (object != null) {
                P1AccountManager.processServiceResponse(getApplicationContext(), object);
            } else {
                Log.d("AppClient", "Error to get the Service Configuration");
            }
        }
    }

    /**
     * Created on the first call and reused afterwards; initServices calls it so the helper exists
     * before screens need it.
     */
    public DatabaseHelper getDatabaseHelper() {

        if (mydb == null) {
            mydb = new DatabaseHelper(this);
        }

        return mydb;
    }

    /**
     * Created once on first request and then returned on every later call.
     */
    public FCMInstanceIDLstenerService getFirebaseInstanceId() {
        if (mFirebaseInstanceId == null) {
            mFirebaseInstanceId = new FCMInstanceIDLstenerService();
        }

        return mFirebaseInstanceId;
    }


    /**
     * The order is service util, then database helper, then the REST-callback receiver, then the
     * screen on/off receiver. setCaller runs this when the caller is the responder screen.
     */
    public void initServices() {
        getServiceUtil();
        // Kick off a db load early
        getDatabaseHelper();

        initBroadcastReceiver();
        initBackGroundServices();
    }

    // Call this to start background services
    public void initBackGroundServices() {
        // Repeats the lazy creation so this method also works when called alone, without
        // initServices.
        getServiceUtil();
        initScreenOnOffReceiver();
    }

    public static void setWidgetCmdActive(boolean widgetCmdActive) {
        WidgetCmdActive = widgetCmdActive;
    }

    public static boolean isWidgetCmdActive() {
        return WidgetCmdActive;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Receivers are unregistered before leaving the event bus and stopping the location
        // helpers.
        stopP1Listeners();
        EventBus.getDefault().unregister(this);

        if (locationUtil != null) {
            locationUtil.disconect();
        }
        if (locationUtilNew != null) {
            locationUtilNew.stopLocationService();
        }
    }

    /**
     * Unregisters the screen and REST-callback receivers registered by initScreenOnOffReceiver and
     * initBroadcastReceiver.
     */
    public void stopP1Listeners() {
        Log.v("screenoffReceiver", "Destroy");
        if (screenOnOffReceiver != null) {
            Log.d(TAG, "P1App unregisterReceiver screenOnOffReceiver");
            unregisterReceiver(screenOnOffReceiver);
        }
        if (p1ApplicationBroadcastReceiver != null) {
            Log.d(TAG, "P1App unregisterReceiver");
            unregisterReceiver(p1ApplicationBroadcastReceiver);
        }
    }


    /**
     * Built from the application context so the static instance does not hold an activity.
     */
    public LoneWorkerServiceUtil getLoneWorkerServiceUtil() {
        if (lwProcessor == null) {
            lwProcessor = new LoneWorkerServiceUtil(getApplicationContext());
        }
        return lwProcessor;
    }

    /**
     * Gives the battery charge as a whole percentage, or 0 when it is unknown.
     */
    public int getBatteryLevel() {
        int bSec = 0;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver does not register anything; the call just returns the sticky
        // ACTION_BATTERY_CHANGED intent with the latest battery state.
        Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);
        int lev = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (lev >= 0 && scale > 0) {
            // Integer division scales the level to 0..100; for example, level 37 on scale 50 gives
            // 3700 / 50 = 74.
            bSec = lev * 100 / scale;

        }
        return bSec;
    }

    /**
     * Lazily created and cached; checkAccount on it supplies the account for many methods below.
     */
    public ServiceUtil getServiceUtil() {
        if (this.serviceUtil == null) {
            serviceUtil = new ServiceUtil(getApplicationContext());
        }
        return serviceUtil;
    }

    /**
     * Lets a caller install its own instance; onTerminate disconnects whatever instance is held
     * here.
     */
    public void setLocationUtil(LocationUtil locationUtil) {
        this.locationUtil = locationUtil;
    }

    public void setLocationUtilNew(LocationUtilNew locationUtilNew) {
        this.locationUtilNew = locationUtilNew;
    }

    public LocationUtil getLocationUtil() {
        if (this.locationUtil == null) {
            locationUtil = new LocationUtil(getApplicationContext());
        }
        return locationUtil;
    }

    /**
     * Created on first use; onCreate calls this first so this instance serves the whole process.
     */
    public LocationUtilNew getLocationUtilNew() {
        if (this.locationUtilNew == null) {
            locationUtilNew = new LocationUtilNew(2);
        }
        return locationUtilNew;
    }

    /**
     * Only SOS and lone worker commands, or any command while locationPref is on, get a location;
     * every other case returns null.
     */
    public Location getLocation(int commandID) {

        if (RestProviderClient.isSosCommmand(commandID) ||
                RestProviderClient.isLoneWorkerCommmand(commandID) ||
                isLocationSendEnabled()) {

            Location loc = getLocationUtilNew().getLast();
            if (loc != null) {
                return loc;
            } else {
                // When no fix is available yet, the user is told and null is returned.
                Toast.makeText(this.getApplicationContext(), "GetLocation failed, getLocationUtil() == NULL", Toast.LENGTH_LONG).show();
            }
        }

        return null;
    }


////////////////  Preferences //////////

    public void setThemePreference(Activity requestingActivity) {

        int themeID = getThemeID();
        if (themeID == 1) {
            requestingActivity.setTheme(R.style.P1PageOneTheme);

        } else if (themeID == 2) {
            requestingActivity.setTheme(R.style.P1BlueTheme);
        } else if (themeID == 3) { //ORANGE
            requestingActivity.setTheme(R.style.P1OrangeTheme);
        } else if (themeID == 4) { //INDIGO
            requestingActivity.setTheme(R.style.P1IndigoTheme);
        } else {
            requestingActivity.setTheme(R.style.P1TealTheme);
        }
    }

    /**
     * Unset gives "1", so 1 is returned. A stored value that does not parse, such as "abc", is
     * logged and 2 is returned.
     */
    public int getConversationMode() {
        try {
            String conversationMode = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("conversationModePref", "1");
            return Integer.parseInt(conversationMode);
        } catch (Exception e) {
            Log.d(TAG, "ConversationMode", e);
        }

        return 2;
    }

    /**
     * Both an unset preference and an unparsable one give 2 reminders.
     */
    public int getLoneWorkerReminders() {
        try {
            String lwp = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("lwReminderPref", "2");
            return Integer.parseInt(lwp);
        } catch (Exception e) {
            Log.d(TAG, "ConversationMode", e);
        }
        return 2;
    }

    /**
     * Defaults to 1 when unset. A non-numeric value throws NumberFormatException to the caller,
     * since nothing here catches it.
     */
    public int getThemeID() {
        String themed = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("themeListPref", "1");

        return Integer.parseInt(themed);

    }

    /**
     * True only for the exact value "1", and "1" is also the default, so location sending is on
     * until the user changes it.
     */
    public boolean isLocationSendEnabled() {
        String loc = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("locationPref", "1");
        if (loc.equalsIgnoreCase("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defaults to 0; a non-numeric value throws NumberFormatException.
     */
    public int getLocationModePref() {
        String lm = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("locationProviderPref", "0");

        return Integer.parseInt(lm);
    }

    // For Utility use
    public static int getThemeID(Activity requestingActivity) {

        P1Application p1App = (P1Application) requestingActivity.getApplication();
        return p1App.getThemeID();
    }

    /**
     * Returns 0 when initMyDateFormat has not run, and keeps 0 from then on.
     */
    public static int getMyDateFormat() {
        if (myDateFormat == -1) {
            myDateFormat = 0;
        }

        return myDateFormat;

    }

    /**
     * A non-numeric dateFormatPref throws NumberFormatException here, which would come out of
     * onCreate.
     */
    public void initMyDateFormat() {
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String sMyDateFormat = sharePrefs.getString("dateFormatPref", "0");
        myDateFormat = new Integer(sMyDateFormat);
    }

    public void setMyDateFormat(Integer myDateFormat) {
        P1Application.myDateFormat = myDateFormat;
    }

    public void setTimeZoneByName(String timeZoneID) {
        initTimeZone(timeZoneID);
    }

    /**
     * Java's TimeZone.getTimeZone returns GMT for an id it does not know. An explicit id sets only
     * myTimeZone; the static timeZoneID keeps the value stored in preferences.
     */
    public void initTimeZone(String paramTimeZoneID) {

        if (paramTimeZoneID == null) {
            myTimeZone = TimeZone.getTimeZone(this.getTimeZoneID());
        } else {
            myTimeZone = TimeZone.getTimeZone(paramTimeZoneID);
        }
    }

    public static String getMyTimeZoneID() {
        return timeZoneID;
    }

    /**
     * Reads timezonePref, defaulting to the device's zone id, and caches the result in the static
     * field for getMyTimeZoneID.
     */
    public String getTimeZoneID() {
        timeZoneID = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("timezonePref",
                TimeZone.getDefault().getID());
        return timeZoneID;
    }


    ///////// THEME ROUTINES //

    public String getSplashText() {

        AccountDB accData = getServiceUtil().checkAccount();
        if (accData == null) {
            // With no stored account, the plain name is shown.
            return "PageOne";
        }
        if (accData.isLocateEnabled() && accData.isSosEnabled() &&
                accData.isLoneWorkderEnabled() && accData.isResponderEnabled()) {
            return "PageOne Connect";
        }
        if (!accData.isSosEnabled() && !accData.isLoneWorkderEnabled()) {
            return "PageOne Responder";
        }

        if (!accData.isResponderEnabled()) {
            return "PageOne SmartPager";
        }

        return "PageOne Paging";
    }

    /**
     * Uses the same id-to-style mapping as setThemePreference, starting from teal as the default.
     */
    public static int getThemeResourceID(P1Application pgApp) {
        int id = pgApp.getThemeID();//retrieve user preferred theme id
        int trId = R.style.P1TealTheme;
        if (id == 1) {
            trId = R.style.P1PageOneTheme;
        } else if (id == 2) {
            trId = R.style.P1BlueTheme; //BLUE
        } else if (id == 3) { //ORANGE
            trId = R.style.P1OrangeTheme;
        } else if (id == 4) { //INDIGO
            trId = R.style.P1IndigoTheme;
        }
        return trId;
    }

    /**
     * obtainStyledAttributes(trId, attrs) reads the attribute from the style chosen by the
     * preference, whatever theme the activity was started with. A missing attribute resolves to id
     * 0, which gives null, and any exception is logged and also gives null.
     */
    public static Drawable getThemeDrawable(int resId, FragmentActivity act) {
        Drawable dr = null;
        try {
            P1Application p1Application = (P1Application) act.getApplication();
            int trId = getThemeResourceID(p1Application);//retrieve user preferred theme
            TypedArray a = act.getTheme().obtainStyledAttributes(trId, new int[]{resId});
            if (null != a) {
                int rId = a.getResourceId(0, 0);
                if (rId != 0) {
                    dr = act.getResources().getDrawable(rId);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed getThemeDrawable", ex);
        }

        return dr;
    }

    /**
     * Returns -1 when the attribute is missing or lookup fails. As a colour int, -1 is 0xFFFFFFFF,
     * which is opaque white.
     */
    public static int getThemeColour(int attributeID, FragmentActivity act) {
        int dColour = -1;
        try {
            P1Application p1Application = (P1Application) act.getApplication();
            int trId = getThemeResourceID(p1Application);//retrieve user preferred theme
            TypedArray a = act.getTheme().obtainStyledAttributes(trId, new int[]{attributeID});
            if (a != null) {
                int rId = a.getResourceId(0, 0);
                if (rId != 0) {
                    dColour = act.getResources().getColor(rId);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed getThemeDrawable", ex);
        }

        return dColour;
    }

    /**
     * Same lookup as the FragmentActivity overload, for plain activities.
     */
    public static int getThemeColour(int attributeID, Activity act) {
        int dColour = -1;
        try {
            P1Application p1Application = (P1Application) act.getApplication();
            int trId = getThemeResourceID(p1Application);//retrieve user preferred theme
            TypedArray a = act.getTheme().obtainStyledAttributes(trId, new int[]{attributeID});
            if (a != null) {
                int rId = a.getResourceId(0, 0);
                if (rId != 0) {
                    dColour = act.getResources().getColor(rId);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed getThemeDrawable", ex);
        }

        return dColour;
    }

    /**
     * Plain-activity version of the themed drawable lookup; it returns null when the attribute is
     * missing or lookup fails.
     */
    public static Drawable getThemeDrawable(int resId, Activity act) {
        Drawable dr = null;
        try {
            P1Application p1Application = (P1Application) act.getApplication();
            int trId = getThemeResourceID(p1Application);//retrieve user preferred theme
            TypedArray a = act.getTheme().obtainStyledAttributes(trId, new int[]{resId});
            if (a != null) {
                int rId = a.getResourceId(0, 0);
                if (rId != 0) {
                    dr = act.getResources().getDrawable(rId);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed getThemeDrawable", ex);
        }

        return dr;
    }

    /**
     * Resolves through the application's own theme and resources, for callers without an activity.
     */
    public static Drawable getThemeDrawable(int resId, P1Application p1Application) {
        Drawable dr = null;
        try {
            int trId = getThemeResourceID(p1Application);//retrieve user preferred theme

            TypedArray a = p1Application.getTheme().obtainStyledAttributes(trId, new int[]{resId});
            if (null != a) {
                int rId = a.getResourceId(0, 0);
                if (rId != 0) {
                    dr = p1Application.getResources().getDrawable(rId);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed getThemeDrawable", ex);
        }

        return dr;
    }

    /**
     * Returns null when the attribute is missing or names no string resource.
     */
    public static String getThemeString(int resId, Activity act) {
        String dStr = null;
        try {
            P1Application p1Application = (P1Application) act.getApplication();
            int trId = getThemeResourceID(p1Application);//retrieve user preferred theme
            TypedArray a = act.getTheme().obtainStyledAttributes(trId, new int[]{resId});
            if (a != null) {
                int rId = a.getResourceId(0, 0);
                if (rId != 0) {
                    dStr = act.getResources().getString(rId);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed getThemeString", ex);
        }

        return dStr;
    }

    /**
     * Border colour by theme id: 1 blue, 5 red, 3 white, 4 orange. Any other id, for example 2,
     * keeps 0,0,0, which is black.
     */
    public Drawable getBorderShape(Activity activity) {
        RectShape rect = new RectShape();

        int themeColR = 0;
        int themeColG = 0;
        int themeColB = 0;
        int themeID = this.getThemeID();

        if (themeID == 1) {
            themeColR = 38;
            themeColG = 127;
            themeColB = 193;
        } else if (themeID == 5) {
            themeColR = 255;
            themeColG = 14;
            themeColB = 0;
        } else if (themeID == 3) { //Orange
            themeColR = 255;
            themeColG = 255;
            themeColB = 255;
        } else if (themeID == 4) { //INDIGO
            themeColR = 241;
            themeColG = 122;
            themeColB = 29;
        }

        // Params rect,width,r,g,b
        CustomBorderDrawable id = new CustomBorderDrawable(rect, 2, themeColR, themeColG, themeColB);
        return id;
    }


    /**
     * Looks up one of the four cached icon keys. An unknown key gives null from Hashtable.get. A
     * null key makes Hashtable throw, and the catch below turns that into null as well.
     */
    public static Drawable getDrawableElement(Activity activity, String key) {
        try {
            Hashtable<String, Drawable> drawablElementTable = getDrawableElements(activity);
            return (Drawable) drawablElementTable.get(key);
        } catch (Exception e) {
            Log.w(TAG, "Error getting service image", e);
            return null;
        }
    }

    /**
     * Call after the theme changes so the icons are rebuilt from the new style on the next lookup.
     */
    public static void resetThemeCache() {
        serviceImgTable = null;
    }

    /**
     * Rebuilds the cache when it is null or empty, so a failed build that added no entries is
     * retried on the next call.
     */
    private static Hashtable<String, Drawable> getDrawableElements(Activity activity) {

        if (serviceImgTable == null || serviceImgTable.size() < 1) {
            serviceImgTable = new Hashtable<String, Drawable>();
            try {
                P1Application p1Application = (P1Application) activity.getApplication();
                String themeString = PreferenceManager.getDefaultSharedPreferences(
                        p1Application.getApplicationContext()).getString(
                        "themeListPref", "1");
                // Fails into the catch below on a malformed theme preference
                Integer.parseInt(themeString);

                int trId = getThemeResourceID(p1Application);//retrieve user preferred theme

                // Index order matters: 0 lone worker, 1 SOS, 2 location, 3 dashboard, matching the
                // getResourceId indexes below.
                int[] AttribList = new int[]{R.attr.p1LoneWorker, R.attr.p1Sos, R.attr.p1Location, R.attr.p1Dashboard};

                TypedArray drawablesArray = activity.getTheme().obtainStyledAttributes(trId, AttribList);
                Drawable lwImgDrawable = null;
                Drawable sosImgDrawable = null;
                Drawable locateImgDrawable = null;
                Drawable dashImgDrawable = null;

                if (drawablesArray != null) {
                    int rId = drawablesArray.getResourceId(0, 0);
                    if (rId != 0) {
                        lwImgDrawable = activity.getResources().getDrawable(rId, activity.getTheme());
                    }


                    rId = drawablesArray.getResourceId(1, 0);
                    if (rId != 0) {
                        sosImgDrawable = activity.getResources().getDrawable(rId, activity.getTheme());
                    }
                    rId = drawablesArray.getResourceId(2, 0);
                    if (rId != 0) {
                        locateImgDrawable = activity.getResources().getDrawable(rId, activity.getTheme());
                    }

                    rId = drawablesArray.getResourceId(3, 0);
                    if (rId != 0) {
                        dashImgDrawable = activity.getResources().getDrawable(rId, activity.getTheme());
                    }
                }


                // Each missing icon is replaced by the blank drawable, so after a full build all
                // four keys are present and not null.
                if (sosImgDrawable != null) {
                    serviceImgTable.put("SOS", sosImgDrawable);
                } else {
                    serviceImgTable.put("SOS", activity.getResources().getDrawable(R.drawable.blank));
                }

                if (lwImgDrawable != null) {
                    serviceImgTable.put("LW", lwImgDrawable);
                } else {
                    serviceImgTable.put("LW", activity.getResources().getDrawable(R.drawable.blank));
                }

                if (locateImgDrawable != null) {
                    serviceImgTable.put("LOCATE", locateImgDrawable);
                } else {
                    serviceImgTable.put("LOCATE", activity.getResources().getDrawable(R.drawable.blank));
                }


                if (dashImgDrawable != null) {
                    serviceImgTable.put("DASH", dashImgDrawable);
                } else {
                    serviceImgTable.put("DASH", activity.getResources().getDrawable(R.drawable.blank));
                }
            } catch (Exception e) {
                Log.w(TAG, "Error in service images", e);
            }
        }
        return serviceImgTable;
    }

    public boolean isInternetConnected() {

        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active. Both available and
        // connected must be true before the device counts as online.
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() ||
                !cm.getActiveNetworkInfo().isConnected()) {
            Log.v(TAG, "Internet Connection Not Present");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Theme 3 uses a fixed grey; every other theme uses its primary text colour, which is -1
     * (white) if the lookup fails.
     */
    public static ColorDrawable getDividerColour(Activity act) {
        P1Application p1Application = (P1Application)act.getApplication();
        if(p1Application.getThemeID() == 3) {
            return new ColorDrawable(Color.parseColor("#848181"));
        } else {
            int p1PrimaryTextColour = getThemeColour(R.attr.p1PrimaryTextColour, act);
            return new ColorDrawable(p1PrimaryTextColour);
        }
    }

    /**
     * Asks the server for the service configuration using the stored account's credentials.
     * onEvent handles the SERVICE_CONFIGURATION reply by passing it to P1AccountManager. This
     * requires a stored account.
     */
    public void checkServices() {
        AccountDB acc = getServiceUtil().checkAccount();
        AccountRequest accReq = new AccountRequest();
        accReq.setUsername(acc.getUname());
        accReq.setPassword(acc.getPwd());
        RestProviderClient.getInstance().getServiceConfiguration(accReq, this.getApplicationContext());
    }


    /**
     * Passing the receiver already held does nothing. Passing another one drops the previous
     * receiver, so only the latest gets forwarded intents.
     */
    public void setCallbackReceiver(BroadcastReceiver cReceiver) {
        if (callbackReceiver == cReceiver) {
            return;
        }

        if (callbackReceiver != null) {
            removeCallbackReceiver();
        }
        callbackReceiver = cReceiver;
    }

    public void removeCallbackReceiver() {
        callbackReceiver = null;
    }

    /**
     * Sends a REST-callback intent carrying a WARNING entry. The action matches the filter set in
     * initBroadcastReceiver, and the package is set so only this app receives it.
     * onP1DefaultReceive shows the message as a toast.
     */
    public void broadCastInfo(String task, String methodID, String msg) {
        String action = "uk.co.pelvafen.android.application.P1Application";
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("P1_ACTION", "REST-CALLBACK");
        Bundle data = new Bundle();
        data.putString("TASK", task);
        data.putInt("REST_METHOD_ID", 99);
        data.putString("WARNING", msg);
        intent.putExtra("MESSAGE", data);

        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Synchronized so that two callbacks cannot handle tempPWD and the lone worker state at the
     * same time. The MESSAGE bundle carries TASK, REST_METHOD_ID and either WARNING,
     * RESPONSE_ERROR or a success.
     */
    public synchronized void onP1DefaultReceive(Context context, Intent intent) {
        String task = null;
        int restMethodId = 0;
        Bundle message = intent.getBundleExtra("MESSAGE");
        if (message != null) {

            task = message.getString("TASK");
            restMethodId = message.getInt("REST_METHOD_ID");
            Log.d(TAG, "P1App onReceive " + task);
            // A warning is shown and then returns at once, so callbackReceiver never sees
            // warnings.
            if (message.containsKey("WARNING")) {
                CharSequence tst = "Remote request [" + task + ":" + restMethodId + "] Info, " + message.getString("WARNING");

                Toast toas = Toast.makeText(getApplicationContext(), tst, Toast.LENGTH_LONG);
                toas.show();
                return;
            } else if (message.containsKey("RESPONSE_ERROR")) {
                // A failed lone worker command is reported to the lone worker helper using its
                // method id.
                if (RestProviderClient.isLoneWorkerCommmand(restMethodId)) {

                    getLoneWorkerServiceUtil().loneWorkerCmdFailed(restMethodId);
                } else if (task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.SERVICE_CONFIG))) {

                } else if (task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.CHANGE_PWD))) {
                    // Dropping the pending password means a later success cannot save a password
                    // the server refused.
                    tempPWD = null;
                }

                // Failed background syncs of contacts, messages and templates stay silent. Every
                // other failure is shown, for example "Remote request [task:id] failed at this
                // time".
                if (!task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.SYNC_CONTACTS))
                        && !task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.SYNC_MSGS))
                        && !task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.SYNC_TEMPLATES))) {
                    CharSequence tst = "Remote request [" + task + ":" + restMethodId + "] failed at this time";
                    Toast toas = Toast.makeText(getApplicationContext(), tst, Toast.LENGTH_LONG);
                    toas.show();
                }

            } else {
                // A successful sync returns here, so the callback receiver is not called. For
                // example, TASK equal to SYNC_MSGS with no error never reaches callbackReceiver.
                if (task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.SYNC_CONTACTS)) ||
                        task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.SYNC_MSGS)) ||
                        task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.SYNC_TEMPLATES))) {
                    return;
                } else {
                    // Lone worker start, stop and update replies are matched on the method id, not
                    // the task, and each moves the helper's state along.
                    if (GenericConstants.TypeID.TID_LW_START.getValue() == restMethodId) {
                        Log.d(TAG, this.getClass().getSimpleName() + "::LW START");
                        P1Application p1AppContext = (P1Application) this;
                        p1AppContext.getLoneWorkerServiceUtil().loneWorkerStarted();
                    } else if (GenericConstants.TypeID.TID_LW_STOP.getValue() == restMethodId) {
                        Log.d(TAG, this.getClass().getSimpleName() + "::LW STOPPED");
                        P1Application p1AppContext = (P1Application) this;
                        p1AppContext.getLoneWorkerServiceUtil().loneWorkerStopped();
                    } else if (GenericConstants.TypeID.TID_LW_UPDATE.getValue() == restMethodId) {
                        Log.d(TAG, this.getClass().getSimpleName() + "::LW UPDATE");
                        P1Application p1AppContext = (P1Application) this;
                        p1AppContext.getLoneWorkerServiceUtil().loneWorkerUpdated();
                    } else if (task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.SERVICE_CONFIG))) {
                        Log.d(TAG, this.getClass().getSimpleName() + "::SERVICE UPDATE");
                        if (message.containsKey("RESPONSE")) {
                            message.getString("RESPONSE");
                        }
                    } else if (task.equalsIgnoreCase(String.valueOf(GenericConstants.FieldID.CHANGE_PWD))) {

                        // The server accepted the change, so the password held in tempPWD is
                        // saved.
                        Log.d(TAG, this.getClass().getSimpleName() + "::CHANGE PWD");
                        P1Application p1AppContext = (P1Application) this;
                        p1AppContext.setAccountPassword();
                    }
                }
            }
        } else {
            Log.d(TAG, "P1App onReceive ELSE");
        }

        // Reached on errors, non-sync successes and intents with no MESSAGE bundle; the registered
        // screen then gets the same intent.
        if (callbackReceiver != null) {
            callbackReceiver.onReceive(context, intent);
        }
    }


    /**
     * Returns the first account of this app's type, or null when none is set up on the device.
     */
    public Account getAccount() {
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        Account[] accs = accountManager.getAccountsByType("uk.co.pelvafen.ACCOUNT");
        if (accs.length > 0) {
            return accs[0];
        } else {
            return null;
        }
    }

    /**
     * Needs an account and a password set by changePassword. The new password is written both to
     * AccountManager and to the local database copy. The cached account in the service util is
     * then cleared, so the next checkAccount reloads it with the new password.
     */
    public void setAccountPassword() {

        Account acc = getAccount();
        AccountManager am = AccountManager.get(getApplicationContext());

        am.setPassword(acc, tempPWD);
        //update database copy
        DbProviderClientSyn p1dbPC = DbProviderClientSyn.getInstance();

        String serviceType = this.getApplicationContext().getResources().getString(R.string.serviceType);
        p1dbPC.savePassword(acc.name, serviceType, tempPWD);
        tempPWD = null;
        getServiceUtil().clearAccountRef();
    }

    /**
     * The new password is kept before the request is sent, so it is ready when the reply arrives
     * through onEvent or onP1DefaultReceive. The current password comes from the cached account.
     */
    public void changePassword(String newPwd) {
        this.tempPWD = newPwd;

        AccountDB accData = getServiceUtil().checkAccount();
        ChangePasswordRequest changePassReq = new ChangePasswordRequest();
        changePassReq.setNewPassword(newPwd);
        changePassReq.setPassword(accData.getPwd());
        changePassReq.setUsername(accData.getUname());
        BaseRestProviderClient.getInstance().changePassword(changePassReq, this.getApplicationContext());
    }

    /**
     * A flag other code sets and reads; nothing in this class acts on it.
     */
    public void setRequiresNewPassword(boolean value) {
        this.requiresNewPassword = value;
    }

    public boolean requiresNewPassword() {
        return requiresNewPassword;
    }

    /**
     * Loads every stored contact through the synchronous database client.
     */
    public List<ContactDB> getP1AllContactArray() {
        DbProviderClientSyn p1dbPC = DbProviderClientSyn.getInstance();
        return p1dbPC.loadAllContacts();
    }

    /**
     * The next call to isLocationSharingEnabled reads the account again.
     */
    @Override
    public void resetLocationSharingEnabled() {
        locationSharingEnabled = null;
    }

    @Override
    public void setLocationSharingEnabled(boolean b) {
        locationSharingEnabled = b;
    }

    /**
     * With no account it returns false without caching, so a later call checks the account again.
     */
    public boolean isLocationSharingEnabled() {
        if (locationSharingEnabled == null) {
            AccountDB accData = getServiceUtil().checkAccount();
            if (accData == null) {
                return false;
            }

            if (accData.isLocationSharingEnabled()) {
                locationSharingEnabled = Boolean.valueOf(true);
            } else {
                locationSharingEnabled = Boolean.valueOf(false);
            }
        }
        return locationSharingEnabled.booleanValue();
    }

    /**
     * The screen on and off broadcasts reach only receivers registered at runtime, so this
     * registration in code is needed. The null check stops a second registration.
     */
    private void initScreenOnOffReceiver(){
        Log.d("PageOne SC", "initScreenOnOffReceiver");
        Log.d("PageOne SC", "initScreenOnOffReceiver");
        if (screenOnOffReceiver == null) {

            getApplicationInfo();


            screenOnOffReceiver = ScreenOnOffReceiver.getInstance();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            registerReceiver(screenOnOffReceiver, filter);
        }
    }




    /**
     * The filter action is this class's name, which is the action broadCastInfo sends.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    public void initBroadcastReceiver() {
        if (p1ApplicationBroadcastReceiver == null) {
            p1ApplicationBroadcastReceiver = new P1ApplicationBroadcastReceiver();
        }

        Log.d(TAG, "P1App registerReceiver");
        ContextCompat.registerReceiver(this, p1ApplicationBroadcastReceiver,
                new IntentFilter(P1Application.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);


    }
    public BitmapDrawable getSplashDrawable() {
        return null;
    }

    public String getCaller() {

        return caller;
    }

    /**
     * Stores the caller in the static field. Only the responder screen's class name starts the
     * services, so other callers leave receivers and the database unset.
     */
    public void setCaller(String caller) {

        P1Application.caller = caller;
            if (caller.equalsIgnoreCase(ResponderActivity.class.getName())) {
            initServices();
        }
    }

    /**
     * Clears the account cached in the service util, so the next checkAccount reads it again.
     */
    @Override
    public void clearServiceUtilAccount(){
        getServiceUtil().clearAccountRef();
    }

    /**
     * Returns the username from the cached account. This requires that a stored account exists.
     */
    @Override
    public String getUser_2(){
       return getServiceUtil().checkAccount().getUname();
    }

    /**
     * Returns the stored password of the cached account, under the same requirement.
     */
    @Override
    public String getPassword(){
        return getServiceUtil().checkAccount().getPwd();
    }
}
