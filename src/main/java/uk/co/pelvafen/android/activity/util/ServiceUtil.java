/*
 * Holds one shared helper object for the app. It caches the signed-in account record, keeps
 * authentication flags with a 60-minute expiry, caches contact, group and filter lists, and sends
 * SOS and lone-worker messages. checkAccount loads the account row for the configured service type
 * and copies the platform account's name and password onto it. The lone-worker timing and send
 * methods all reuse that cached record. Each send follows the same order: build the request, store
 * an outbound history row, prune old history, update the user's location, stamp the request with
 * the new row id, then pass it to RestProviderClient.
 */
package uk.co.pelvafen.android.activity.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.message.PushMessageRequest;
import uk.co.pelvafen.entity.smartdevice.SendRegistrationRequest;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.util.GenericConstants;
import uk.co.pelvafen.util.NotifyConstants;

public class ServiceUtil
{
    /**
     * Platform account cached by getAccount; once non-null it is returned without asking
     * AccountManager again, and no method shown resets it.
     */
    private Account account = null;
    /**
     * Cached database account row; null until checkAccount finds one, and clearAccountRef sets it
     * back to null so the next checkAccount reloads it and reapplies the platform credentials.
     */
    private AccountDB myAccountRecord = null;

    public static final String TAG = "PageOne";

    /**
     * Time of the last successful authentication in epoch millis; stays -1 until
     * setAuthenticated(true) is first called, and is not reset when authentication is cleared.
     */
    private static long LAST_AUTHENTICATED = -1;
    private static boolean STARTUP_AUTHENTICATED = false;
    private static boolean AUTHENTICATED = false;

    /*
     * PUT ALL FIELDS HERE.
     */
    private Context ctx = null;
    /**
     * Shared instance; every constructor call replaces it, so the most recently constructed
     * ServiceUtil is the one getExistingInstance returns.
     */
    private static ServiceUtil serviceUtil;
    /**
     * Static, so every instance sees the same page value.
     */
    private static int PrimaryActiveViewPage = -1;

    /**
     * Intent held until authentication completes so it can be run afterwards; static, so one slot
     * for the whole process.
     */
    private static Intent activeCommandIntent;
    /**
     * A null list means not loaded yet; the get methods load it on first use and the forceGet
     * methods reload it.
     */
    public List<ContactDB> listContacts = null;
    public List<GroupDB> listgroups = null;
    public List<FilterDB> listFilters = null;

    public ServiceUtil(Context ctx)
    {
        this.ctx = ctx;
        // The new object becomes the shared instance straight away, replacing any earlier one.
        serviceUtil = this;
    }

    /**
     * Static entry into the ServiceUtil class, creating the instance from the
     * application context if it doesn't exist yet
     */
    public static ServiceUtil getExistingInstance() throws NullPointerException
    {
        // Builds an instance from the application context only when none has been constructed yet.
        if (serviceUtil == null)
            serviceUtil = new ServiceUtil(P1BaseApplication.getInstance().getApplicationContext());
        return serviceUtil;
    }

    /**
     * Access the application Context context from where ever you are in the class
     */
    public Context getApplicationContext()
    {
        return ctx;
    }

    /**
     * USED TO REFERS DIRECTLY INTO THE SERVICE
     */
    public void doRegistration(String regId)
    {
        sendRegistration(regId);

    }


    private void sendRegistration(String regId)
    {
        try {
            /*
             * CREATE A REGISTRATION REQUEST AND CALL THE SERVICE.
             */
            AccountRequest myAccRequest = new AccountRequest(checkAccount().getUname(), checkAccount().getPwd());
            SendRegistrationRequest request = new SendRegistrationRequest(myAccRequest, regId);
            RestProviderClient.getInstance().sendRegistration(request, ctx);
        } catch (Exception ex) {
            // Every failure, including a missing account or a REST client error, is only printed;
            // the caller gets no sign of it.
            ex.printStackTrace();
        }
    }

    /**
     * Method will be called when the application is shutdown
     */
    public void shutDown(Activity activity)
    {
        // Restores the shared page value to its default of -1; the activity argument is not used.
        serviceUtil.setPrimaryActiveViewPage(-1);
    }

    public void clearAccountRef()
    {
        // After this, the next checkAccount call reads the account row from the database again.
        myAccountRecord = null;
    }

    /***
     * LOOK FOR ANY EXISTING PREFERRED ACCOUNT, if No account is setup,
     * return null.
     */
    public Account getAccount()
    {
        Account account = null;
        AccountManager accMan = AccountManager.get(getApplicationContext());
        // Only the first call queries AccountManager. Later calls return the cached account even
        // if the device's accounts have changed.
        if (this.account == null) {
            // Only the first account of this type is used. If there is none, this.account stays
            // null and the next call queries again.
            Account[] list = accMan.getAccountsByType("uk.co.pelvafen.ACCOUNT");

            if (list.length > 0)
                account = list[0];

            this.account = account;
        } else {
            account = this.account;
        }

        return account;
    }

    public AccountDB checkAccount()
    {
        //GET LATEST VERSION FROM THE DB
        /*** USE THIS AS THE ACCOUNT RECORD */
        if (myAccountRecord == null) {

            // The service type string resource decides which account row is loaded.
            String type = getApplicationContext().getResources().getString(R.string.serviceType);

            myAccountRecord = DbProviderClientSyn.getInstance().findAccountByService(type);
            Log.d("PageOne CK","TEST 1: "+myAccountRecord);

            // With no matching row, myAccountRecord stays null, so every later call tries the
            // database again.
            if(myAccountRecord==null) return null;

            // Without a platform account, the row is returned with whatever name and password it
            // already holds.
            Account p1Account = getAccount();
            if(p1Account != null){
                Log.d("PageOne CK","TEST 2: "+p1Account);
                String uname = p1Account.name;
                
                AccountManager accountManager = AccountManager.get(getApplicationContext());
                String passwd = accountManager.getPassword(p1Account);

                Log.d("PageOne CK","TEST 3: SET UNAME = "+uname);
                Log.d("PageOne CK","TEST 3: SET PWD");

                // Name and password from AccountManager are set on the cached in-memory record,
                // and later callers read them from there.
                myAccountRecord.setUname(uname);
                myAccountRecord.setPwd(passwd);
            }
        }



        // Once cached, the record is returned without reading the database again.
        Log.d("PageOne CK","Returning : "+myAccountRecord);
        return myAccountRecord;
    }

    /**
     * Used to return the timeStamp, or time remaining until next check-in
     */
    public long getLWTimeRemaining()
    {
        // Loads the record lazily; the second check covers the case where no account row exists.
        if(myAccountRecord==null) checkAccount();


        if(myAccountRecord==null) return -1;
        
        String uname = myAccountRecord.getUname();        
        String type = getApplicationContext().getResources().getString(R.string.serviceType);
        long nextTime = myAccountRecord.getLoneWorkNextScheduled();

        Log.d("PageOne LWT","Time Remaining = "+nextTime);

        //work out the number of milisecs left, if it hasn't been set, return -1
        if(nextTime == -1) return -1;

        // Example: if nextTime is 30,000 ms after now, this returns 30000; if nextTime is already
        // past, the result is negative and is clamped to 0 below. So 0 means overdue, and -1 means
        // no account or no schedule.
        long timeRemaining = nextTime - System.currentTimeMillis();

        if(timeRemaining<0)
        {
            return 0;
        }

        return timeRemaining;
    }
    
    public long getLWScheduledTimeMilli()
    {
        if(myAccountRecord==null) checkAccount();

        if(myAccountRecord==null) return -1;

        // The raw scheduled epoch millis, or -1 when nothing is scheduled.
        long nextTime = myAccountRecord.getLoneWorkNextScheduled();

        return nextTime;
    }    

    public void updateNextLWTime(long time){
        String type = getApplicationContext().getResources().getString(R.string.serviceType);

        if(myAccountRecord==null) checkAccount();

        if(myAccountRecord==null) return;

        // Updates the cached record and then saves it. With no account row the new time is dropped
        // without notice.
        myAccountRecord.setLoneWorkNextScheduled(time);
        DbProviderClientSyn.getInstance().saveAccount(myAccountRecord);            
    }

    public void setAccountRecord(AccountDB user){
        this.myAccountRecord = user;
    }

    public Integer startSOS()
    {
        // An account row is required here: acc is dereferenced below, and startSOS has no catch
        // around it.
        AccountDB acc = checkAccount();
        // The cast needs the stored context to be a P1Application instance.
        P1Application p1Application = ((P1Application) getApplicationContext());
        Location location = p1Application.getLocation(GenericConstants.TypeID.TID_SOS.getValue());
        int precentBatt = p1Application.getBatteryLevel();

        //Outbound
        PushMessageRequest phoneRequest = RestRequestFactory.getInstance()
                .createStartSosRequest(getApplicationContext(), acc, location, precentBatt);

        // The outbound history row is written before sending so its generated id can be attached
        // to the request.
        HistoryDB localDB = ParseDBtoApp.parseMyPayloadToHistoryDBOUTBound(phoneRequest.getMessageMap());
        localDB.setUname(acc.getUname());

        HistoryDB finalHistory = DbProviderClientSyn.getInstance().createHistory(localDB);

        // Keeps only recent history rows for this display name once the new row exists.
        DbProviderClientSyn.getInstance().removeOldRowsHistory(finalHistory.getDisplay_name());

        // ************************************************
        /*** Update the user and the available locations for this user to show only ONE */
        LocationDB localL = ParseDBtoApp.parseHistoryDBToLocationDB(finalHistory);
        // Replaces the stored location for this display name, so each user keeps a single location
        // entry.
        DbProviderClientSyn.getInstance().updateLocationByDisplayName(localL);
        // ***********************************************

        int tXid = (int) finalHistory.getId().longValue();
        // The database id is narrowed to int and stored both on the request and in its message map
        // as DEVICE_ROWID.
        phoneRequest.setRowID(tXid);
        phoneRequest.getMessageMap().put(NotifyConstants.MSG_TYPE.DEVICE_ROWID.getValue(), tXid + "");

        RestProviderClient.getInstance().startSOS(phoneRequest, ctx);

        // Always returns -1; the result does not report whether the SOS was sent.
        return -1;
    }

    public void sendLoneWorkerStarted()
    {
        // Posts the refresh event with code 1 before sending. The txid of -1 marks a start that
        // has no earlier transaction.
        EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 1, ""));

        sendLoneWorker(GenericConstants.TypeID.TID_LW_START.getValue(), -1);
    }

    public void sendLoneWorkerStopped()
    {
        // Stop and update both reuse the latest "LONEWORKER" transaction id.
        int txid = DbProviderClientSyn.getInstance().findLatestTxID("LONEWORKER");
        // The stop message carries the latest LONEWORKER transaction id found in the database.
        sendLoneWorker(GenericConstants.TypeID.TID_LW_STOP.getValue(), txid);
    }

    /**
     * Formats the time in the default time zone without zero padding, so hour 9 and minute 5
     * become "9:5". Two spaces separate the date from the time.
     */
    public static String convertMiliSectoDate(long timestampMili){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestampMili);

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        
        return day+"/"+month+"/"+year+"  "+hour+":"+min;
    }
    
    public void sendLoneWorkerUpdate()
    {
        EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));

        int txid = DbProviderClientSyn.getInstance().findLatestTxID("LONEWORKER");

        // An update reuses the latest LONEWORKER transaction id, the same way a stop does.
        sendLoneWorker(GenericConstants.TypeID.TID_LW_UPDATE.getValue(), txid);
    }

    public void sendLoneWorker(int type, int txid)
    {        
        try {
            // Refresh events with codes 2 and 1 are posted here and again just before the REST
            // call, so screens refresh both before and after the history row is written.
            EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));
            EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 1, ""));
            
            AccountDB acc = checkAccount();

            P1Application p1Application = ((P1Application) getApplicationContext());

            // Location is always requested with the TID_LW_UPDATE type, whatever type is being
            // sent.
            Location location = p1Application.getLocation(GenericConstants.TypeID.TID_LW_UPDATE.getValue());
            int precentBatt = p1Application.getBatteryLevel();

            // Uses 60 when the lwDurationPref preference has never been set.
            int customTimeSecs = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("lwDurationPref", 60);

            PushMessageRequest phoneRequest = RestRequestFactory.getInstance()
                    .createLoneWorkerRequest(getApplicationContext(), acc, location, precentBatt, type, customTimeSecs, txid);

            // Runs on the same map that is parsed into the history row next; anything it returns
            // is not kept.
            NotifyConstants.convertOut2ContentValues(phoneRequest.getMessageMap());
            
            //Save the data in the OUT table
            HistoryDB localDB = ParseDBtoApp.parseMyPayloadToHistoryDBOUTBound(phoneRequest.getMessageMap());            
            localDB.setUname(acc.getUname());
            // The new outbound row is stored with read set to 0.
            localDB.setRead(0);

            HistoryDB finalHistory = DbProviderClientSyn.getInstance().createHistory(localDB);

            DbProviderClientSyn.getInstance().removeOldRowsHistory(finalHistory.getDisplay_name());

            // ************************************************ //
            /*** Update the user and the available locations for this user to show only ONE */
            LocationDB localL = ParseDBtoApp.parseHistoryDBToLocationDB(finalHistory);
            DbProviderClientSyn.getInstance().updateLocationByDisplayName(localL);
            // ***********************************************

            int tXid = (int) finalHistory.getId().longValue();
            phoneRequest.setRowID(tXid);
            // The request reaches the server carrying the local history row id, so a later reply
            // can be matched to that row.
            phoneRequest.getMessageMap().put(NotifyConstants.MSG_TYPE.DEVICE_ROWID.getValue(), tXid + "");

            /** SET FLAG TO UPDATE THE SCREEN VIEW, ie. SPIN BUTTON*/
            EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 1, ""));
            EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));

            RestProviderClient.getInstance().loneWorkerRequest(phoneRequest, ctx);

        } catch (Exception ex) {
            // Any failure, including a missing account, is only printed, and no lone-worker
            // request is sent.
            ex.printStackTrace();
        }
    }

    public static void setAuthenticated(boolean auth)
    {
        // Both flags take the same value. Passing true also stamps LAST_AUTHENTICATED with the
        // current time.
        AUTHENTICATED = auth;

        if (auth) {
            setStartUpAuthenticated(true);
        } else {
            setStartUpAuthenticated(false);
        }
    }

    public static boolean isAuthenticated()
    {
        return AUTHENTICATED;
    }

    private static void setStartUpAuthenticated(boolean auth)
    {
        STARTUP_AUTHENTICATED = auth;
        // Only a true value updates the timestamp; false leaves the old time in place.
        if (auth)
            //update the last auth time
            LAST_AUTHENTICATED = System.currentTimeMillis();
    }

    /**
     * Start-up authentication expires 60 mins after the last authentication
     */
    public static boolean isStartUpAuthentication()
    {
        if (STARTUP_AUTHENTICATED) {
            // The limit is 1000*60*60 = 3,600,000 ms. If authentication happened at time T, a
            // check at T plus 59 minutes still returns true, while a check at T plus 60 minutes
            // clears both flags and returns false.
            if ((System.currentTimeMillis() - LAST_AUTHENTICATED) >= 1000 * 60 * 60) {
                // This also clears AUTHENTICATED. isAuthenticated checks no expiry itself, so it
                // only turns false once this method has run.
                ServiceUtil.setAuthenticated(false);
                ServiceUtil.setStartUpAuthenticated(false);
            }
        }

        return STARTUP_AUTHENTICATED;
    }

    public boolean isInternetConnected()
    {
        //GET INTERNET CONNECTION SETTING FROM PARENT APPLICATION
        return ((P1Application) getApplicationContext()).isInternetConnected();
    }

    /**
     * Used to maintain which view is the primary view on the screen
     * Default is -1
     * @param page
     */
    public void setPrimaryActiveViewPage(int page)
    {
        // Stored in a static field, so the value is shared by all instances and survives
        // replacement of the shared instance.
        PrimaryActiveViewPage = page;
    }

    /**
     * Used to maintain which view is the primary view on the screen.
     * Default is -1
     */
    public int getPrimaryActiveViewPage()
    {
        return PrimaryActiveViewPage;
    }

    /**
     * Used on Reauthentication if someone sends an intent that requires a user to be authenticated.
     */
    public static Intent getActiveCommandIntent()
    {
        return activeCommandIntent;
    }

    /***
     * Use to clean the active command, once being actioned
     */
    public static void clearActiveCommandIntent()
    {
        activeCommandIntent = null;
    }

    /***
     * Use to buffer a command that can be executed on authentication.
     * @param activeCommandIntent
     */
    public static void setActiveCommandIntent(Intent activeCommandIntent)
    {
        // Replaces any intent already buffered, because only one is held.
        ServiceUtil.activeCommandIntent = activeCommandIntent;
    }

    public List<ContactDB> getContacts()
    {
        // Contacts stay cached until forceGetContacts runs. initListItem is called on each loaded
        // contact before the list is handed out.
        if (listContacts == null) {
            listContacts = DbProviderClientSyn.getInstance().loadAllContacts();

            if (listContacts != null) {//GET THE ICONS AND THE MASKS
                for (ContactDB contact : listContacts) {
                    contact.initListItem();
                }
            }
        }

        return listContacts;
    }

    /**
     * Force a retieval from the DB, in the case of a modification
     */
    public List<ContactDB> forceGetContacts(){
        
        // Replaces the cache even if it was loaded already, and repeats the same initListItem step
        // as getContacts.
        listContacts = DbProviderClientSyn.getInstance().loadAllContacts();
            
        if (listContacts != null) {//GET THE ICONS AND THE MASKS
            for (ContactDB contact : listContacts) {
                contact.initListItem();
            }
        }
        
        return listContacts;        
    }

    public List<GroupDB> getGroups()
    {
        // Groups are cached as loaded, with no per-item initialisation step as contacts have.
        if (listgroups == null)
            listgroups = DbProviderClientSyn.getInstance().loadAllGroups();

        return listgroups;
    }

    /**
     * Forced retrieval from the DB
     */
    public List<GroupDB> forceGetGroups(){
        
        listgroups = DbProviderClientSyn.getInstance().loadAllGroups();
        
        return listgroups;
    }
    
    /**
     * Forced retriev from the DB
     */
    public List<FilterDB> forceGetFilters()
    {
        // Overwrites the filter cache, so later getFilters calls return this list.
        listFilters = DbProviderClientSyn.getInstance().loadAllFilters();
        return listFilters;
    }
    
    public List<FilterDB> getFilters()
    {
        if (listFilters == null)
            listFilters = DbProviderClientSyn.getInstance().loadAllFilters();
        
        return listFilters;
    }

    /**
     * Clears the selection on all cached contacts, groups and filters
     */
    public void cleanItemSelected()
    {
        // Clears selections only on lists that are already loaded; lists not yet loaded are
        // skipped, not fetched.
        if (listContacts != null) {
            for (ContactDB contact : listContacts) {
                contact.cleanItemSelect();
            }
        }

        if (listgroups != null) {
            for (GroupDB group : listgroups) {
                group.setSelected(false);
            }
        }

        if (listFilters != null) {
            for (FilterDB filter : listFilters) {
                filter.setSelected(false);
            }
        }
    }

}
