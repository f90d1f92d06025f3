package uk.co.pelvafen.p1db2.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the responder database.
 * The Dao createTable/dropTable methods take the Android SQLiteDatabase, so the Database
 * overloads below unwrap it first.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AccountDBDao.createTable(db, ifNotExists);
        ContactDBDao.createTable(db, ifNotExists);
        LocationDBDao.createTable(db, ifNotExists);
        HistoryDBDao.createTable(db, ifNotExists);
        SmartDeviceDBDao.createTable(db, ifNotExists);
        TemplateDBDao.createTable(db, ifNotExists);
        GroupDBDao.createTable(db, ifNotExists);
        FilterDBDao.createTable(db, ifNotExists);
        FilterConditionDBDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AccountDBDao.dropTable(db, ifExists);
        ContactDBDao.dropTable(db, ifExists);
        LocationDBDao.dropTable(db, ifExists);
        HistoryDBDao.dropTable(db, ifExists);
        SmartDeviceDBDao.dropTable(db, ifExists);
        TemplateDBDao.dropTable(db, ifExists);
        GroupDBDao.dropTable(db, ifExists);
        FilterDBDao.dropTable(db, ifExists);
        FilterConditionDBDao.dropTable(db, ifExists);
    }

    /** Creates underlying database table using DAOs; db must wrap an Android SQLiteDatabase. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        createAllTables((SQLiteDatabase) db.getRawDatabase(), ifNotExists);
    }

    /** Drops underlying database table using DAOs; db must wrap an Android SQLiteDatabase. */
    public static void dropAllTables(Database db, boolean ifExists) {
        dropAllTables((SQLiteDatabase) db.getRawDatabase(), ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountDBDao.class);
        registerDaoClass(ContactDBDao.class);
        registerDaoClass(LocationDBDao.class);
        registerDaoClass(HistoryDBDao.class);
        registerDaoClass(SmartDeviceDBDao.class);
        registerDaoClass(TemplateDBDao.class);
        registerDaoClass(GroupDBDao.class);
        registerDaoClass(FilterDBDao.class);
        registerDaoClass(FilterConditionDBDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     * getReadableDatabase and getWritableDatabase are inherited from SQLiteOpenHelper and return
     * the Android SQLiteDatabase.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
