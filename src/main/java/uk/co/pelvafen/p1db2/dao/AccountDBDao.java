/*
 * Maps AccountDB entities to rows of the ACCOUNT_DB SQLite table through greenDAO. The static
 * methods create and drop the table. bindValues writes an entity's nineteen fields into an insert
 * or update statement, and the two readEntity methods rebuild an entity from a cursor row. One
 * column order is shared by the CREATE statement, the one-based bind indices, the zero-based
 * cursor offsets and the Properties ordinals, so all four must change together. After an insert,
 * the AbstractDao base passes the new row id to updateKeyAfterInsert; getKey and hasKey then
 * report it from the entity.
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
 * The key type is Long, matching the nullable id column at position 0 that every read, bind and
 * key method below uses.
 */
public class AccountDBDao extends AbstractDao<AccountDB, Long> {

    /**
     * createTable and dropTable write the quoted table name literally instead of using this
     * constant, so a rename must touch all three places.
     */
    public static final String TABLENAME = "ACCOUNT_DB";

    public AccountDBDao(DaoConfig config) {
        super(config);
    }

    /**
     * This variant also hands the session to the base class; the first constructor passes only the
     * config.
     */
    public AccountDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing; with false,
        // execSQL throws an SQLException because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id stops SQLite from reusing the ids of deleted rows. UNIQUE on UNAME
        // makes a plain insert of a second row with the same uname fail with a constraint error.
        // The INTEGER columns hold both the Integer and the Long fields.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT_DB\" (" + // NOSONAR
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVICE\" TEXT," + // 1: service
                "\"UNAME\" TEXT UNIQUE ," + // 2: uname
                "\"PWD\" TEXT," + // 3: pwd
                "\"TYPE\" TEXT," + // 4: type
                "\"SITE\" TEXT," + // 5: site
                "\"SERVICE_ID\" INTEGER," + // 6: service_id
                "\"LONE_WORKER\" INTEGER," + // 7: lone_worker
                "\"ADMIN\" INTEGER," + // 8: admin
                "\"LOCATE\" INTEGER," + // 9: locate
                "\"RESPONDER\" INTEGER," + // 10: responder
                "\"SOS\" INTEGER," + // 11: sos
                "\"DEVICE_LOCATION_SHARED\" INTEGER," + // 12: device_location_shared
                "\"TEMPLATE_SYNCHED_AT\" INTEGER," + // 13: template_synched_at
                "\"LOGIN_COMPLETED_AT\" INTEGER," + // 14: login_completed_at
                "\"CONTACT_SYNCHED_AT\" INTEGER," + // 15: contact_synched_at
                "\"MESSAGE_SYNCHED_AT\" INTEGER," + // 16: message_synched_at
                "\"MESSAGE_LAST_SYNC_ROW_ID\" INTEGER," + // 17: message_last_sync_row_id
                "\"LW_SCHEDULED_TIME\" INTEGER);"); // 18: lwScheduledTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw, which mirrors the
        // flag in createTable.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, AccountDB entity) {
        // Unwraps the greenDAO statement and delegates to the Android overload, so both paths bind
        // identically; the cast expects the raw statement to be an android SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AccountDB entity) {
        // Clearing first matters because statements are reused: a field left unbound for this
        // entity becomes NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Statement parameters are one-based, so cursor column k binds at index k+1. With a null
        // id, parameter 1 stays NULL and SQLite assigns a fresh _id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String service = entity.getService();
        if (service != null) {
            stmt.bindString(2, service);
        }
 
        // A null uname binds as NULL, and SQLite does not treat several NULLs as duplicates under
        // the UNIQUE constraint.
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(3, uname);
        }
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(4, pwd);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String site = entity.getSite();
        if (site != null) {
            stmt.bindString(6, site);
        }
 
        Long service_id = entity.getService_id();
        if (service_id != null) {
            stmt.bindLong(7, service_id);
        }
 
        // Integer fields are widened to long for bindLong, and readEntity narrows them back with
        // getInt.
        Integer lone_worker = entity.getLone_worker();
        if (lone_worker != null) {
            stmt.bindLong(8, lone_worker);
        }
 
        Integer admin = entity.getAdmin();
        if (admin != null) {
            stmt.bindLong(9, admin);
        }
 
        Integer locate = entity.getLocate();
        if (locate != null) {
            stmt.bindLong(10, locate);
        }
 
        Integer responder = entity.getResponder();
        if (responder != null) {
            stmt.bindLong(11, responder);
        }
 
        Integer sos = entity.getSos();
        if (sos != null) {
            stmt.bindLong(12, sos);
        }
 
        Integer device_location_shared = entity.getDevice_location_shared();
        if (device_location_shared != null) {
            stmt.bindLong(13, device_location_shared);
        }
 
        Long template_synched_at = entity.getTemplate_synched_at();
        if (template_synched_at != null) {
            stmt.bindLong(14, template_synched_at);
        }
 
        Long login_completed_at = entity.getLogin_completed_at();
        if (login_completed_at != null) {
            stmt.bindLong(15, login_completed_at);
        }
 
        Long contact_synched_at = entity.getContact_synched_at();
        if (contact_synched_at != null) {
            stmt.bindLong(16, contact_synched_at);
        }
 
        Long message_synched_at = entity.getMessage_synched_at();
        if (message_synched_at != null) {
            stmt.bindLong(17, message_synched_at);
        }
 
        Long message_last_sync_row_id = entity.getMessage_last_sync_row_id();
        if (message_last_sync_row_id != null) {
            stmt.bindLong(18, message_last_sync_row_id);
        }
 
        // Index 19 is the last parameter, matching the nineteenth column LW_SCHEDULED_TIME at
        // cursor position 18.
        Long lwScheduledTime = entity.getLwScheduledTime();
        if (lwScheduledTime != null) {
            stmt.bindLong(19, lwScheduledTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the row. A NULL _id gives a null key
        // instead of the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    public AccountDB readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal. With offset 0, id is column 0 and
        // lwScheduledTime column 18; with offset 5, as when another entity's five columns come
        // first, they are columns 5 and 23. The isNull checks keep NULL as null rather than 0.
        AccountDB entity = new AccountDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // service
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pwd
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // site
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // service_id
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // lone_worker
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // admin
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // locate
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // responder
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // sos
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // device_location_shared
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // template_synched_at
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // login_completed_at
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // contact_synched_at
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // message_synched_at
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // message_last_sync_row_id
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18) // lwScheduledTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AccountDB entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets and NULL
        // handling as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setService(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPwd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSite(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setService_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLone_worker(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setAdmin(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLocate(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setResponder(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSos(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDevice_location_shared(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setTemplate_synched_at(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setLogin_completed_at(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setContact_synched_at(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setMessage_synched_at(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setMessage_last_sync_row_id(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        // The condition is written inverted, but the result is the same: null for NULL, otherwise
        // the long value.
        entity.setLwScheduledTime(!cursor.isNull(offset + 18) ? cursor.getLong(offset + 18) : null);
     }
    
    @Override
    protected Long updateKeyAfterInsert(AccountDB entity, long rowId) {
        // Copies the SQLite row id into the entity so that later updates and deletes through this
        // DAO find the row; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AccountDB entity) {
        // A null entity gives a null key here, whereas hasKey calls getId directly and so expects
        // a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountDB entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets the base class write values back into existing entities, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }

    /**
     * Query descriptors, one per column; each ordinal equals the column's cursor offset and its
     * bind index minus one.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * Only Id is marked as the key, and it maps to the _id column.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Service = new Property(1, String.class, "service", false, "SERVICE");
        public static final Property Uname = new Property(2, String.class, "uname", false, "UNAME");
        public static final Property Pwd = new Property(3, String.class, "pwd", false, "PWD");
        public static final Property Type = new Property(4, String.class, "type", false, "TYPE");
        public static final Property Site = new Property(5, String.class, "site", false, "SITE");
        public static final Property Service_id = new Property(6, Long.class, "service_id", false, "SERVICE_ID");
        public static final Property Lone_worker = new Property(7, Integer.class, "lone_worker", false, "LONE_WORKER");
        public static final Property Admin = new Property(8, Integer.class, "admin", false, "ADMIN");
        public static final Property Locate = new Property(9, Integer.class, "locate", false, "LOCATE");
        public static final Property Responder = new Property(10, Integer.class, "responder", false, "RESPONDER");
        public static final Property Sos = new Property(11, Integer.class, "sos", false, "SOS");
        public static final Property Device_location_shared = new Property(12, Integer.class, "device_location_shared", false, "DEVICE_LOCATION_SHARED");
        public static final Property Template_synched_at = new Property(13, Long.class, "template_synched_at", false, "TEMPLATE_SYNCHED_AT");
        public static final Property Login_completed_at = new Property(14, Long.class, "login_completed_at", false, "LOGIN_COMPLETED_AT");
        public static final Property Contact_synched_at = new Property(15, Long.class, "contact_synched_at", false, "CONTACT_SYNCHED_AT");
        public static final Property Message_synched_at = new Property(16, Long.class, "message_synched_at", false, "MESSAGE_SYNCHED_AT");
        public static final Property Message_last_sync_row_id = new Property(17, Long.class, "message_last_sync_row_id", false, "MESSAGE_LAST_SYNC_ROW_ID");
        /**
         * Ordinal 18 is the final column, so a new property would take ordinal 19 and be added to
         * createTable, bindValues and both readEntity methods as well.
         */
        public static final Property LwScheduledTime = new Property(18, Long.class, "lwScheduledTime", false, "LW_SCHEDULED_TIME");
    }
    
}
