/*
 * Maps TemplateDB entities to and from the five-column TEMPLATE_DB SQLite table for greenDAO's
 * AbstractDao. The Properties ordinals, createTable column order, 1-based bind positions and
 * cursor offsets all share one order: id, description, message, date_time_milli, uname. Inserts
 * bind the values and then receive the new row id through updateKeyAfterInsert; loads use readKey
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
 * DAO for table "TEMPLATE_DB".
*/
public class TemplateDBDao extends AbstractDao<TemplateDB, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TEMPLATE_DB";

    /**
     * Properties of entity TemplateDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 give the cursor offset, and the bind position is the ordinal plus one.
         * Message at ordinal 2 is read from offset + 2 and bound at position 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Description = new Property(1, String.class, "description", false, "DESCRIPTION");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property Date_time_milli = new Property(3, Long.class, "date_time_milli", false, "DATE_TIME_MILLI");
        public final static Property Uname = new Property(4, String.class, "uname", false, "UNAME");
    }


    public TemplateDBDao(DaoConfig config) {
        super(config);
    }
    
    public TemplateDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes creation a no-op on an existing table; with false, execSQL throws
        // an SQLException in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id uses AUTOINCREMENT, so SQLite assigns an increasing id when none is bound; all other
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPLATE_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DESCRIPTION\" TEXT," + // 1: description
                "\"MESSAGE\" TEXT," + // 2: message
                "\"DATE_TIME_MILLI\" INTEGER," + // 3: date_time_milli
                "\"UNAME\" TEXT);"); // 4: uname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops the table with all its rows; without IF EXISTS, a missing table makes execSQL
        // throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPLATE_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, TemplateDB entity) {
        // Unwraps the greenDAO statement; the cast holds only when it wraps an
        // android.database.sqlite.SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TemplateDB entity) {
        // Clears bindings left from the previous entity, so each null field below stays SQL NULL.
        // A null id lets SQLite choose the _id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        Long date_time_milli = entity.getDate_time_milli();
        if (date_time_milli != null) {
            stmt.bindLong(4, date_time_milli);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(5, uname);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column maps to null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TemplateDB readEntity(Cursor cursor, int offset) {
        // With offset 0, uname comes from column 4; with offset 3, from column 7. Arguments follow
        // the constructor's order, and isNull turns NULL columns into Java nulls.
        TemplateDB entity = new TemplateDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // description
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // message
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // date_time_milli
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // uname
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TemplateDB entity, int offset) {
        // Overwrites every field of the given entity, nulls included, using the same offsets as
        // the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate_time_milli(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TemplateDB entity, long rowId) {
        // Stores the row id from the insert so the entity now holds its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TemplateDB entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TemplateDB entity) {
        // The entity must not be null; returns true once an id is set by the caller or after
        // insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao change loaded entities in place, as the setter-based readEntity does.
        return true;
    }
    
}
