/*
 * Maps GroupDB objects to rows of GROUP_DB for greenDAO. The five fields go to statement slots 1
 * to 5 in bindValues and come back from cursor columns offset + 0 to offset + 4 in readEntity,
 * either into a new GroupDB or into an existing one. A null field is written as SQL NULL and read
 * back as null. After an insert, updateKeyAfterInsert stores the row id SQLite assigned, which
 * getKey and hasKey then report.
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
 * DAO for table "GROUP_DB".
 * The ordinal of each property, its column position in createTable, its bind index in
 * bindValues (ordinal + 1) and its cursor offset in readEntity must stay in step.
*/
public class GroupDBDao extends AbstractDao<GroupDB, Long> {

    public static final String TABLENAME = "GROUP_DB";

    /**
     * Properties of entity GroupDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; the Java name id maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uname = new Property(1, String.class, "uname", false, "UNAME");
        /**
         * The property, column and accessor names all keep the spelling descripcion, so queries
         * must use this constant or that exact column name.
         */
        public final static Property Descripcion = new Property(2, String.class, "descripcion", false, "DESCRIPCION");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property Dbgroup = new Property(4, Integer.class, "dbgroup", false, "DBGROUP");
    }


    public GroupDBDao(DaoConfig config) {
        super(config);
    }
    
    public GroupDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "GROUP_DB" (...),
        // so repeating it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UNAME\" TEXT," + // 1: uname
                "\"DESCRIPCION\" TEXT," + // 2: descripcion
                "\"ADDRESS\" TEXT," + // 3: address
                "\"DBGROUP\" INTEGER);"); // 4: dbgroup
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, GroupDB entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupDB entity) {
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
 
        String descripcion = entity.getDescripcion();
        if (descripcion != null) {
            stmt.bindString(3, descripcion);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }
 
        Integer dbgroup = entity.getDbgroup();
        if (dbgroup != null) {
            // dbgroup is unboxed and widened to long for binding: a value of 2 becomes bindLong(5,
            // 2L).
            stmt.bindLong(5, dbgroup);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read correctly
        // even when the row's columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupDB readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a null field instead of 0
        // or an empty string.
        GroupDB entity = new GroupDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // descripcion
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // dbgroup
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupDB entity, int offset) {
        // Overwrites every field of an existing object in place, including setting to null any
        // field whose column is NULL in this row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescripcion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDbgroup(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    @Override
    protected Long updateKeyAfterInsert(GroupDB entity, long rowId) {
        // rowId comes from the insert, and because _id is an INTEGER PRIMARY KEY it equals the new
        // _id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GroupDB entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupDB entity) {
        // Unlike getKey, this dereferences entity directly, so callers must pass a non-null
        // entity.
        return entity.getId() != null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
