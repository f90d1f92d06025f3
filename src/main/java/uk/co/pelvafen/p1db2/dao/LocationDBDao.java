/*
 * Maps LocationDB objects to rows of a thirteen-column SQLite table through greenDAO. createTable
 * and dropTable manage the schema. On writes, AbstractDao calls bindValues to fill a compiled
 * statement and, after an insert, updateKeyAfterInsert to copy the new row id back into the
 * entity. On reads, readKey and the two readEntity forms turn cursor columns into a key, a new
 * entity, or fresh values in an existing one. The Properties constants describe the same columns
 * for query building.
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
 * DAO for table "LOCATION_DB".
 * The ordinal of each property, its column position in createTable, its bind index in
 * bindValues (ordinal + 1) and its cursor offset in readEntity must stay in step.
*/
public class LocationDBDao extends AbstractDao<LocationDB, Long> {

    /**
     * greenDAO uses this constant as the table name, but createTable and dropTable spell
     * LOCATION_DB out themselves, so a rename must touch all three.
     */
    public static final String TABLENAME = "LOCATION_DB";

    /**
     * Properties of entity LocationDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is flagged as primary key (fourth argument true), and its column is _id rather
         * than ID, matching the quoted name in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Remote_id = new Property(1, Integer.class, "remote_id", false, "REMOTE_ID");
        public final static Property Direction = new Property(2, Integer.class, "direction", false, "DIRECTION");
        public final static Property Type_id = new Property(3, Integer.class, "type_id", false, "TYPE_ID");
        public final static Property Remote_address = new Property(4, String.class, "remote_address", false, "REMOTE_ADDRESS");
        public final static Property Remote_address_name = new Property(5, String.class, "remote_address_name", false, "REMOTE_ADDRESS_NAME");
        public final static Property Display_name = new Property(6, String.class, "display_name", false, "DISPLAY_NAME");
        /**
         * Transactionid and Date_time_milli are Long while Remote_id, Direction and Type_id are
         * Integer; bindValues and readEntity use getLong or getInt to match, so a type changed
         * here must change there too.
         */
        public final static Property Transactionid = new Property(7, Long.class, "transactionid", false, "TRANSACTIONID");
        public final static Property Messagetext = new Property(8, String.class, "messagetext", false, "MESSAGETEXT");
        /**
         * Latitude and Longitude are REAL columns read back with getDouble, so a stored coordinate
         * keeps double precision.
         */
        public final static Property Latitude = new Property(9, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(10, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Date_time_milli = new Property(11, Long.class, "date_time_milli", false, "DATE_TIME_MILLI");
        public final static Property Uname = new Property(12, String.class, "uname", false, "UNAME");
    }


    public LocationDBDao(DaoConfig config) {
        super(config);
    }
    
    public LocationDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the CREATE does nothing on an existing table instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the highest
        // row is deleted; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"REMOTE_ID\" INTEGER," + // 1: remote_id
                "\"DIRECTION\" INTEGER," + // 2: direction
                "\"TYPE_ID\" INTEGER," + // 3: type_id
                "\"REMOTE_ADDRESS\" TEXT," + // 4: remote_address
                "\"REMOTE_ADDRESS_NAME\" TEXT," + // 5: remote_address_name
                "\"DISPLAY_NAME\" TEXT," + // 6: display_name
                "\"TRANSACTIONID\" INTEGER," + // 7: transactionid
                "\"MESSAGETEXT\" TEXT," + // 8: messagetext
                "\"LATITUDE\" REAL," + // 9: latitude
                "\"LONGITUDE\" REAL," + // 10: longitude
                "\"DATE_TIME_MILLI\" INTEGER," + // 11: date_time_milli
                "\"UNAME\" TEXT);"); // 12: uname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, LocationDB entity) {
        // Unwraps greenDAO's statement wrapper and delegates, which assumes the wrapper holds a
        // framework SQLiteStatement; any other kind throws ClassCastException here.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocationDB entity) {
        // The compiled statement is reused across entities, so without clearing, a field that is
        // null now would keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so _id receives NULL and SQLite assigns the next id; a
            // set id is written as is, and a clash with an existing row raises a constraint error
            // unless the statement is INSERT OR REPLACE.
            stmt.bindLong(1, id);
        }
 
        Integer remote_id = entity.getRemote_id();
        if (remote_id != null) {
            // The Integer widens to long for bindLong; SQLite stores it as INTEGER either way.
            stmt.bindLong(2, remote_id);
        }
 
        Integer direction = entity.getDirection();
        if (direction != null) {
            stmt.bindLong(3, direction);
        }
 
        Integer type_id = entity.getType_id();
        if (type_id != null) {
            stmt.bindLong(4, type_id);
        }
 
        String remote_address = entity.getRemote_address();
        if (remote_address != null) {
            stmt.bindString(5, remote_address);
        }
 
        String remote_address_name = entity.getRemote_address_name();
        if (remote_address_name != null) {
            stmt.bindString(6, remote_address_name);
        }
 
        String display_name = entity.getDisplay_name();
        if (display_name != null) {
            stmt.bindString(7, display_name);
        }
 
        Long transactionid = entity.getTransactionid();
        if (transactionid != null) {
            stmt.bindLong(8, transactionid);
        }
 
        String messagetext = entity.getMessagetext();
        if (messagetext != null) {
            stmt.bindString(9, messagetext);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // A null coordinate stays unbound and reads back as null, not 0.0.
            stmt.bindDouble(10, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(11, longitude);
        }
 
        Long date_time_milli = entity.getDate_time_milli();
        if (date_time_milli != null) {
            stmt.bindLong(12, date_time_milli);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            // 13 is the last of the 13 columns: bind indexes here are one-based, while readEntity
            // offsets are zero-based.
            stmt.bindString(13, uname);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset+0 is read, so a cursor holding just the key is enough; a NULL there
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocationDB readEntity(Cursor cursor, int offset) {
        // offset lets the row start part-way along the cursor, for instance when these columns
        // follow another table's in a joined query; each isNull check keeps SQL NULL as Java null
        // instead of 0 or 0.0.
        LocationDB entity = new LocationDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // remote_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // direction
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remote_address
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remote_address_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // display_name
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // transactionid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // messagetext
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // latitude
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // longitude
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // date_time_milli
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // uname
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LocationDB entity, int offset) {
        // Refreshes an existing object in place, overwriting every field, so a column that is NULL
        // in the row clears a value the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemote_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDirection(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRemote_address(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemote_address_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDisplay_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTransactionid(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMessagetext(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLatitude(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setLongitude(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setDate_time_milli(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setUname(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected Long updateKeyAfterInsert(LocationDB entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY it is SQLite's rowid, so the rowId from the insert is
        // the new key; writing it back lets a later update or delete find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocationDB entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocationDB entity) {
        // Unlike getKey this dereferences the entity, so it needs a non-null argument; an entity
        // whose id is null counts as keyless.
        return entity.getId() != null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update and refresh for this entity, both of which find
        // the row through getKey.
        return true;
    }
    
}
