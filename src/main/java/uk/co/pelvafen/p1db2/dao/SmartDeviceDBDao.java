/*
 * Maps SmartDeviceDB entities to and from rows of the SMART_DEVICE_DB SQLite table for greenDAO's
 * AbstractDao, which calls these overrides when inserting, loading and updating. Five things
 * follow one fixed order of 27 columns: the Properties ordinals, the column order in createTable,
 * the 1-based bind positions in bindValues, and the cursor offsets in both readEntity methods. A
 * column change must therefore be made in every one of them. Inserts go through bindValues, after
 * which updateKeyAfterInsert writes the new row id back into the entity; loads go through readKey
 * and readEntity.
 */
package uk.co.pelvafen.p1db2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SMART_DEVICE_DB".
*/
public class SmartDeviceDBDao extends AbstractDao<SmartDeviceDB, Long> {

    /**
     * Table name without quotes; createTable and dropTable spell it out again inside quotes, so
     * the literals must stay equal.
     */
    public static final String TABLENAME = "SMART_DEVICE_DB";

    /**
     * Properties of entity SmartDeviceDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds an ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's place in the row, so Id at ordinal 0 is read at offset + 0
         * and bound at position 1. Only Id is flagged as the key, and its column is "_id" rather
         * than an upper-case name like the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Device = new Property(1, String.class, "device", false, "DEVICE");
        public final static Property Address_type = new Property(2, String.class, "address_type", false, "ADDRESS_TYPE");
        /**
         * Accuracy and Battery are Integer fields in INTEGER columns; bindValues widens them with
         * bindLong and readEntity reads them back with getInt.
         */
        public final static Property Accuracy = new Property(3, Integer.class, "accuracy", false, "ACCURACY");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property App_status = new Property(5, String.class, "app_status", false, "APP_STATUS");
        public final static Property Battery = new Property(6, Integer.class, "battery", false, "BATTERY");
        public final static Property Battery_time = new Property(7, Long.class, "battery_time", false, "BATTERY_TIME");
        public final static Property Device_status = new Property(8, String.class, "device_status", false, "DEVICE_STATUS");
        public final static Property Device_status_time = new Property(9, Long.class, "device_status_time", false, "DEVICE_STATUS_TIME");
        /**
         * Fallback_mode, Lw_active and Sos are Double fields held in REAL columns, the same
         * storage as Latitude and Longitude.
         */
        public final static Property Fallback_mode = new Property(10, Double.class, "fallback_mode", false, "FALLBACK_MODE");
        public final static Property Fallback_mode_time = new Property(11, Long.class, "fallback_mode_time", false, "FALLBACK_MODE_TIME");
        public final static Property First_name = new Property(12, String.class, "first_name", false, "FIRST_NAME");
        public final static Property Latitude = new Property(13, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(14, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Lw_active = new Property(15, Double.class, "lw_active", false, "LW_ACTIVE");
        public final static Property Lw_interval = new Property(16, Long.class, "lw_interval", false, "LW_INTERVAL");
        public final static Property Lw_start_time = new Property(17, Long.class, "lw_start_time", false, "LW_START_TIME");
        public final static Property Lw_updated_time = new Property(18, Long.class, "lw_updated_time", false, "LW_UPDATED_TIME");
        public final static Property Postcode = new Property(19, String.class, "postcode", false, "POSTCODE");
        public final static Property Postion_date_time = new Property(20, Long.class, "postion_date_time", false, "POSTION_DATE_TIME");
        public final static Property Presence_status = new Property(21, String.class, "presence_status", false, "PRESENCE_STATUS");
        public final static Property Second_name = new Property(22, String.class, "second_name", false, "SECOND_NAME");
        public final static Property Sos_time = new Property(23, Long.class, "sos_time", false, "SOS_TIME");
        public final static Property Sos = new Property(24, Double.class, "sos", false, "SOS");
        public final static Property Date_time_milli = new Property(25, Long.class, "date_time_milli", false, "DATE_TIME_MILLI");
        public final static Property Uname = new Property(26, String.class, "uname", false, "UNAME");
    }


    /**
     * Builds the DAO from its table configuration alone, with no session passed to the base class.
     */
    public SmartDeviceDBDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the owning DaoSession to AbstractDao along with the configuration.
     */
    public SmartDeviceDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "SMART_DEVICE_DB"
        // (...), which does nothing when the table is already there. With false, execSQL throws an
        // SQLException if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals given at the end of each line.
        // AUTOINCREMENT makes SQLite hand out increasing _id values that are not reused after rows
        // are deleted. Every other column allows NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SMART_DEVICE_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE\" TEXT," + // 1: device
                "\"ADDRESS_TYPE\" TEXT," + // 2: address_type
                "\"ACCURACY\" INTEGER," + // 3: accuracy
                "\"ADDRESS\" TEXT," + // 4: address
                "\"APP_STATUS\" TEXT," + // 5: app_status
                "\"BATTERY\" INTEGER," + // 6: battery
                "\"BATTERY_TIME\" INTEGER," + // 7: battery_time
                "\"DEVICE_STATUS\" TEXT," + // 8: device_status
                "\"DEVICE_STATUS_TIME\" INTEGER," + // 9: device_status_time
                "\"FALLBACK_MODE\" REAL," + // 10: fallback_mode
                "\"FALLBACK_MODE_TIME\" INTEGER," + // 11: fallback_mode_time
                "\"FIRST_NAME\" TEXT," + // 12: first_name
                "\"LATITUDE\" REAL," + // 13: latitude
                "\"LONGITUDE\" REAL," + // 14: longitude
                "\"LW_ACTIVE\" REAL," + // 15: lw_active
                "\"LW_INTERVAL\" INTEGER," + // 16: lw_interval
                "\"LW_START_TIME\" INTEGER," + // 17: lw_start_time
                "\"LW_UPDATED_TIME\" INTEGER," + // 18: lw_updated_time
                "\"POSTCODE\" TEXT," + // 19: postcode
                "\"POSTION_DATE_TIME\" INTEGER," + // 20: postion_date_time
                "\"PRESENCE_STATUS\" TEXT," + // 21: presence_status
                "\"SECOND_NAME\" TEXT," + // 22: second_name
                "\"SOS_TIME\" INTEGER," + // 23: sos_time
                "\"SOS\" REAL," + // 24: sos
                "\"DATE_TIME_MILLI\" INTEGER," + // 25: date_time_milli
                "\"UNAME\" TEXT);"); // 26: uname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS "SMART_DEVICE_DB", a no-op on a missing table;
        // false makes execSQL throw in that case. All rows of the table are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SMART_DEVICE_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, SmartDeviceDB entity) {
        // Unwraps greenDAO's statement wrapper and delegates to the SQLiteStatement overload
        // below. The cast holds only when the wrapped statement is an
        // android.database.sqlite.SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SmartDeviceDB entity) {
        // The same statement can be bound for one entity after another, so earlier bindings are
        // cleared first. Any field skipped below because it is null is then written as SQL NULL
        // rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves position 1 as NULL, so on insert SQLite picks the _id; an id that is
        // set is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(2, device);
        }
 
        String address_type = entity.getAddress_type();
        if (address_type != null) {
            stmt.bindString(3, address_type);
        }
 
        Integer accuracy = entity.getAccuracy();
        if (accuracy != null) {
            // Bind positions are 1-based, one more than the Property ordinal: accuracy has ordinal
            // 3 and goes to position 4.
            stmt.bindLong(4, accuracy);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
 
        String app_status = entity.getApp_status();
        if (app_status != null) {
            stmt.bindString(6, app_status);
        }
 
        Integer battery = entity.getBattery();
        if (battery != null) {
            stmt.bindLong(7, battery);
        }
 
        Long battery_time = entity.getBattery_time();
        if (battery_time != null) {
            stmt.bindLong(8, battery_time);
        }
 
        String device_status = entity.getDevice_status();
        if (device_status != null) {
            stmt.bindString(9, device_status);
        }
 
        Long device_status_time = entity.getDevice_status_time();
        if (device_status_time != null) {
            stmt.bindLong(10, device_status_time);
        }
 
        Double fallback_mode = entity.getFallback_mode();
        if (fallback_mode != null) {
            stmt.bindDouble(11, fallback_mode);
        }
 
        Long fallback_mode_time = entity.getFallback_mode_time();
        if (fallback_mode_time != null) {
            stmt.bindLong(12, fallback_mode_time);
        }
 
        String first_name = entity.getFirst_name();
        if (first_name != null) {
            stmt.bindString(13, first_name);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Worked check: latitude has ordinal 13 and is column 13 in createTable, so it binds
            // at position 14.
            stmt.bindDouble(14, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(15, longitude);
        }
 
        Double lw_active = entity.getLw_active();
        if (lw_active != null) {
            stmt.bindDouble(16, lw_active);
        }
 
        Long lw_interval = entity.getLw_interval();
        if (lw_interval != null) {
            stmt.bindLong(17, lw_interval);
        }
 
        Long lw_start_time = entity.getLw_start_time();
        if (lw_start_time != null) {
            stmt.bindLong(18, lw_start_time);
        }
 
        Long lw_updated_time = entity.getLw_updated_time();
        if (lw_updated_time != null) {
            stmt.bindLong(19, lw_updated_time);
        }
 
        String postcode = entity.getPostcode();
        if (postcode != null) {
            stmt.bindString(20, postcode);
        }
 
        Long postion_date_time = entity.getPostion_date_time();
        if (postion_date_time != null) {
            stmt.bindLong(21, postion_date_time);
        }
 
        String presence_status = entity.getPresence_status();
        if (presence_status != null) {
            stmt.bindString(22, presence_status);
        }
 
        String second_name = entity.getSecond_name();
        if (second_name != null) {
            stmt.bindString(23, second_name);
        }
 
        Long sos_time = entity.getSos_time();
        if (sos_time != null) {
            stmt.bindLong(24, sos_time);
        }
 
        Double sos = entity.getSos();
        if (sos != null) {
            stmt.bindDouble(25, sos);
        }
 
        Long date_time_milli = entity.getDate_time_milli();
        if (date_time_milli != null) {
            stmt.bindLong(26, date_time_milli);
        }
 
        // uname is the last of the 27 bound positions, matching the final column in createTable.
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(27, uname);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0. A NULL _id gives null rather than the 0 that
        // getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SmartDeviceDB readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row. With offset 0 latitude is
        // read from column 13; with offset 5, when five other columns come first, it is read from
        // column 18. Each field checks isNull first so NULL becomes a Java null rather than 0 or
        // 0.0. The arguments must stay in the constructor's order.
        SmartDeviceDB entity = new SmartDeviceDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // device
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address_type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // accuracy
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // address
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // app_status
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // battery
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // battery_time
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // device_status
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // device_status_time
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // fallback_mode
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // fallback_mode_time
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // first_name
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // latitude
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // longitude
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // lw_active
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // lw_interval
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // lw_start_time
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // lw_updated_time
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // postcode
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // postion_date_time
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // presence_status
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // second_name
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // sos_time
            cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24), // sos
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // date_time_milli
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // uname
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SmartDeviceDB entity, int offset) {
        // Fills an existing entity in place, using the same offsets and null handling as the
        // constructor-based readEntity above, so the two must change together. Every field is
        // overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevice(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccuracy(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setApp_status(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBattery(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setBattery_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDevice_status(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDevice_status_time(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setFallback_mode(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setFallback_mode_time(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setFirst_name(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLatitude(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setLongitude(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setLw_active(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setLw_interval(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setLw_start_time(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setLw_updated_time(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setPostcode(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPostion_date_time(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setPresence_status(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSecond_name(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSos_time(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setSos(cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24));
        entity.setDate_time_milli(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setUname(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SmartDeviceDB entity, long rowId) {
        // Called after an insert with the row id SQLite returned. Storing it in the entity lets a
        // later hasKey or update find the new key, and the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SmartDeviceDB entity) {
        // A null entity yields a null key; otherwise the key is the entity's id, which may itself
        // still be null before insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SmartDeviceDB entity) {
        // True once the entity carries an id, whether set by the caller or by
        // updateKeyAfterInsert. The entity itself must not be null, since getId is called on it
        // directly.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that loaded entities of this type can be changed in
        // place, as the setter-based readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}
