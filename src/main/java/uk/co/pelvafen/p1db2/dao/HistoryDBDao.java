/*
 * Maps HistoryDB entities to and from the HISTORY_DB SQLite table for the greenDAO AbstractDao
 * base class. Properties gives each of the 26 columns an ordinal, a Java type, a property name and
 * a column name. createTable declares the columns in the same order, so ordinal N is cursor column
 * offset+N and statement parameter N+1. On writes, bindValues fills a statement from the entity's
 * getters, and after an insert updateKeyAfterInsert copies the new row id back into the entity. On
 * reads, readKey and the two readEntity methods turn a cursor row back into an entity, mapping SQL
 * NULL to Java null, while getKey and hasKey expose the id as the entity's Long key.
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
 * The type parameters fix the entity class as HistoryDB and its primary key as a Long, which is
 * the id property.
 */
public class HistoryDBDao extends AbstractDao<HistoryDB, Long> {

    /**
     * Same table name that createTable and dropTable write, quoted, into their SQL.
     */
    public static final String TABLENAME = "HISTORY_DB";

    /**
     * Properties of entity HistoryDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property whose primary-key flag is true, and it is stored in the
         * "_id" column. Ordinals 1 to 25 follow the CREATE TABLE column order and the readEntity
         * argument order. Adding or reordering a property therefore means changing all of these
         * places together, along with the bindValues indices.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Unique_remote_id = new Property(1, Integer.class, "unique_remote_id", false, "UNIQUE_REMOTE_ID");
        public final static Property Remote_id = new Property(2, Integer.class, "remote_id", false, "REMOTE_ID");
        public final static Property Direction = new Property(3, Integer.class, "direction", false, "DIRECTION");
        public final static Property Type_id = new Property(4, Integer.class, "type_id", false, "TYPE_ID");
        public final static Property Locale = new Property(5, Integer.class, "locale", false, "LOCALE");
        public final static Property Local_address = new Property(6, String.class, "local_address", false, "LOCAL_ADDRESS");
        public final static Property Remote_address = new Property(7, String.class, "remote_address", false, "REMOTE_ADDRESS");
        public final static Property Remote_address_type = new Property(8, String.class, "remote_address_type", false, "REMOTE_ADDRESS_TYPE");
        public final static Property Remote_address_name = new Property(9, String.class, "remote_address_name", false, "REMOTE_ADDRESS_NAME");
        public final static Property Display_name = new Property(10, String.class, "display_name", false, "DISPLAY_NAME");
        /**
         * Transactionid, Date_time_milli and Created_time_milli are Long and are read back with
         * getLong. The other whole-number properties are Integer and are read with getInt.
         */
        public final static Property Transactionid = new Property(11, Long.class, "transactionid", false, "TRANSACTIONID");
        public final static Property Part = new Property(12, Integer.class, "part", false, "PART");
        public final static Property Messagetext = new Property(13, String.class, "messagetext", false, "MESSAGETEXT");
        public final static Property Reply_options = new Property(14, String.class, "reply_options", false, "REPLY_OPTIONS");
        public final static Property Subject = new Property(15, String.class, "subject", false, "SUBJECT");
        public final static Property Read = new Property(16, Integer.class, "read", false, "READ");
        public final static Property Display_name_resolved = new Property(17, Integer.class, "display_name_resolved", false, "DISPLAY_NAME_RESOLVED");
        public final static Property Acked = new Property(18, Integer.class, "acked", false, "ACKED");
        /**
         * Latitude and Longitude are the only Double properties, stored in REAL columns and read
         * with getDouble.
         */
        public final static Property Latitude = new Property(19, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(20, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Status = new Property(21, Integer.class, "status", false, "STATUS");
        public final static Property Statusdescription = new Property(22, String.class, "statusdescription", false, "STATUSDESCRIPTION");
        public final static Property Date_time_milli = new Property(23, Long.class, "date_time_milli", false, "DATE_TIME_MILLI");
        public final static Property Created_time_milli = new Property(24, Long.class, "created_time_milli", false, "CREATED_TIME_MILLI");
        public final static Property Uname = new Property(25, String.class, "uname", false, "UNAME");
    }

    /**
     * Used when no DaoSession is needed; the next constructor also hands the session to the base
     * class.
     */
    public HistoryDBDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "HISTORY_DB", so a
        // repeated call leaves an existing table as it is. With false, a repeated call makes
        // SQLite raise an error because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Integer and Long properties become INTEGER, String becomes TEXT and Double becomes REAL.
        // Only _id has a constraint, and AUTOINCREMENT lets SQLite choose the key when an insert
        // leaves _id NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UNIQUE_REMOTE_ID\" INTEGER," + // 1: unique_remote_id
                "\"REMOTE_ID\" INTEGER," + // 2: remote_id
                "\"DIRECTION\" INTEGER," + // 3: direction
                "\"TYPE_ID\" INTEGER," + // 4: type_id
                "\"LOCALE\" INTEGER," + // 5: locale
                "\"LOCAL_ADDRESS\" TEXT," + // 6: local_address
                "\"REMOTE_ADDRESS\" TEXT," + // 7: remote_address
                "\"REMOTE_ADDRESS_TYPE\" TEXT," + // 8: remote_address_type
                "\"REMOTE_ADDRESS_NAME\" TEXT," + // 9: remote_address_name
                "\"DISPLAY_NAME\" TEXT," + // 10: display_name
                "\"TRANSACTIONID\" INTEGER," + // 11: transactionid
                "\"PART\" INTEGER," + // 12: part
                "\"MESSAGETEXT\" TEXT," + // 13: messagetext
                "\"REPLY_OPTIONS\" TEXT," + // 14: reply_options
                "\"SUBJECT\" TEXT," + // 15: subject
                "\"READ\" INTEGER," + // 16: read
                "\"DISPLAY_NAME_RESOLVED\" INTEGER," + // 17: display_name_resolved
                "\"ACKED\" INTEGER," + // 18: acked
                "\"LATITUDE\" REAL," + // 19: latitude
                "\"LONGITUDE\" REAL," + // 20: longitude
                "\"STATUS\" INTEGER," + // 21: status
                "\"STATUSDESCRIPTION\" TEXT," + // 22: statusdescription
                "\"DATE_TIME_MILLI\" INTEGER," + // 23: date_time_milli
                "\"CREATED_TIME_MILLI\" INTEGER," + // 24: created_time_milli
                "\"UNAME\" TEXT);"); // 25: uname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent; with true, dropping
        // a missing table does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, HistoryDB entity) {
        // The cast requires the wrapped statement to be an Android SQLiteStatement, and both bind
        // paths then share the single column mapping below.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryDB entity) {
        // Each null field below is skipped rather than bound, so this reset is what makes it NULL.
        // Without it, a reused statement would keep the previous entity's value in that parameter.
        stmt.clearBindings();
 
        // Parameter indices are the property ordinal plus one because SQLite parameters start at
        // 1, so id is parameter 1 and uname is parameter 26. A null id leaves _id NULL, which lets
        // the AUTOINCREMENT column receive a fresh key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Integer fields are bound with bindLong; widening an int to a long keeps its value.
        Integer unique_remote_id = entity.getUnique_remote_id();
        if (unique_remote_id != null) {
            stmt.bindLong(2, unique_remote_id);
        }
 
        Integer remote_id = entity.getRemote_id();
        if (remote_id != null) {
            stmt.bindLong(3, remote_id);
        }
 
        Integer direction = entity.getDirection();
        if (direction != null) {
            stmt.bindLong(4, direction);
        }
 
        Integer type_id = entity.getType_id();
        if (type_id != null) {
            stmt.bindLong(5, type_id);
        }
 
        Integer locale = entity.getLocale();
        if (locale != null) {
            stmt.bindLong(6, locale);
        }
 
        String local_address = entity.getLocal_address();
        if (local_address != null) {
            stmt.bindString(7, local_address);
        }
 
        String remote_address = entity.getRemote_address();
        if (remote_address != null) {
            stmt.bindString(8, remote_address);
        }
 
        String remote_address_type = entity.getRemote_address_type();
        if (remote_address_type != null) {
            stmt.bindString(9, remote_address_type);
        }
 
        String remote_address_name = entity.getRemote_address_name();
        if (remote_address_name != null) {
            stmt.bindString(10, remote_address_name);
        }
 
        String display_name = entity.getDisplay_name();
        if (display_name != null) {
            stmt.bindString(11, display_name);
        }
 
        // Long fields such as this one bind directly without widening.
        Long transactionid = entity.getTransactionid();
        if (transactionid != null) {
            stmt.bindLong(12, transactionid);
        }
 
        Integer part = entity.getPart();
        if (part != null) {
            stmt.bindLong(13, part);
        }
 
        String messagetext = entity.getMessagetext();
        if (messagetext != null) {
            stmt.bindString(14, messagetext);
        }
 
        String reply_options = entity.getReply_options();
        if (reply_options != null) {
            stmt.bindString(15, reply_options);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(16, subject);
        }
 
        Integer read = entity.getRead();
        if (read != null) {
            stmt.bindLong(17, read);
        }
 
        Integer display_name_resolved = entity.getDisplay_name_resolved();
        if (display_name_resolved != null) {
            stmt.bindLong(18, display_name_resolved);
        }
 
        Integer acked = entity.getAcked();
        if (acked != null) {
            stmt.bindLong(19, acked);
        }
 
        // Double fields use bindDouble to match their REAL columns.
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(20, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(21, longitude);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(22, status);
        }
 
        String statusdescription = entity.getStatusdescription();
        if (statusdescription != null) {
            stmt.bindString(23, statusdescription);
        }
 
        Long date_time_milli = entity.getDate_time_milli();
        if (date_time_milli != null) {
            stmt.bindLong(24, date_time_milli);
        }
 
        Long created_time_milli = entity.getCreated_time_milli();
        if (created_time_milli != null) {
            stmt.bindLong(25, created_time_milli);
        }
 
        // Last parameter, index 26, which matches the 26 columns in createTable.
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(26, uname);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the primary key at offset + 0 is read, without building an entity. isNull is
        // checked first, so a NULL _id gives null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HistoryDB readEntity(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the row, which lets a cursor
        // carry other columns before it. With offset 4, id comes from column 4 and uname from
        // column 29. The arguments follow the HistoryDB constructor's parameter order, which must
        // match the ordinals in Properties.
        HistoryDB entity = new HistoryDB(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // unique_remote_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // remote_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // direction
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type_id
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // locale
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // local_address
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remote_address
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remote_address_type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // remote_address_name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // display_name
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // transactionid
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // part
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // messagetext
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // reply_options
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // subject
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // read
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // display_name_resolved
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // acked
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // latitude
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // longitude
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // status
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // statusdescription
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // date_time_milli
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // created_time_milli
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // uname
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistoryDB entity, int offset) {
        // Fills an existing entity instead of creating one. Every field is overwritten, NULL
        // columns included, so nothing from the entity's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUnique_remote_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRemote_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDirection(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setType_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLocale(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLocal_address(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemote_address(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemote_address_type(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemote_address_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDisplay_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTransactionid(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setPart(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setMessagetext(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReply_options(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSubject(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRead(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setDisplay_name_resolved(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setAcked(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setLatitude(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setLongitude(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setStatus(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setStatusdescription(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setDate_time_milli(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setCreated_time_milli(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setUname(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HistoryDB entity, long rowId) {
        // rowId is the id SQLite assigned to the new row. If an entity with a null id is inserted
        // and SQLite assigns 7, getId then returns 7, and getKey and hasKey see the stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HistoryDB entity) {
        // A null entity yields a null key instead of an exception. An entity that has not been
        // stored also yields null, so the result alone does not tell the two cases apart.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HistoryDB entity) {
        // Requires a non-null entity. It returns true once an id is set, for example by
        // updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */    
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true reports to the AbstractDao base class that HistoryDB entities may be
        // changed after they are stored.
        return true;
    }
}
