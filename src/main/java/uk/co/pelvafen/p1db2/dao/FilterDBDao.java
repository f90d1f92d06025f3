/*
 * Maps FilterDB objects to rows of FILTER_DB for greenDAO. bindValues copies the eight fields into
 * statement slots 1 to 8, and readEntity copies cursor columns offset + 0 to offset + 7 back,
 * either into a new FilterDB or into an existing one. Every field is boxed, so every column other
 * than _id is nullable, and a null field is written as SQL NULL. After an insert,
 * updateKeyAfterInsert stores the row id SQLite assigned, which getKey and hasKey then report.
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
 * DAO for table "FILTER_DB".
 * The ordinal of each property, its column position in createTable, its bind index in
 * bindValues (ordinal + 1) and its cursor offset in readEntity must stay in step.
*/
public class FilterDBDao extends AbstractDao<FilterDB, Long> {

    public static final String TABLENAME = "FILTER_DB";

    /**
     * Properties of entity FilterDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; the Java name id maps to the column _id, as
         * greenDAO expects for the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uname = new Property(1, String.class, "uname", false, "UNAME");
        /**
         * The Java name keeps its underscores, and the column name is the same text in upper case.
         */
        public final static Property Address_book_id = new Property(2, Long.class, "address_book_id", false, "ADDRESS_BOOK_ID");
        /**
         * Declared Integer.class and stored as an INTEGER column; SMS, PAGER and IM follow the
         * same pattern.
         */
        public final static Property Smart = new Property(3, Integer.class, "smart", false, "SMART");
        public final static Property Sms = new Property(4, Integer.class, "sms", false, "SMS");
        public final static Property Pager = new Property(5, Integer.class, "pager", false, "PAGER");
        public final static Property Im = new Property(6, Integer.class, "im", false, "IM");
        public final static Property Alias = new Property(7, String.class, "alias", false, "ALIAS");
    }


    public FilterDBDao(DaoConfig config) {
        super(config);
    }
    
    public FilterDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "FILTER_DB" (...),
        // so repeating it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILTER_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UNAME\" TEXT," + // 1: uname
                "\"ADDRESS_BOOK_ID\" INTEGER," + // 2: address_book_id
                "\"SMART\" INTEGER," + // 3: smart
                "\"SMS\" INTEGER," + // 4: sms
                "\"PAGER\" INTEGER," + // 5: pager
                "\"IM\" INTEGER," + // 6: im
                "\"ALIAS\" TEXT);"); // 7: alias
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILTER_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, FilterDB entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FilterDB entity) {
        // The statement may be reused across entities, so bindings are cleared first; each slot
        // skipped below then binds as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so SQLite's AUTOINCREMENT assigns a new id, which
        // updateKeyAfterInsert then writes back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(2, uname);
        }
 
        Long address_book_id = entity.getAddress_book_id();
        if (address_book_id != null) {
            // A null address book id is skipped here and so stored as NULL, which readEntity turns
            // back into null.
            stmt.bindLong(3, address_book_id);
        }
 
        Integer smart = entity.getSmart();
        if (smart != null) {
            // The Integer is unboxed and widened to long, because SQLiteStatement binds integers
            // only as long: smart 1 becomes bindLong(4, 1L).
            stmt.bindLong(4, smart);
        }
 
        Integer sms = entity.getSms();
        if (sms != null) {
            stmt.bindLong(5, sms);
        }
 
        Integer pager = entity.getPager();
        if (pager != null) {
            stmt.bindLong(6, pager);
        }
 
        Integer im = entity.getIm();
        if (im != null) {
            stmt.bindLong(7, im);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(8, alias);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read correctly
        // even when the row's columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FilterDB readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a null field instead of 0
        // or an empty string; INTEGER columns are read back with getInt into Integer.
        FilterDB entity = new FilterDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uname
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // address_book_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // smart
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sms
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // pager
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // im
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // alias
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FilterDB entity, int offset) {
        // Overwrites every field of an existing object in place, including setting to null any
        // field whose column is NULL in this row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress_book_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSmart(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSms(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPager(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIm(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAlias(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected Long updateKeyAfterInsert(FilterDB entity, long rowId) {
        // rowId comes from the insert, and because _id is an INTEGER PRIMARY KEY it equals the new
        // _id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FilterDB entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilterDB entity) {
        // Unlike getKey, this dereferences entity directly, so callers must pass a non-null
        // entity.
        return entity.getId() != null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class write into entities after creating them, as
        // updateKeyAfterInsert does with the id.
        return true;
    }
    
}
