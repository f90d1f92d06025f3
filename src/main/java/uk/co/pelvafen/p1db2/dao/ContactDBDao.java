/*
 * Maps ContactDB entities to rows of the CONTACT_DB table for greenDAO. Properties names each
 * column, createTable builds the table, bindValues writes an entity's fields into a statement, and
 * the two readEntity methods turn a cursor row back into an entity. A null field is left unbound
 * and so is stored as SQL NULL, and a NULL column reads back as null rather than 0 or an empty
 * string. The key is the auto-incremented _id, which updateKeyAfterInsert copies into the entity
 * once a row is inserted.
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
 * DAO for table "CONTACT_DB".
 * The ordinal of each property, its column position in createTable, its bind index in
 * bindValues (ordinal + 1) and its cursor offset in readEntity must stay in step.
*/
public class ContactDBDao extends AbstractDao<ContactDB, Long> {

    /**
     * Table name greenDAO uses when it builds SQL for this Dao; it must match the quoted name in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "CONTACT_DB";

    /**
     * Properties of entity ContactDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (fourth argument true) in column "_id", so it binds at
         * index 1 and is read from offset 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Held as Byte in the entity but stored in an INTEGER column; bindValues widens it to
         * long, and both readEntity methods read a short and cast it back to byte.
         */
        public final static Property Avatar = new Property(1, Byte.class, "avatar", false, "AVATAR");
        /**
         * createTable declares no foreign key for this column, so any number is accepted as a
         * group id.
         */
        public final static Property Group_id = new Property(2, Long.class, "group_id", false, "GROUP_ID");
        public final static Property First_name = new Property(3, String.class, "first_name", false, "FIRST_NAME");
        public final static Property Last_name = new Property(4, String.class, "last_name", false, "LAST_NAME");
        public final static Property Phone1 = new Property(5, String.class, "phone1", false, "PHONE1");
        public final static Property Phone2 = new Property(6, String.class, "phone2", false, "PHONE2");
        public final static Property Phone3 = new Property(7, String.class, "phone3", false, "PHONE3");
        public final static Property Email = new Property(8, String.class, "email", false, "EMAIL");
        public final static Property Pager = new Property(9, String.class, "pager", false, "PAGER");
        public final static Property Im = new Property(10, String.class, "im", false, "IM");
        public final static Property Smart = new Property(11, String.class, "smart", false, "SMART");
        public final static Property Status = new Property(12, String.class, "status", false, "STATUS");
        public final static Property Billing_ref = new Property(13, String.class, "billing_ref", false, "BILLING_REF");
        /**
         * Integer properties such as this one are widened to long by bindLong and read back with
         * getInt.
         */
        public final static Property Service_type = new Property(14, Integer.class, "service_type", false, "SERVICE_TYPE");
        /**
         * Stored as INTEGER and read with getLong, so the full 64-bit value round-trips.
         */
        public final static Property Date_time_milli = new Property(15, Long.class, "date_time_milli", false, "DATE_TIME_MILLI");
        public final static Property Primary_selection = new Property(16, Integer.class, "primary_selection", false, "PRIMARY_SELECTION");
        public final static Property Secondary_selection = new Property(17, Integer.class, "secondary_selection", false, "SECONDARY_SELECTION");
        public final static Property Tertiary_selection = new Property(18, Integer.class, "tertiary_selection", false, "TERTIARY_SELECTION");
        /**
         * Last property, ordinal 19, bind index 20, offset 19; a new column goes after it and must
         * also be added to createTable, bindValues and both readEntity methods.
         */
        public final static Property Uname = new Property(19, String.class, "uname", false, "UNAME");
    }


    /**
     * Builds the Dao without a session; DaoSession uses the two-argument constructor instead.
     */
    public ContactDBDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession calls this once per session with that session's cloned config, so entity caching
     * follows the session's identity scope type.
     */
    public ContactDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the SQL becomes CREATE TABLE IF NOT EXISTS, so a call on an existing
        // table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns a new, never reused id
        // whenever an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AVATAR\" INTEGER," + // 1: avatar
                "\"GROUP_ID\" INTEGER," + // 2: group_id
                "\"FIRST_NAME\" TEXT," + // 3: first_name
                "\"LAST_NAME\" TEXT," + // 4: last_name
                "\"PHONE1\" TEXT," + // 5: phone1
                "\"PHONE2\" TEXT," + // 6: phone2
                "\"PHONE3\" TEXT," + // 7: phone3
                "\"EMAIL\" TEXT," + // 8: email
                "\"PAGER\" TEXT," + // 9: pager
                "\"IM\" TEXT," + // 10: im
                "\"SMART\" TEXT," + // 11: smart
                "\"STATUS\" TEXT," + // 12: status
                "\"BILLING_REF\" TEXT," + // 13: billing_ref
                "\"SERVICE_TYPE\" INTEGER," + // 14: service_type
                "\"DATE_TIME_MILLI\" INTEGER," + // 15: date_time_milli
                "\"PRIMARY_SELECTION\" INTEGER," + // 16: primary_selection
                "\"SECONDARY_SELECTION\" INTEGER," + // 17: secondary_selection
                "\"TERTIARY_SELECTION\" INTEGER," + // 18: tertiary_selection
                "\"UNAME\" TEXT);"); // 19: uname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ContactDB entity) {
        // Unwraps the greenDAO statement and delegates; the cast holds only when it wraps an
        // Android SQLiteStatement, as it does under the StandardDatabase that DaoMaster builds.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactDB entity) {
        // Clears every binding first so that, when the compiled statement is reused, a null field
        // on this entity becomes NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index is ordinal plus one; a null id stays NULL so SQLite picks the next _id,
            // while a set id is written as given.
            stmt.bindLong(1, id);
        }
 
        Byte avatar = entity.getAvatar();
        if (avatar != null) {
            // Unboxing and widening turn the byte into a long, so -5 is bound as -5.
            stmt.bindLong(2, avatar);
        }
 
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(3, group_id);
        }
 
        String first_name = entity.getFirst_name();
        if (first_name != null) {
            stmt.bindString(4, first_name);
        }
 
        String last_name = entity.getLast_name();
        if (last_name != null) {
            stmt.bindString(5, last_name);
        }
 
        String phone1 = entity.getPhone1();
        if (phone1 != null) {
            stmt.bindString(6, phone1);
        }
 
        String phone2 = entity.getPhone2();
        if (phone2 != null) {
            stmt.bindString(7, phone2);
        }
 
        String phone3 = entity.getPhone3();
        if (phone3 != null) {
            stmt.bindString(8, phone3);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
 
        String pager = entity.getPager();
        if (pager != null) {
            stmt.bindString(10, pager);
        }
 
        String im = entity.getIm();
        if (im != null) {
            stmt.bindString(11, im);
        }
 
        String smart = entity.getSmart();
        if (smart != null) {
            stmt.bindString(12, smart);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }
 
        String billing_ref = entity.getBilling_ref();
        if (billing_ref != null) {
            stmt.bindString(14, billing_ref);
        }
 
        Integer service_type = entity.getService_type();
        if (service_type != null) {
            // SQLiteStatement has no int binder, so the Integer is unboxed and widened to long; 42
            // binds as 42L.
            stmt.bindLong(15, service_type);
        }
 
        Long date_time_milli = entity.getDate_time_milli();
        if (date_time_milli != null) {
            stmt.bindLong(16, date_time_milli);
        }
 
        Integer primary_selection = entity.getPrimary_selection();
        if (primary_selection != null) {
            stmt.bindLong(17, primary_selection);
        }
 
        Integer secondary_selection = entity.getSecondary_selection();
        if (secondary_selection != null) {
            stmt.bindLong(18, secondary_selection);
        }
 
        Integer tertiary_selection = entity.getTertiary_selection();
        if (tertiary_selection != null) {
            stmt.bindLong(19, tertiary_selection);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            // Index 20 is the last of the twenty parameters, ordinal 19 plus one.
            stmt.bindString(20, uname);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so with offset 3 the key
        // is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ContactDB readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the twenty-argument constructor, whose parameter order must
        // match the offsets below; each NULL column becomes null.
        ContactDB entity = new ContactDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : (byte) cursor.getShort(offset + 1), // avatar
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // group_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // first_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // last_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phone1
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // phone2
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phone3
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // email
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // pager
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // im
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // smart
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // status
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // billing_ref
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // service_type
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // date_time_milli
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // primary_selection
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // secondary_selection
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // tertiary_selection
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // uname
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContactDB entity, int offset) {
        // Fills an existing entity in place instead of creating one; every field is overwritten, a
        // NULL column setting it to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // getShort followed by a byte cast keeps only the low 8 bits, so a stored 300 reads back
        // as 44, while any value from -128 to 127 round-trips.
        entity.setAvatar(cursor.isNull(offset + 1) ? null : (byte) cursor.getShort(offset + 1));
        entity.setGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFirst_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLast_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhone1(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhone2(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhone3(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPager(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIm(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSmart(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBilling_ref(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setService_type(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setDate_time_milli(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setPrimary_selection(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setSecondary_selection(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setTertiary_selection(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setUname(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    @Override
    protected Long updateKeyAfterInsert(ContactDB entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so after an insert the object carries
        // its new _id; for an INTEGER PRIMARY KEY table the row id and _id are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ContactDB entity) {
        // A null entity yields null, and so does one never inserted, since its id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactDB entity) {
        // Unlike getKey this dereferences entity, so entity must be non-null; the result is true
        // only when an id is present.
        return entity.getId() != null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for this entity type, keyed on _id.
        return true;
    }
    
}
