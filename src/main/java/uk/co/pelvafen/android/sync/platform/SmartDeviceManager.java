/*
 * Pulls the account's smart-device list from the REST client and replaces the locally stored
 * devices with it. syncSmartDevices reads the stored account, turns it into a request, and fetches
 * a SmartDeviceInfoList. It converts each entry into a SmartDeviceDB row tagged with the caller's
 * uname, then clears and re-saves the whole table through DbProviderClientSyn. Every exception is
 * caught and logged inside the method, so callers get no sign of failure. A static lastRunTime,
 * shared by all instances, is read and written only by canRun.
 */
package uk.co.pelvafen.android.sync.platform;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.smartdevice.SmartDeviceInfo;
import uk.co.pelvafen.entity.smartdevice.SmartDeviceInfoList;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.rest.service.RestSynProviderClient;

public class SmartDeviceManager {
    private static final String TAG = "PageOne";
    public static final String CUSTOM_IM_PROTOCOL = "P1SmartDeviceSyncAdapter";

    /**
     * Static, so one timestamp is shared by every SmartDeviceManager in the process; -1 means
     * canRun has not been called yet.
     */
    private static long lastRunTime = -1;

    public SmartDeviceManager() {
    }

    /**
     * Throttle check: the first call records the current time and returns true. Later calls return
     * false while fewer than 120000 ms (two minutes) have passed since the recorded time;
     * otherwise they record the new time and return true. Calls at 0, 60000 and 130000 ms give
     * true, false, true, because the false call leaves the stored time unchanged.
     */
    private boolean canRun() {
        if (lastRunTime == -1) {
            lastRunTime = System.currentTimeMillis();
            return true;
        }
        if (System.currentTimeMillis() - lastRunTime < 120000) {
            return false;
        }
        lastRunTime = System.currentTimeMillis();

        return true;
    }

    /**
     * The lock is the instance itself, and P1SyncAdapter builds a new instance for each sync, so
     * the lock only orders calls made on one object. uname is not sent in the request; it only
     * tags each saved row.
     */
    public synchronized void syncSmartDevices(String uname) {
        try {
            Context context = P1BaseApplication.getInstance().getApplicationContext();
            RestRequestFactory rs = RestRequestFactory.getInstance();
            // The account sent to the server comes from the service utility's stored account, not
            // from uname.
            AccountDB accountDb = rs.getServiceUtil(context).checkAccount();
            AccountRequest accRequest = AccountDB.parseAccountDBtoAccountRequest(accountDb);
            RestSynProviderClient client = RestSynProviderClient.getInstance();
            // A null result counts as a failed fetch and leaves the stored devices untouched
            // below.
            SmartDeviceInfoList list = client.getSynSmartDevices(accRequest);
            ArrayList<SmartDeviceDB> devices = new ArrayList<SmartDeviceDB>();
            if (list != null) {
                if (list.getSmartDeviceInfo().size() > 0) {
                    for (SmartDeviceInfo info : list.getSmartDeviceInfo()) {
                        SmartDeviceDB deviceDb = new SmartDeviceDB();
                        deviceDb.setAddress(info.getAddress());
                        deviceDb.setAddress_type(info.getAddressType());
                        // Numeric fields arrive as strings. Null and the literal text "null" both
                        // leave the field unset, and "42" sets accuracy to 42. Any other
                        // non-numeric text makes valueOf throw NumberFormatException, which ends
                        // the whole sync in the catch below.
                        if (info.getAccuracy() != null && !info.getAccuracy().equals("null")) {
                            deviceDb.setAccuracy(Integer.valueOf(info.getAccuracy()));
                        }
                        deviceDb.setApp_status(info.getAppStatus());
                        if (info.getBatteryStatus() != null && !info.getBatteryStatus().equals("null")) {
                            deviceDb.setBattery(Integer.valueOf(info.getBatteryStatus()));
                        }
                        if (info.getBatteryStatusTime() != null && !info.getBatteryStatusTime().equals("null")) {
                            // Times are parsed as long values, so text with a decimal point such
                            // as "1.5" throws instead of being rounded.
                            deviceDb.setBattery_time(Long.valueOf(info.getBatteryStatusTime()));
                        }
                        deviceDb.setDevice_status(info.getDeviceStatus());
                        deviceDb.setDevice(info.getDevice());
                        if (info.getDeviceStatusTime() != null && !info.getDeviceStatusTime().equals("null")) {
                            deviceDb.setDevice_status_time(Long.valueOf(info.getDeviceStatusTime()));
                        }
                        if (info.getFallbackMode() != null && !info.getFallbackMode().equals("null")) {
                            // Fallback mode, LW status and SOS are parsed as doubles, so "1"
                            // becomes 1.0 and "0.5" is accepted.
                            deviceDb.setFallback_mode(Double.valueOf(info.getFallbackMode()));
                        }
                        if (info.getFallbackModeTime() != null && !info.getFallbackModeTime().equals("null")) {
                            deviceDb.setFallback_mode_time(Long.valueOf(info.getFallbackModeTime()));
                        }
                        if (info.getLwStatus() != null && !info.getLwStatus().equals("null")) {
                            deviceDb.setLw_active(Double.valueOf(info.getLwStatus()));
                        }
                        if (info.getLwInterval() != null && !info.getLwInterval().equals("null")) {
                            deviceDb.setLw_interval(Long.valueOf(info.getLwInterval()));
                        }
                        if (info.getLwStartTime() != null && !info.getLwStartTime().equals("null")) {
                            deviceDb.setLw_start_time(Long.valueOf(info.getLwStartTime()));
                        }
                        if (info.getLwUpdatedTime() != null && !info.getLwUpdatedTime().equals("null")) {
                            deviceDb.setLw_updated_time(Long.valueOf(info.getLwUpdatedTime()));
                        }
                        if (info.getPositionTime() != null && !info.getPositionTime().equals("null")) {
                            deviceDb.setPostion_date_time(Long.valueOf(info.getPositionTime()));
                        }
                        if (info.getRowID() != null && !info.getRowID().equals("null")) {
                            // The row id is taken from the server's RowID when present; otherwise
                            // setId is not called on the new row.
                            deviceDb.setId(Long.valueOf(info.getRowID()));
                        }
                        if (info.getSos() != null && !info.getSos().equals("null")) {
                            deviceDb.setSos(Double.valueOf(info.getSos()));
                        }
                        if (info.getSosTime() != null && !info.getSosTime().equals("null")) {
                            deviceDb.setSos_time(Long.valueOf(info.getSosTime()));
                        }
                        // Every row is tagged with the caller's uname, whatever account the fetch
                        // used.
                        deviceDb.setUname(uname);
                        if (info.getUpdatedTime() != null && !info.getUpdatedTime().equals("null")) {
                            deviceDb.setDate_time_milli(Long.valueOf(info.getUpdatedTime()));
                        }
                        // Postcode and the name and status strings are copied as they are, so null
                        // or the text "null" is stored unchanged, unlike the parsed fields.
                        deviceDb.setPostcode(info.getPostcode());
                        if (info.getLat() != null && !info.getLat().equals("null")) {
                            deviceDb.setLatitude(Double.valueOf(info.getLat()));
                        }
                        if (info.getLng() != null && !info.getLng().equals("null")) {
                            deviceDb.setLongitude(Double.valueOf(info.getLng()));
                        }
                        deviceDb.setFirst_name(info.getFirstName());
                        deviceDb.setSecond_name(info.getSecondName());
                        deviceDb.setPresence_status(info.getPresenceStatus());
                        devices.add(deviceDb);
                    }
                }
            }

            // Stored devices are replaced only after every entry is converted, so a failure on any
            // entry keeps them and saves none. A failed request gives null and keeps them too; an
            // empty list empties the table.
            if (list != null) {
                // Delete comes first so that the saved list replaces what was there instead of
                // merging with it.
                DbProviderClientSyn.getInstance().deleteSmartDevices();
                DbProviderClientSyn.getInstance().saveListSmartDevice(devices);
            }


        }catch(Exception e){
            // Any exception, including a parse error from the loop, is logged and swallowed. The
            // method then returns normally, so the sync adapter cannot tell that it failed.
            Log.e("PageOne Provider", "SHIT EXCEPTION", e);
        }

    }
}
