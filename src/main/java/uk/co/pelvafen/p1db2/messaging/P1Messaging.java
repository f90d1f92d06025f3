/*
 * Defines the column vocabulary for several content-provider tables. Each nested holder class
 * gives its table's cursor MIME type, its column-name constants and an ordered ALL_COLS array, and
 * some add lookup tables that are filled once in static initializers when the holder is first
 * loaded. The COL_TABLE_DEF tables map a column name to one of the three type codes declared at
 * the top. The SERVER2DB_TABLE tables map a server field key to the local column name, so a server
 * field can be turned into a column and then into a type. Every holder has a private constructor
 * and only static members, so there is no per-instance state.
 */
package uk.co.pelvafen.p1db2.messaging;

import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Groups the nested table holders and the shared type codes; it declares no instance members of
 * its own.
 */
public class P1Messaging {

    // Column type codes used in the COL_TABLE_DEF tables
    public static final int COL_INT = 0;
    public static final int COL_STRING = 1;
    /**
     * The three codes are the distinct values 0, 1 and 2, and every entry in the type tables below
     * holds one of them.
     */
    public static final int COL_DATELONG = 2;

    /**
     * Column set for the smart device table. Implementing BaseColumns brings in its _ID constant,
     * whose value is "_id", the same name SD_ROW_ID repeats.
     */
    public static final class SmartDevice implements BaseColumns {

        /**
         * Private constructor: the holder is only a namespace for constants and cannot be created
         * from outside.
         */
        private SmartDevice() {
        }

        /**
         * The "dir" subtype follows the Android convention for a cursor over a set of rows rather
         * than a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pageone.smartdevice";

        public static final String SD_ROW_ID = "_id";

        /**
         * Each value below is the literal column name stored in the table, so changing a value
         * changes the column that every query built from it targets.
         */
        public static final String DEVICE = "device";
        public static final String ADDRESS_TYPE = "address_type";
        public static final String APP_STATUS = "app_status";
        public static final String SOS_TIME = "sos_time";
        public static final String SOS = "sos";
        public static final String LW_FLAG = "lw_active";
        public static final String LW_START_TIME = "lw_start_time";
        public static final String LW_UPDATED_AT = "lw_updated_time";
        public static final String LW_INTERVAL = "lw_interval";
        public static final String BATTERY = "battery";
        public static final String BATTERY_TIME = "battery_time";
        public static final String PRESENCE_STATUS = "presence_status";
        public static final String FALLBACK_MODE = "fallback_mode";
        public static final String FALLBACK_MODE_TIME = "fallback_mode_time";

        public static final String DEVICE_STATUS = "device_status";
        public static final String DEVICE_STATUS_TIME = "device_status_time";

        public static final String FIRST_NAME = "first_name";
        public static final String SECOND_NAME = "second_name";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ACCURACY = "accuracy";
        public static final String ADDRESS = "address";
        public static final String POSTCODE = "postcode";
        public static final String POSTION_DATE_TIME = "postion_date_time";

        public static final String DATETIMEMILLI = "date_time_milli";

        /**
         * 26 names in a fixed order. Each one has an entry in COL_TABLE_DEF, so looking up every
         * name from this array never returns null, and unboxing the result never fails.
         */
        public static final String[] ALL_COLS = {SD_ROW_ID, DEVICE, ADDRESS_TYPE, APP_STATUS, SOS_TIME,
                SOS, LW_FLAG, LW_START_TIME, LW_UPDATED_AT, LW_INTERVAL,
                BATTERY, BATTERY_TIME, PRESENCE_STATUS, FALLBACK_MODE, FALLBACK_MODE_TIME,
                DEVICE_STATUS, DEVICE_STATUS_TIME,
                FIRST_NAME, SECOND_NAME, LATITUDE, LONGITUDE, ACCURACY, ADDRESS, POSTCODE, POSTION_DATE_TIME,
                DATETIMEMILLI};

        /**
         * Maps a column name to its type code. Hashtable rejects null keys and values and keeps no
         * iteration order, so walk ALL_COLS when order matters. Example: get(BATTERY_TIME) returns
         * COL_DATELONG, which is 2.
         */
        public static final Hashtable<String, Integer> COL_TABLE_DEF = new Hashtable<String, Integer>();

        static {
            COL_TABLE_DEF.put(SD_ROW_ID, COL_INT);
            COL_TABLE_DEF.put(DEVICE, COL_STRING);
            COL_TABLE_DEF.put(ADDRESS_TYPE, COL_STRING);
            COL_TABLE_DEF.put(APP_STATUS, COL_STRING);
            COL_TABLE_DEF.put(SOS_TIME, COL_DATELONG);
            COL_TABLE_DEF.put(SOS, COL_INT);
            COL_TABLE_DEF.put(LW_FLAG, COL_INT);
            COL_TABLE_DEF.put(LW_START_TIME, COL_DATELONG);
            COL_TABLE_DEF.put(LW_UPDATED_AT, COL_DATELONG);
            COL_TABLE_DEF.put(LW_INTERVAL, COL_INT);
            COL_TABLE_DEF.put(BATTERY, COL_INT);
            COL_TABLE_DEF.put(BATTERY_TIME, COL_DATELONG);
            COL_TABLE_DEF.put(PRESENCE_STATUS, COL_STRING);
            COL_TABLE_DEF.put(FALLBACK_MODE, COL_INT);
            COL_TABLE_DEF.put(FALLBACK_MODE_TIME, COL_DATELONG);
            COL_TABLE_DEF.put(DEVICE_STATUS, COL_INT);
            COL_TABLE_DEF.put(DEVICE_STATUS_TIME, COL_DATELONG);
            COL_TABLE_DEF.put(FIRST_NAME, COL_STRING);
            COL_TABLE_DEF.put(SECOND_NAME, COL_STRING);
            // Latitude and longitude are typed as strings here, while ACCURACY is typed as an int.
            COL_TABLE_DEF.put(LATITUDE, COL_STRING);
            COL_TABLE_DEF.put(LONGITUDE, COL_STRING);
            COL_TABLE_DEF.put(ACCURACY, COL_INT);
            COL_TABLE_DEF.put(ADDRESS, COL_STRING);
            COL_TABLE_DEF.put(POSTCODE, COL_STRING);
            COL_TABLE_DEF.put(POSTION_DATE_TIME, COL_DATELONG);
            COL_TABLE_DEF.put(DATETIMEMILLI, COL_DATELONG);
        }

        /**
         * Maps server field keys to local column names. String keys match case-sensitively, so
         * "Lat" finds latitude but "lat" finds nothing. Its 25 keys cover every ALL_COLS column
         * except APP_STATUS. Example: "PositionTime" gives POSTION_DATE_TIME, which COL_TABLE_DEF
         * types as COL_DATELONG.
         */
        public static final Hashtable<String, String> SERVER2DB_TABLE = new Hashtable<String, String>();

        static {
            SERVER2DB_TABLE.put("rowID", SD_ROW_ID);
            SERVER2DB_TABLE.put("Device", DEVICE);
            SERVER2DB_TABLE.put("AddressType", ADDRESS_TYPE);
            SERVER2DB_TABLE.put("SosTime", SOS_TIME);
            SERVER2DB_TABLE.put("Sos", SOS);
            SERVER2DB_TABLE.put("LwStatus", LW_FLAG);
            SERVER2DB_TABLE.put("LwStartTime", LW_START_TIME);
            SERVER2DB_TABLE.put("LwUpdatedTime", LW_UPDATED_AT);
            SERVER2DB_TABLE.put("LwInterval", LW_INTERVAL);
            SERVER2DB_TABLE.put("BatteryStatus", BATTERY);
            SERVER2DB_TABLE.put("BatteryStatusTime", BATTERY_TIME);
            SERVER2DB_TABLE.put("PresenceStatus", PRESENCE_STATUS);
            SERVER2DB_TABLE.put("FallbackMode", FALLBACK_MODE);
            SERVER2DB_TABLE.put("FallbackModeTime", FALLBACK_MODE_TIME);
            SERVER2DB_TABLE.put("DeviceStatus", DEVICE_STATUS);
            SERVER2DB_TABLE.put("DeviceStatusTime", DEVICE_STATUS_TIME);
            SERVER2DB_TABLE.put("FirstName", FIRST_NAME);
            SERVER2DB_TABLE.put("SecondName", SECOND_NAME);
            SERVER2DB_TABLE.put("Lat", LATITUDE);
            SERVER2DB_TABLE.put("Lng", LONGITUDE);
            SERVER2DB_TABLE.put("Accuracy", ACCURACY);
            SERVER2DB_TABLE.put("Address", ADDRESS);
            SERVER2DB_TABLE.put("Postcode", POSTCODE);
            SERVER2DB_TABLE.put("PositionTime", POSTION_DATE_TIME);
            SERVER2DB_TABLE.put("UpdatedTime", DATETIMEMILLI);
        }
    }

    /**
     * Column set for the contact table. Its row id and first-name column share the names "_id" and
     * "first_name" with SmartDevice, but SNAME is "last_name" rather than "second_name".
     */
    public static final class Contact implements BaseColumns {

        private Contact() {
        }

        /**
         * Same "dir" subtype as the other set-of-rows holders; only the final segment differs.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pageone.contact";

        public static final String CONTACT_ROW_ID = "_id";

        public static final String GROUP_ID = "group_id";
        public static final String FNAME = "first_name";
        public static final String SNAME = "last_name";
        public static final String PAGER = "pager";
        public static final String PHONE1 = "phone1";
        public static final String PHONE2 = "phone2";
        public static final String PHONE3 = "phone3";
        public static final String EMAIL = "email";
        public static final String SMART = "smart";
        public static final String IM = "im";
        public static final String BILLING_REF = "billing_ref";
        public static final String SERVICE_TYPE = "service_type";
        /**
         * Values for the SERVICE_TYPE column, which is typed COL_INT. SERVICE_TYPE_ALL is -1,
         * which lies outside 0 to 2, so it cannot equal any of the three concrete types.
         */
        public static final int SERVICE_TYPE_CONTACT = 0;
        public static final int SERVICE_TYPE_GROUP = 1;
        public static final int SERVICE_TYPE_FILTER = 2;
        public static final int SERVICE_TYPE_ALL = -1;
        public static final String STATUS = "status";
        public static final String DATETIMEMILLI = "date_time_milli";

        /**
         * 15 names; COL_TABLE_DEF below holds a type for each of them.
         */
        public static final String[] ALL_COLS = {CONTACT_ROW_ID, GROUP_ID,
                FNAME, SNAME, PAGER, PHONE1, PHONE2, PHONE3, EMAIL, SMART,
                IM, BILLING_REF, SERVICE_TYPE, STATUS, DATETIMEMILLI};

        /**
         * Covers the same 15 columns as ALL_COLS. The put order differs from the array's order but
         * has no effect, because Hashtable keeps no order.
         */
        public static final Hashtable<String, Integer> COL_TABLE_DEF = new Hashtable<String, Integer>();

        static {
            COL_TABLE_DEF.put(CONTACT_ROW_ID, COL_INT);
            COL_TABLE_DEF.put(GROUP_ID, COL_INT);
            COL_TABLE_DEF.put(FNAME, COL_STRING);
            COL_TABLE_DEF.put(SNAME, COL_STRING);
            COL_TABLE_DEF.put(PHONE1, COL_STRING);
            COL_TABLE_DEF.put(PHONE2, COL_STRING);
            COL_TABLE_DEF.put(PHONE3, COL_STRING);
            COL_TABLE_DEF.put(EMAIL, COL_STRING);
            COL_TABLE_DEF.put(PAGER, COL_STRING);
            COL_TABLE_DEF.put(SMART, COL_STRING);
            COL_TABLE_DEF.put(IM, COL_STRING);
            COL_TABLE_DEF.put(BILLING_REF, COL_STRING);
            COL_TABLE_DEF.put(SERVICE_TYPE, COL_INT);
            COL_TABLE_DEF.put(STATUS, COL_STRING);
            COL_TABLE_DEF.put(DATETIMEMILLI, COL_DATELONG);
        }

        /**
         * Subset of COL_TABLE_DEF holding the seven non-address columns. Together with
         * COL_TABLE_ADDRESS_DEF it covers every column except SERVICE_TYPE. The two subsets share
         * no key, so a column can be classed by checking which of the two tables contains it.
         */
        public static final Hashtable<String, Integer> COL_TABLE_BASE_DEF = new Hashtable<String, Integer>();

        static {
            COL_TABLE_BASE_DEF.put(CONTACT_ROW_ID, COL_INT);
            COL_TABLE_BASE_DEF.put(GROUP_ID, COL_INT);
            COL_TABLE_BASE_DEF.put(FNAME, COL_STRING);
            COL_TABLE_BASE_DEF.put(SNAME, COL_STRING);
            COL_TABLE_BASE_DEF.put(BILLING_REF, COL_STRING);
            COL_TABLE_BASE_DEF.put(STATUS, COL_STRING);
            COL_TABLE_BASE_DEF.put(DATETIMEMILLI, COL_DATELONG);
        }

        /**
         * The seven address columns. All of them are COL_STRING, with the same types they have in
         * COL_TABLE_DEF.
         */
        public static final Hashtable<String, Integer> COL_TABLE_ADDRESS_DEF = new Hashtable<String, Integer>();

        static {
            COL_TABLE_ADDRESS_DEF.put(PHONE1, COL_STRING);
            COL_TABLE_ADDRESS_DEF.put(PHONE2, COL_STRING);
            COL_TABLE_ADDRESS_DEF.put(PHONE3, COL_STRING);
            COL_TABLE_ADDRESS_DEF.put(EMAIL, COL_STRING);
            COL_TABLE_ADDRESS_DEF.put(PAGER, COL_STRING);
            COL_TABLE_ADDRESS_DEF.put(SMART, COL_STRING);
            COL_TABLE_ADDRESS_DEF.put(IM, COL_STRING);
        }

        /**
         * 12 server keys. IM, SERVICE_TYPE and DATETIMEMILLI have no server key in this table.
         * Example: "BusinessMobilePhone" maps to PHONE1, whose value is "phone1", and
         * COL_TABLE_DEF types that column as COL_STRING.
         */
        public static final Hashtable<String, String> SERVER2DB_TABLE = new Hashtable<String, String>();

        static {
            SERVER2DB_TABLE.put("rowID", CONTACT_ROW_ID);
            SERVER2DB_TABLE.put("groupID", GROUP_ID);
            SERVER2DB_TABLE.put("FirstName", FNAME);
            SERVER2DB_TABLE.put("SurName", SNAME);
            SERVER2DB_TABLE.put("BusinessMobilePhone", PHONE1);
            SERVER2DB_TABLE.put("BusinessPhone", PHONE2);
            SERVER2DB_TABLE.put("BusinessPhone2", PHONE3);
            SERVER2DB_TABLE.put("BusinessEmailAddress", EMAIL);
            SERVER2DB_TABLE.put("BusinessPager", PAGER);
            SERVER2DB_TABLE.put("SmartAddress", SMART);
            SERVER2DB_TABLE.put("BillingInformation", BILLING_REF);
            SERVER2DB_TABLE.put("Status", STATUS);
        }
    }

    /**
     * Column set for location rows. It has no type or server lookup tables, only the names and a
     * list form of ALL_COLS.
     */
    public static final class Location implements BaseColumns {
        private Location() {
        }

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pageone.location";

        /**
         * LATITUDE, LONGITUDE and DATETIMEMILLI reuse the same column names as SmartDevice.
         */
        public static final String LOCATION_ROW_ID = "_id";
        public static final String REMOTE_LOG_ID = "remote_id";
        public static final String TYPE = "type_id";
        public static final String REMOTE_ADDR = "remote_address";
        public static final String REMOTE_ADDR_NAME = "remote_address_name";
        public static final String DIRECTION = "direction";
        public static final String DISPLAY_NAME = "display_name";
        public static final String MESSAGE_TEXT = "messagetext";
        public static final String TX_ID = "transactionid";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String DATETIMEMILLI = "date_time_milli";

        /**
         * 12 names in a fixed order; ALL_COLS_LIST copies this order.
         */
        public static final String[] ALL_COLS = {LOCATION_ROW_ID, REMOTE_LOG_ID, TYPE,
                REMOTE_ADDR, REMOTE_ADDR_NAME, DIRECTION, DISPLAY_NAME, MESSAGE_TEXT, TX_ID,
                LATITUDE, LONGITUDE, DATETIMEMILLI};

        /**
         * Holds the same names as ALL_COLS in the same order, as a list so callers can use
         * contains or indexOf. It is filled from the array once at class load, so later changes to
         * the array's elements do not show up here.
         */
        public static final ArrayList<String> ALL_COLS_LIST = new ArrayList<String>();

        static {
            // This block must stay after the ALL_COLS declaration. Static initializers run in
            // textual order, so before that point ALL_COLS would still be null and the loop would
            // throw.
            for (int i = 0; i < ALL_COLS.length; i++) {
                ALL_COLS_LIST.add(ALL_COLS[i]);
            }
        }
    }

    /**
     * Column set for history rows: 23 names in ALL_COLS and no type or server lookup tables.
     */
    public static final class History implements BaseColumns {

        private History() {
        }

        /**
         * Code that compares content types has to use this exact string, spelled as it stands.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pageone.hitory";

        public static final String HISTORY_ROW_ID = "_id";
        public static final String REMOTE_LOG_ID = "remote_id";
        /**
         * A separate column from REMOTE_LOG_ID, whose name is "remote_id"; the two are different
         * columns.
         */
        public static final String REMOTE_ULOG_ID = "unique_remote_id";
        public static final String DIRECTION = "direction";
        public static final String TYPE = "type_id";
        public static final String LOCAL_ADDR = "local_address";
        public static final String REMOTE_ADDR = "remote_address";
        public static final String REMOTE_ADDR_TYPE = "remote_address_type";
        public static final String REMOTE_ADDR_NAME = "remote_address_name";
        public static final String DISPLAY_NAME = "display_name";
        public static final String MESSAGE_TEXT = "messagetext";
        public static final String SUBJECT = "subject";
        public static final String TX_ID = "transactionid";
        public static final String PART = "part";
        public static final String REPLY_OPTIONS = "reply_options";
        public static final String READ = "read";
        public static final String ACKED = "acked";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String STATUS = "status";
        public static final String STATUS_DESCRIPTION = "statusdescription";
        public static final String DATETIMEMILLI = "date_time_milli";
        public static final String CREATEDDATETIMEMILLI = "created_time_milli";

        /**
         * Both timestamp columns, DATETIMEMILLI and CREATEDDATETIMEMILLI, are included at the end.
         */
        public static final String[] ALL_COLS = { HISTORY_ROW_ID,
                REMOTE_LOG_ID, REMOTE_ULOG_ID, DIRECTION, TYPE,
                LOCAL_ADDR, REMOTE_ADDR, REMOTE_ADDR_TYPE, REMOTE_ADDR_NAME,
                DISPLAY_NAME, MESSAGE_TEXT, SUBJECT, TX_ID, PART, REPLY_OPTIONS,
                READ, ACKED, LATITUDE, LONGITUDE, STATUS, STATUS_DESCRIPTION, DATETIMEMILLI,
                CREATEDDATETIMEMILLI};
    }

    /**
     * Smallest holder: four columns, each typed in COL_TABLE_DEF, and no server mapping table.
     */
    public static final class Template implements BaseColumns {

        private Template() {
        }

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pageone.template";

        public static final String TEMPLATE_ROW_ID = "_id";
        public static final String DESCRIPTION = "description";
        public static final String MESSAGE = "message";
        public static final String DATETIMEMILLI = "date_time_milli";

        public static final String[] ALL_COLS = {TEMPLATE_ROW_ID, DESCRIPTION, MESSAGE, DATETIMEMILLI};

        /**
         * Example: get(MESSAGE) returns COL_STRING, which is 1, and get(TEMPLATE_ROW_ID) returns
         * COL_INT, which is 0.
         */
        public static final Hashtable<String, Integer> COL_TABLE_DEF = new Hashtable<String, Integer>();

        static {
            COL_TABLE_DEF.put(TEMPLATE_ROW_ID, COL_INT);
            COL_TABLE_DEF.put(DESCRIPTION, COL_STRING);
            COL_TABLE_DEF.put(MESSAGE, COL_STRING);
            COL_TABLE_DEF.put(DATETIMEMILLI, COL_DATELONG);
        }
    }

    /**
     * Column set for the account table, exposed as a name array and a list form with no type
     * table.
     */
    public static final class Account implements BaseColumns {

        private Account() {
        }

        /**
         * These sync-marker names are declared before CONTENT_TYPE, but they are ordinary columns
         * and appear in ALL_COLS.
         */
        public static final String LOGIN_COMPLETED_AT = "login_completed_at";
        public static final String CONTACT_SYNCHED_AT = "contact_synched_at";
        public static final String MESSAGE_LAST_SYNCHED_ROW_ID = "message_last_sync_row_id";
        public static final String MESSAGE_SYNCHED_AT = "message_synched_at";
        public static final String TEMPLATE_SYNCHED_AT = "template_synched_at";
        /**
         * Unlike the other holders it uses the "item" subtype, which Android convention reserves
         * for a cursor over a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.pageone.account";

        public static final String ACCOUNT_ID = "_id";
        public static final String SERVICE = "service";
        public static final String UNAME = "uname";
        public static final String PWD = "pwd";
        public static final String LW = "lone_worker";
        public static final String ADMIN = "admin";
        public static final String LOCATE = "locate";
        public static final String RESPONDER = "responder";
        public static final String SOS = "sos";
        public static final String LOCATION_SHARED = "device_location_shared";
        /**
         * Unlike the other column names this one is camel case, so queries must use it exactly as
         * written.
         */
        public static final String LW_NEXT_SCHEDULED_TIME = "lwScheduledTime";


        /**
         * 16 names. This order differs from the order of the declarations above, and ALL_COLS_LIST
         * follows this order.
         */
        public static final String[] ALL_COLS = {ACCOUNT_ID, SERVICE,
                CONTACT_SYNCHED_AT, TEMPLATE_SYNCHED_AT, MESSAGE_SYNCHED_AT,
                LOGIN_COMPLETED_AT, MESSAGE_LAST_SYNCHED_ROW_ID, UNAME, PWD, LW, ADMIN, LOCATE, RESPONDER, SOS, LOCATION_SHARED, LW_NEXT_SCHEDULED_TIME};

        /**
         * List copy of ALL_COLS, built the same way as Location.ALL_COLS_LIST; its static block
         * must likewise come after the array declaration.
         */
        public static final ArrayList<String> ALL_COLS_LIST = new ArrayList<String>();

        static {
            for (int i = 0; i < ALL_COLS.length; i++) {
                ALL_COLS_LIST.add(ALL_COLS[i]);
            }
        }

    }

}
