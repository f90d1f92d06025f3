/*
 * Maps FilterConditionDB objects to rows of FILTER_CONDITION_DB for greenDAO. createTable and
 * dropTable manage the schema, bindValues copies an entity into a prepared statement for insert or
 * update, and the two readEntity methods copy a cursor row back. On insert the base class binds
 * the entity, lets SQLite choose the row id when id is null, then passes that id to
 * updateKeyAfterInsert so the object and the row share one key. Properties names each column for
 * queries, and its ordinals fix the column positions that every other method uses.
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
 * DAO for table "FILTER_CONDITION_DB".
 * The ordinal of each property, its column position in createTable, its bind index in
 * bindValues (ordinal + 1) and its cursor offset in readEntity must stay in step.
*/
public class FilterConditionDBDao extends AbstractDao<FilterConditionDB, Long> {

    public static final String TABLENAME = "FILTER_CONDITION_DB";

    /**
     * Properties of entity FilterConditionDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; the Java name id maps to the column _id,
         * while the other properties use upper-case column names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * long.class rather than Long.class matches the NOT NULL column, so a filter condition
         * carries a filter id even when it was never set, in which case it is 0.
         */
        public final static Property FilterId = new Property(1, long.class, "filterId", false, "FILTER_ID");
        public final static Property Field = new Property(2, String.class, "field", false, "FIELD");
        public final static Property Condition = new Property(3, String.class, "condition", false, "CONDITION");
        public final static Property Value = new Property(4, String.class, "value", false, "VALUE");
        /**
         * ORDER is an SQL keyword, which is one reason createTable wraps every column name in
         * double quotes.
         */
        public final static Property Order = new Property(5, String.class, "order", false, "ORDER");
    }


    public FilterConditionDBDao(DaoConfig config) {
        super(config);
    }
    
    public FilterConditionDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS
        // "FILTER_CONDITION_DB" (...), so running it against an existing table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILTER_CONDITION_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILTER_ID\" INTEGER NOT NULL," + // 1: filterId
                "\"FIELD\" TEXT," + // 2: field
                "\"CONDITION\" TEXT," + // 3: condition
                "\"VALUE\" TEXT," + // 4: value
                "\"ORDER\" TEXT);"); // 5: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILTER_CONDITION_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, FilterConditionDB entity) {
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FilterConditionDB entity) {
        // A statement can be reused for several entities, so bindings are cleared first; each slot
        // skipped below then binds as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so SQLite's AUTOINCREMENT assigns a new id, for example
        // 7, which updateKeyAfterInsert then writes back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // This slot is bound without a null check because the getter returns a primitive, so an
        // entity whose filterId was never set is stored with 0.
        stmt.bindLong(2, entity.getFilterId());
 
        String field = entity.getField();
        if (field != null) {
            stmt.bindString(3, field);
        }
 
        String condition = entity.getCondition();
        if (condition != null) {
            stmt.bindString(4, condition);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
 
        String order = entity.getOrder();
        if (order != null) {
            stmt.bindString(6, order);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read correctly
        // even when the row's columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FilterConditionDB readEntity(Cursor cursor, int offset) {
        // Only filterId at offset + 1 is read without an isNull check, because its column is NOT
        // NULL.
        FilterConditionDB entity = new FilterConditionDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // filterId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // field
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // condition
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // value
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // order
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FilterConditionDB entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilterId(cursor.getLong(offset + 1));
        entity.setField(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCondition(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrder(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected Long updateKeyAfterInsert(FilterConditionDB entity, long rowId) {
        // rowId comes from the insert, and because _id is an INTEGER PRIMARY KEY it equals the new
        // _id; an entity inserted with a null id therefore holds, for example, 7 afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FilterConditionDB entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilterConditionDB entity) {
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
