package uk.co.pelvafen.p1db2.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.history.HistorySummaryBean;
import uk.co.pelvafen.entity.message.MessageRequestRead;
import uk.co.pelvafen.p1db2.bo.HistoryBO;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.AccountDBDao;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.ContactDBDao;
import uk.co.pelvafen.p1db2.dao.DaoMaster;
import uk.co.pelvafen.p1db2.dao.DaoSession;
import uk.co.pelvafen.p1db2.dao.FilterConditionDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.FilterDBDao;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.dao.GroupDBDao;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.HistoryDBDao;
import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.p1db2.dao.LocationDBDao;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDBDao;
import uk.co.pelvafen.p1db2.dao.TemplateDB;
import uk.co.pelvafen.p1db2.dao.TemplateDBDao;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.MessageResult;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.p1db2.util.ParseObjects;
import uk.co.pelvafen.p1db2.util.TXPart;
import uk.co.pelvafen.rest.service.BaseRestProviderClient;
import uk.co.pelvafen.util.GenericConstants;
import uk.co.pelvafen.util.NotifyConstants;

/**
 * Also acts as greenDAO's AsyncOperationListener for both async sessions, but the methods below
 * run every query synchronously on the calling thread; onAsyncOperationCompleted only collects the
 * operations that finish.
 */
public class DatabaseManager implements AsyncOperationListener {

    private static final String TAG = DatabaseManager.class.getCanonicalName();
    /**
     * Raw ORDER BY clause for the conversation finders. getHistoryOrdering builds it on first use
     * and then reuses it; null means it has not been built yet.
     */
    private String historySorting = null;
    private Context context;
    /**
     * Open helper that owns the database file. The raw-SQL methods take a fresh readable or
     * writable handle from it before each statement. closeDbConnections sets it to null, and after
     * that this object can no longer open handles.
     */
    private DaoMaster.DevOpenHelper mHelper;
    private DaoMaster readDaoMaster;
    private DaoMaster writeDaoMaster;
    /**
     * Read-side session. Most finders query through it and call clear() afterwards, so its
     * identity cache does not hand back entities that the write session or a raw statement has
     * changed in the meantime.
     */
    private DaoSession readDaoSession;
    /**
     * Write-side session for inserts, replacements and deletes. It is cleared after each write so
     * cached entities do not outlive the statement that changed them.
     */
    private DaoSession writeDaoSession;
    /**
     * Async wrappers of the two sessions. Both report to onAsyncOperationCompleted, and only
     * writeAsyncSession is ever waited on, in assertWaitForCompletion1Sec.
     */
    private AsyncSession readAsyncSession;
    private AsyncSession writeAsyncSession;
    /**
     * Holds the operations reported by either async session. CopyOnWriteArrayList accepts adds
     * from greenDAO's worker thread while another thread iterates, without locking.
     */
    private List<AsyncOperation> completedOperations;
    /**
     * Handle behind the write session. updateLoginTimeMillis, updateHistoryRead and the history
     * merge helpers reassign it from mHelper right before they write.
     */
    private SQLiteDatabase writeDatabase;
    private SQLiteDatabase readDatabase;
    /**
     * Created on first use by getInstance and reset to null by closeDbConnections, so the next
     * getInstance builds a new manager with freshly opened handles.
     */
    private static DatabaseManager instance;

    /**
     * Opens the database file named responder-database and both handles at once, so the methods
     * below can assume open sessions. greenDAO's DevOpenHelper drops and recreates every table
     * when the schema version changes, so stored rows do not survive such an upgrade.
     * SQLiteOpenHelper normally returns the same object for readable and writable requests, so
     * both sessions usually share one connection.
     */
    public DatabaseManager(Context context) {
        this.context = context;
        mHelper = new DaoMaster.DevOpenHelper(this.context, "responder-database", null);
        completedOperations = new CopyOnWriteArrayList<AsyncOperation>();
        openReadableDb();
        openWritableDb();
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot both see null
     * and build two managers. The manager is built on the application context taken from
     * P1BaseApplication.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(P1BaseApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Wraps the helper's readable database in a DaoMaster, a session and an async session, and
     * registers this object as the async listener. Calling it again replaces the read session
     * without clearing the previous one.
     */
    public void openReadableDb() throws SQLiteException {
        readDatabase = mHelper.getReadableDatabase();
        readDaoMaster = new DaoMaster(readDatabase);
        readDaoSession = readDaoMaster.newSession();
        readAsyncSession = readDaoSession.startAsyncSession();
        readAsyncSession.setListener(this);
    }

    /**
     * Same steps as openReadableDb for the writable handle. An SQLiteException from the helper
     * reaches the caller, and this includes the constructor.
     */
    public void openWritableDb() throws SQLiteException {
        writeDatabase = mHelper.getWritableDatabase();
        writeDaoMaster = new DaoMaster(writeDatabase);
        writeDaoSession = writeDaoMaster.newSession();
        writeAsyncSession = writeDaoSession.startAsyncSession();
        writeAsyncSession.setListener(this);
    }

    /**
     * Close all current connections with the Database.
     */
    public void closeDbConnections() {
        // Sessions are cleared before their databases close, so no cached entity outlives its
        // connection. Once the sessions are null, later session calls on this object throw
        // NullPointerException, which many of the methods' catch blocks only log.
        if (writeDaoSession != null) {
            writeDaoSession.clear();
            writeDaoSession = null;
        }
        if (readDaoSession != null) {
            readDaoSession.clear();
            readDaoSession = null;
        }
        if (writeDatabase != null && writeDatabase.isOpen()) {
            writeDatabase.close();
        }
        if (readDatabase != null && readDatabase.isOpen()) {
            readDatabase.close();
        }
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
        // Dropping the singleton makes the next getInstance build a new manager. Code still
        // holding this instance must fetch the new one, because this object's helper and sessions
        // are gone.
        if (instance != null) {
            instance = null;
        }
    }

    // Waits up to one second for the pending async write operations.
    private void assertWaitForCompletion1Sec() {
        writeAsyncSession.waitForCompletion(1000);
        writeAsyncSession.isCompleted();
    }

    @Override
    public void onAsyncOperationCompleted(AsyncOperation operation) {
        // greenDAO calls this for each finished operation of either async session, possibly from
        // its worker thread. It only appends the operation to completedOperations.
        completedOperations.add(operation);
    }

    /**
     * Check if given account data is exists in database.
     *
     * @param accountDB is the account to look for.
     * @return true if exists otherwise false.
     */
    public Boolean isAccountInDB(AccountDB accountDB) {
        // A null account returns false with no event. A match posts GET_ACCOUNT_BY_SERVICE with
        // true. No match posts nothing and returns false. An exception posts IS_ACCOUNT_IN_DB with
        // -1 and returns false.
        if (accountDB != null) {
            try {
                // Matches on username alone; the service takes no part. count() runs SELECT COUNT,
                // so no entity is loaded, and any positive count counts as found, duplicates
                // included.
                if (readDaoSession.getAccountDBDao().queryBuilder()
                        .where(AccountDBDao.Properties.Uname.eq(accountDB.getUname())).count() > 0) {
                    EventBus.getDefault().post(new P1DbEvent(true, DBEventType.GET_ACCOUNT_BY_SERVICE));
                    return true;
                } else {
                    readDaoSession.clear();
                }
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error isAcountInDB user to the DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(false, DBEventType.IS_ACCOUNT_IN_DB, -1L));
            }
        }
        return false;
    }

    /**
     * Gets account filtered by username from DB.
     *
     * @param username for the account.
     * @return account object or null if not exists in database.
     */
    public AccountDB getAccountByUsername(String username) {

        // A null username returns null without posting any event.
        if (username != null) {

            try {
                AccountDBDao accountDBDao = readDaoSession.getAccountDBDao();

                // Loads every account and compares usernames in Java with equals. Matching is
                // therefore exact and case-sensitive, unlike the LIKE lookups elsewhere, and the
                // first match wins and posts FIND_ACCOUNT_BY_USERNAME with its id. A stored
                // account with a null username makes equals throw; the catch then posts the
                // searched username with -1.
                List<AccountDB> accounts = accountDBDao.loadAll();
                for (AccountDB account : accounts) {
                    if (account.getUname().equals(username)) {
                        EventBus.getDefault().post(new P1DbEvent(account, DBEventType.FIND_ACCOUNT_BY_USERNAME,
                                account.getId()));
                        return account;
                    }
                }
                // Reached only when no account matched: the session is cleared and null comes back
                // without an event.
                readDaoSession.clear();
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Get Account by username to the DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(username, DBEventType.FIND_ACCOUNT_BY_USERNAME,
                        -1L));
            }
        }
        return null;
    }

    /**
     * Updates the status ACK at the given value to the DB.
     *
     * @param rowid is an integer with the value.
     * @return number of updated records on db.
     */
    public long updateAckHistory(long rowid) {

        try {
            // Looks the row up by primary key through the read session, sets acked to 1 and saves
            // it through insertOrUpdateHistory. The returned value is therefore the row id from
            // INSERT OR REPLACE, not a count, and an INSERT_OR_UPDATE_HISTORY event is posted. The
            // result is -1 when no row has that id or anything throws.
            HistoryDBDao dao = readDaoSession.getHistoryDBDao();
            QueryBuilder<HistoryDB> qb = dao.queryBuilder().where(HistoryDBDao.Properties.Id.eq(rowid));
            // unique() runs the query again on each call. It would throw DaoException if several
            // rows matched, which a primary-key filter rules out.
            if (qb.unique() != null) {
                HistoryDB modifiedHistory = qb.unique();
                modifiedHistory.setAcked(1);
                long rowsUpdated = insertOrUpdateHistory(modifiedHistory);
                readDaoSession.clear();
                return rowsUpdated;
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error update the ack. - " + e);
        }
        return -1;
    }

    /**
     * Find account by service string.
     *
     * @param accountService is the name of the service
     * @return The AccountDB.
     */
    public AccountDB findAccountByService(final String accountService) {

        if (accountService != null) {

            try {
                AccountDBDao accountDBDao = readDaoSession.getAccountDBDao();
                QueryBuilder<AccountDB>
                        qbServiceDB =
                        accountDBDao.queryBuilder()
                                .where(AccountDBDao.Properties.Service.eq(accountService));
                // Each list() call runs the query again. Exactly one match is returned. Several
                // matches are logged and give null, and none also gives null. A null service
                // returns null before any query runs.
                if (qbServiceDB.list().size() == 1) {
                    return qbServiceDB.unique();
                } else if (qbServiceDB.list().size() > 1) {
                    Log.d("PageOne", TAG + " Error Find account by Service to " +
                            "the DB. - Error more than one account.");
                }
                // Reached only by the zero and many paths. The single-match return above leaves
                // the read session as it is.
                readDaoSession.clear();
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Find account by Service to " +
                        "the DB. - " + e);
            }
        }
        return null;
    }

    /**
     * Find account by service username and service are keys.
     *
     * @param accountUsername is the username
     * @param accountService  is the name of the service
     * @return The AccountDB.
     */
    public AccountDB findAccountByUsernameAndService(final String accountUsername,
                                                             final String accountService) {
        AccountDB returnAccount = null;
        if (accountService != null) {

            try {
                AccountDBDao accountDBDao = readDaoSession.getAccountDBDao();

                // greenDAO's and() joins equality on username and on service, and the combined
                // condition feeds a fresh query builder. Both values must match exactly.
                WhereCondition atOne = accountDBDao.queryBuilder().and(AccountDBDao.Properties.Uname
                        .eq(accountUsername), AccountDBDao
                        .Properties.Service.eq(accountService));
                QueryBuilder<AccountDB> qbServiceDB =
                        accountDBDao.queryBuilder().where(atOne);
                // One match is returned after the session is cleared. Several matches are only
                // logged, and returnAccount stays null on every path other than the single match.
                if (qbServiceDB.list().size() == 1) {
                    returnAccount = qbServiceDB.unique();
                    readDaoSession.clear();
                    return returnAccount;
                } else if (qbServiceDB.list().size() > 1) {
                    Log.d("PageOne", TAG + " Error Find account by Service to " +
                            "the DB. - Error more than one account.");
                }
                readDaoSession.clear();
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Find account by " +
                        "Username and Service to the DB. - " + e);
            }
        }
        return returnAccount;
    }

    /**
     * Find Group_ID from Database.
     *
     * @return group_id as Long.
     */
    public Long findContactGroupId() {
        Long group_id = null;

        try {
            ContactDBDao contactDBDao = readDaoSession.getContactDBDao();
            // limit(1) without any ordering takes whichever contact SQLite returns first, so the
            // group id comes from an arbitrary stored contact. The result is null when the table
            // is empty or the query fails.
            QueryBuilder<ContactDB> qbContactDB = contactDBDao.queryBuilder().limit(1);

            if (qbContactDB.list().size() > 0) {
                group_id = qbContactDB.unique().getGroup_id();
                readDaoSession.clear();
            }
            readDaoSession.clear();
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error get contacts by Username to " +
                    "the DB. - " + e);
        }
        return group_id;
    }

    /**
     * Find contacts by username.
     *
     * @param uname is the username of the contacts
     * @return The list of ContactDB.
     */
    public List<ContactDB> getContactsByUname(final String uname) {

        try {
            ContactDBDao contactDBDao = readDaoSession.getContactDBDao();
            QueryBuilder<ContactDB> qbContactDB =
                    contactDBDao.queryBuilder().where(ContactDBDao.Properties.Uname.eq(uname));

            // The list is queried up to three times, so the posted list and the returned list are
            // separate query results. An empty match posts a null payload with -1 and returns
            // null.
            if (qbContactDB.list().size() > 0) {
                EventBus.getDefault().post(new P1DbEvent(qbContactDB.list(),
                        DBEventType.GET_CONTACTS_BY_USERNAME));
                readDaoSession.clear();
                return qbContactDB.list();
            } else {
                EventBus.getDefault().post(new P1DbEvent(null, DBEventType.GET_CONTACTS_BY_USERNAME,
                        -1L));
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error get contacts by Username to " +
                    "the DB. - " + e);
        }
        return null;
    }

    /**
     * Load all the contacts from the schema.
     *
     * @return ArrayList of ContactDB.
     */
    public List<ContactDB> loadAllContacts() {

        try {
            ContactDBDao contactDBDao = readDaoSession.getContactDBDao();
            // An empty table gives null, not an empty list, so callers must null-check. The
            // session is cleared on both paths before returning, and an exception is logged with a
            // null result.
            List<ContactDB> contacts = contactDBDao.loadAll();
            if (contacts.size() > 0) {
                readDaoSession.clear();
                return contacts;
            } else {
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Load all contacts. - " + e);
        }
        return null;
    }

    /**
     * Load all the groups from the schema.
     *
     * @return ArrayList of GroupDB.
     */
    public List<GroupDB> loadAllGroups() {

        try {
            GroupDBDao groupDBDao = readDaoSession.getGroupDBDao();
            // Same contract as loadAllContacts for groups: null for an empty table or a failure,
            // otherwise every stored group in table order.
            List<GroupDB> groups = groupDBDao.loadAll();
            if (groups.size() > 0) {
                readDaoSession.clear();
                return groups;
            } else {
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Load all groups. - " + e);
        }
        return null;
    }

    /**
     * Load all the filters from the schema.
     *
     * @return ArrayList of FilterDB.
     */
    public List<FilterDB> loadAllFilters() {

        try {
            FilterDBDao filterDBDao = readDaoSession.getFilterDBDao();
            // Same contract for filters: every stored filter, or null when there are none or the
            // load fails.
            List<FilterDB> filters = filterDBDao.loadAll();
            if (filters.size() > 0) {
                readDaoSession.clear();
                return filters;
            } else {
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Load all filters. - " + e);
        }
        return null;
    }

    /**
     * Load all the locations from the schema.
     *
     * @return ArrayList of LocationDB.
     */
    private List<LocationDB> loadAllLocation() {

        try {
            LocationDBDao locationDBDAO = readDaoSession.getLocationDBDao();
            // Private loader for locations with the same null-on-empty contract. It reads through
            // the read session, unlike findAllLocations, which uses the write session.
            List<LocationDB> locations = locationDBDAO.loadAll();
            if (locations.size() > 0) {
                readDaoSession.clear();
                return locations;
            } else {
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Load all filters. - " + e);
        }
        return null;
    }

    /**
     * Checks if there is a LW_Start to the schema.
     *
     * @return status of lone Worker.
     */
    public boolean isLoneWorkerActive(String displayName, int transactionID) {

        // Starts true, so a display name with no lone-worker start row, or whose newest start row
        // has no transaction id, counts as active.
        boolean ok = true;

        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();

            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao
                    .Properties.Display_name.eq
                    (displayName), HistoryDBDao.Properties.Type_id.eq(GenericConstants.TypeID
                    .TID_LW_START.getValue()));
            QueryBuilder<HistoryDB> qbHistoryDB = historyDBDao.queryBuilder().where(atOne);

            // orderDesc and limit change qbHistoryDB itself, because greenDAO's builder methods
            // return the same builder. unique() below therefore loads that same newest LW_START
            // row by date.
            if (qbHistoryDB.orderDesc(HistoryDBDao.Properties.Date_time_milli).limit(1).count() > 0) {
                HistoryDB loneWorker = qbHistoryDB.unique();
                if (loneWorker.getTransactionid() != null) {
                    long txID = transactionID;
                    // Only a stored transaction newer than the given one makes the result false.
                    // Example: the newest start row has transaction 12; a call with 10 returns
                    // false, while 12 or 15 returns true.
                    if (txID != loneWorker.getTransactionid() && txID < loneWorker.getTransactionid()) {
                        ok = false;
                    }
                }
            }
            readDaoSession.clear();
            return ok;
        } catch (SQLiteException e) {
            // Only SQLiteException is caught, and a database error reads as not active. Other
            // runtime exceptions reach the caller.
            Log.d("PageOne", TAG + " Error isLoneWorkerActive. - " + e);
            return false;
        }
    }

    /**
     * Checks if there is a Messages Unreads to the schema.
     */
    public void hasUnread() {
        try {
            // Received rows have direction 1 and unread ones have read 0. Finding one posts
            // HAS_UNREAD with true. Finding none posts nothing, so subscribers hear only the
            // positive answer or the failure event below.
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            WhereCondition atOne = historyDBDao.queryBuilder()
                    .and(HistoryDBDao.Properties.Direction.eq(1), HistoryDBDao.Properties.Read.eq(0));
            QueryBuilder<HistoryDB> qbHistoryDB = historyDBDao.queryBuilder().where(atOne);

            if (qbHistoryDB.limit(1).list().size() > 0) {
                EventBus.getDefault().post(new P1DbEvent(true, DBEventType.HAS_UNREAD));
            }
            readDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error Load all contacts. - " + e);
            EventBus.getDefault().post(new P1DbEvent(false, DBEventType.HAS_UNREAD, -1, 500));
        }
    }

    /**
     * Checks if there is a Messages Unreads to the schema.
     */
    public boolean anyUnread() {
        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao.Properties
                    .Direction.eq(1), HistoryDBDao.Properties.Read
                    .eq(0));
            QueryBuilder<HistoryDB> qbHistoryDB = historyDBDao.queryBuilder().where(atOne);

            // Same test as hasUnread, but the answer is also returned. The true path posts
            // HAS_UNREAD and returns before the read session is cleared.
            if (qbHistoryDB.limit(1).list().size() > 0) {
                EventBus.getDefault().post(new P1DbEvent(true, DBEventType.HAS_UNREAD));
                return true;
            } else {
                readDaoSession.clear();
                return false;
            }
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error Load all contacts. - " + e);
            // A database error posts the HAS_UNREAD failure event with -1 and 500, and the method
            // then falls through to return false.
            EventBus.getDefault().post(new P1DbEvent(false, DBEventType.HAS_UNREAD, -1, 500));
        }
        return false;
    }

    /**
     * Completes the given location with the stored values of the same display name and saves it.
     */
    public void updateLocationByDisplayName(LocationDB loc) {
        try {
            LocationDBDao locationByDisplayNameDBDao = writeDaoSession.getLocationDBDao();
            QueryBuilder<LocationDB>
                    qbLocationByDisplayNameDB =
                    locationByDisplayNameDBDao.queryBuilder()
                            .where(LocationDBDao.Properties.Display_name.eq(loc.getDisplay_name()));
            LocationDB oldLoc = new LocationDB();
            // Stored rows are matched by exact display name. Nothing is saved when no stored
            // location has this name, so a brand-new location is not inserted by this method.
            if (qbLocationByDisplayNameDB.count() > 0) {
                for (LocationDB currLoc : qbLocationByDisplayNameDB.list()) {
                    oldLoc = new LocationDB();
                    oldLoc = currLoc;
                    // The list is read once before the loop, so the loop still visits every
                    // matched row after insertOrUpdateLocation has deleted them from the table.
                    // Each pass gives loc the stored row's id and copies only the fields loc still
                    // lacks, so with several stored rows the first one that supplies a field wins.
                    loc.setId(oldLoc.getId());
                    if (loc.getType_id() == null && oldLoc.getType_id() != null) {
                        loc.setType_id(oldLoc.getType_id());
                    }
                    if (loc.getRemote_address() == null && oldLoc.getRemote_address() != null) {
                        loc.setRemote_address(oldLoc.getRemote_address());
                    }
                    if (loc.getRemote_address_name() == null && oldLoc.getRemote_address_name()
                            != null) {
                        loc.setRemote_address_name(oldLoc.getRemote_address_name());
                    }
                    if (loc.getTransactionid() == null && oldLoc.getTransactionid() != null) {
                        loc.setTransactionid(oldLoc.getTransactionid());
                    }
                    if (loc.getMessagetext() == null && oldLoc.getMessagetext() != null) {
                        loc.setMessagetext(oldLoc.getMessagetext());
                    }
                    // Latitude and longitude also treat -1 as missing. Example: loc latitude -1
                    // and stored 51.5 gives 51.5; loc 52.0 keeps 52.0; a stored -1 never fills the
                    // field.
                    if ((loc.getLatitude() == null || loc.getLatitude() == -1) && (oldLoc
                            .getLatitude() != null && oldLoc.getLatitude() != -1)) {
                        loc.setLatitude(oldLoc.getLatitude());
                    }
                    if ((loc.getLongitude() == null || loc.getLongitude() == -1) && (oldLoc
                            .getLongitude() != null && oldLoc.getLongitude() != -1)) {
                        loc.setLongitude(oldLoc.getLongitude());
                    }
                    if (loc.getDate_time_milli() == null && oldLoc.getDate_time_milli() != null) {
                        loc.setDate_time_milli(oldLoc.getDate_time_milli());
                    }
                    // Saves once per matched row. insertOrUpdateLocation deletes every row whose
                    // name is LIKE loc's and reinserts loc, so a single row for this name remains
                    // at the end.
                    insertOrUpdateLocation(loc);
                }
            }
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error Load all contacts. - " + e);
        }
    }


    /**
     * Raw UPDATE on ACCOUNT_DB that sets only the login-completed column on rows matching both
     * username and service. It returns the number of rows changed, or 0 when none match or an
     * SQLiteException occurs.
     */
    public int updateLoginTimeMillis(long loginDate, String uname, String service) {
        int returnValue = 0;

        try {

            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put(AccountDBDao.Properties.Login_completed_at.name, loginDate);
            // Takes the writable handle from the helper again and stores it in the shared field
            // before the update.
            writeDatabase = mHelper.getWritableDatabase();
            // String.valueOf turns a null argument into the text null, so a null username or
            // service only matches rows that hold that literal text.
            returnValue = writeDatabase.update("ACCOUNT_DB", dataToInsert,
                    AccountDBDao.Properties.Uname.name + "=?" + " AND " +
                            AccountDBDao.Properties.Service.name + " = ?",
                    new String[]{String.valueOf(uname), String.valueOf(service)});
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error Load all contacts. - " + e);
        }
        return returnValue;
    }

    /**
     * Checks if there is a Messages Unreads to the schema.
     */
    public int findUnReadMessageCount() {
        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao
                    .Properties.Direction.eq(1), HistoryDBDao.Properties.Read
                    .eq(0));


            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder()
                            .where(atOne)
                            .orderDesc(HistoryDBDao.Properties.Date_time_milli).limit(1);

            if (qbHistoryDB.count() > 0) {
                return 1;
            } else {
                readDaoSession.clear();
                return 0;
            }
        } catch (SQLiteException e) {
            // A database error posts the same HAS_UNREAD failure event as hasUnread and returns 0.
            Log.d("PageOne", TAG + " Error Load all contacts. - " + e);
            EventBus.getDefault().post(new P1DbEvent(false, DBEventType.HAS_UNREAD, -1, 500));
            return 0;
        }
    }

    /**
     * Find all SmartDevices ordered by second name, first name and device.
     *
     * @return List with all found SmartDevices from the system.
     */
    public List<SmartDeviceDB> findAllSmartDevices() {
        List<SmartDeviceDB> mSmartDevices = null;

        try {
            // list() runs once for the size test and again for the result. Null, not an empty
            // list, is returned when no device is stored or the query throws.
            QueryBuilder<SmartDeviceDB> qbSmartDeviceDB = readDaoSession.getSmartDeviceDBDao()
                    .queryBuilder()
                    .orderAsc(SmartDeviceDBDao.Properties.Second_name).orderAsc(SmartDeviceDBDao
                    .Properties.First_name)
                    .orderAsc(SmartDeviceDBDao.Properties.Device);

            if (qbSmartDeviceDB.list().size() > 0) {
                mSmartDevices = qbSmartDeviceDB.list();
                readDaoSession.clear();
                return mSmartDevices;
            } else {
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Clear SmartDevice to the DB. - " + e);
        }
        return mSmartDevices;
    }

    /**
     * Find all Templates ordered by description.
     *
     * @return List with all found Templates from the system.
     */
    public List<TemplateDB> findAllTemplates() {
        List<TemplateDB> mTemplates = null;

        try {
            QueryBuilder<TemplateDB> qbTemplatesDB = readDaoSession.getTemplateDBDao()
                    .queryBuilder()
                    .orderAsc(TemplateDBDao.Properties.Description);

            // Uses count() for the test and a single list() for the result. Null comes back when
            // no template exists or the query fails.
            if (qbTemplatesDB.count() > 0) {
                mTemplates = qbTemplatesDB.list();
                readDaoSession.clear();
                return mTemplates;
            } else {
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Clear SmartDevice to the DB. - "
                    + e);
        }
        return mTemplates;
    }


    /**
     * Find Smart Devices with STATUS.
     *
     * @param status filter by STATUS.
     * @return list of SmartDeviceDB if any exists otherwise null.
     */
    public List<SmartDeviceDB> findMembersByStatus(final String status) {
        List<SmartDeviceDB> SmartDevices = null;
        try {
            SmartDeviceDBDao smartDeviceDBDao = readDaoSession.getSmartDeviceDBDao();

            QueryBuilder<SmartDeviceDB> qbSmartDeviceDB;
            // A null status, or the text null in any letter case, selects devices whose presence
            // status IS NULL, because SQL equality never matches NULL. Example: null and NULL both
            // use isNull(), and any other value uses eq. Both branches share the same name and
            // device ordering.
            if (status != null && !status.equalsIgnoreCase("null")) {
                qbSmartDeviceDB = smartDeviceDBDao.queryBuilder().where(SmartDeviceDBDao
                        .Properties
                        .Presence_status
                        .eq(status)).orderAsc(SmartDeviceDBDao.Properties.Second_name)
                        .orderAsc(SmartDeviceDBDao
                                .Properties.First_name).orderAsc(SmartDeviceDBDao.Properties.Device);
            } else {
                qbSmartDeviceDB = smartDeviceDBDao.queryBuilder().where(SmartDeviceDBDao
                        .Properties
                        .Presence_status
                        .isNull()).orderAsc(SmartDeviceDBDao.Properties.Second_name)
                        .orderAsc(SmartDeviceDBDao
                                .Properties.First_name).orderAsc(SmartDeviceDBDao.Properties.Device);
            }

            // Returns null, not an empty list, when nothing matches or the query throws.
            if (qbSmartDeviceDB.list().size() > 0) {
                SmartDevices = qbSmartDeviceDB.list();
                readDaoSession.clear();
                return SmartDevices;
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Find Members By Status to the DB. - " + e);
        }
        return SmartDevices;
    }

    /**
     * Get the latest TransactionID for a remote address.
     *
     * @param remoteAddress for filter TransactionID
     * @return int transactionID
     */
    public int findLatestTxID(String remoteAddress) {

        // Considers only rows for this remote address with a positive transaction id and takes the
        // one with the newest date_time_milli. Example: transaction 5 at time 100 and transaction
        // 7 at time 200 give 7. The long id is narrowed to int, and -1 means no such row or an
        // error.
        try {
            HistoryDBDao dao = readDaoSession.getHistoryDBDao();
            WhereCondition whereClause = dao.queryBuilder().and
                    (HistoryDBDao.Properties.Remote_address.eq
                                    (remoteAddress),
                            HistoryDBDao.Properties.Transactionid.gt(0)
                    );
            QueryBuilder<HistoryDB> qb = dao.queryBuilder().where(whereClause)
                    .orderDesc(HistoryDBDao
                            .Properties.Date_time_milli).limit(1);
            if (qb.count() > 0) {
                long transactionID = 0;
                if (qb.unique().getTransactionid() != null) {
                    transactionID = qb.unique().getTransactionid();
                }
                readDaoSession.clear();
                return (int) transactionID;
            } else {
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Find Latest TxID to the DB. - " + e);
        }
        return -1;
    }

    /**
     * Get the current part of a transaction.
     *
     * @param displayName for filter TransactionID and partID
     * @param txID        for the composition of TXPART
     * @return TXPart txpart
     */
    public TXPart findHistoryCurrentTXPart(String displayName, Integer txID) {

        // Picks the newest row by highest row id, not by date, among rows with this display name
        // and transaction. The TXPart copies the row's part and transaction id when they are
        // present, and null is returned when no row matches.
        try {
            HistoryDBDao dao = readDaoSession.getHistoryDBDao();
            WhereCondition whereClause = dao.queryBuilder().and
                    (HistoryDBDao.Properties.Display_name.eq(displayName),
                            HistoryDBDao.Properties.Transactionid.eq((long) txID)
                    );

            QueryBuilder<HistoryDB> qb = dao.queryBuilder().where(whereClause).orderDesc(HistoryDBDao
                    .Properties.Id).limit(1);
            TXPart newTXPart = null;
            if (qb.count() > 0) {
                HistoryDB hisDB = qb.unique();
                newTXPart = new TXPart();
                if (hisDB.getPart() != null) {
                    newTXPart.setPart(hisDB.getPart());
                }
                if (hisDB.getTransactionid() != null) {
                    newTXPart.setTransactionID(hisDB.getTransactionid());
                }
            }
            readDaoSession.clear();
            return newTXPart;
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Find Latest TxID to the DB. - " + e);
        }
        return null;
    }

    /**
     * Save Password to User.
     *
     * @param uniqueId  for the Account.
     * @param serviceId for the Account.
     * @param password  for the Account.
     * @return updated account.
     */
    public AccountDB savePassword(String uniqueId, String serviceId, String password) {
        // The account must exist: a null result from getAccountByUsername throws
        // NullPointerException here, since this method catches nothing. An account stored under a
        // different service returns null without saving.
        AccountDB account = getAccountByUsername(uniqueId);
        if (account.getService().equals(serviceId)) {
            account.setPwd(password);
            // Saves through INSERT OR REPLACE on the account's key, which also posts
            // INSERT_OR_UPDATE_ACCOUNT.
            insertOrUpdateAccount(account);
            return account;
        }
        return null;
    }

    /**
     * Deletes a single row from History.
     *
     * @param rowId is the ID for the requested row.
     */
    public void deleteRowHistory(final int rowId) {
        try {
            HistoryDBDao historyDBDao = writeDaoSession.getHistoryDBDao();
            long count = 0;
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(HistoryDBDao.Properties.Id
                            .eq((long) rowId));
            // A primary-key filter gives a count of 0 or 1. executeDeleteWithoutDetachingEntities
            // deletes in SQL without evicting cached entities, and the clear() below then discards
            // the whole cache.
            if (qbHistoryDB.count() > 0) {
                count = qbHistoryDB.count();
                qbHistoryDB.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            // The count goes out both as the payload and as the event value, so 0 tells
            // subscribers that no row had that id.
            EventBus.getDefault().post(new P1DbEvent((int) count, DBEventType.DELETE_ROW_HISTORY, (int)
                    count));
            writeDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Delete Row History to the DB. - " + e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.DELETE_ROW_HISTORY, -1, 500));
        }
    }

    /**
     * Deletes a single row from History.
     *
     * @param rowId is the ID for the requested row.
     */
    public void deleteRowHistory(final int rowId, String displayName) {
        // Same delete as the one-argument form. displayName takes no part in the filter and only
        // travels as the event payload.
        try {
            HistoryDBDao historyDBDao = writeDaoSession.getHistoryDBDao();
            long count = 0;
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(HistoryDBDao.Properties.Id
                            .eq(rowId));
            if (qbHistoryDB.count() > 0) {
                count = qbHistoryDB.count();
                qbHistoryDB.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            EventBus.getDefault().post(new P1DbEvent(displayName, DBEventType.DELETE_ROW_HISTORY,
                    (int) count));
            writeDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Delete Row History to the DB. - " + e);
            // The failure event carries rowId as its payload rather than the display name.
            EventBus.getDefault().post(new P1DbEvent(rowId, DBEventType.DELETE_ROW_HISTORY, -1, 500));
        }
    }

    /**
     * Deletes History Row for a specific Display Name and TDXID
     *
     * @param tdxID       for the History Message
     * @param displayName for the History Message
     */
    public void deleteRowbyDisplanameAndTdxIDHistory(int tdxID, String displayName) {
        try {
            HistoryDBDao historyDBDao = writeDaoSession.getHistoryDBDao();
            long count = 0;

            // Both the exact display name and the transaction id must match. Every matching row is
            // deleted, whatever its direction or part.
            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao
                            .Properties.Display_name.eq
                            (displayName), HistoryDBDao.Properties
                            .Transactionid.eq(tdxID)
            );
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne);
            if (qbHistoryDB.count() > 0) {

                count = qbHistoryDB.count();
                qbHistoryDB.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            EventBus.getDefault().post(new P1DbEvent(displayName, DBEventType
                    .DELETE_BY_DISPLAYNAME_AND_TDX_HISTORY, (int) count));

            writeDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Delete Row History to the DB. - " + e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType
                    .DELETE_BY_DISPLAYNAME_AND_TDX_HISTORY, -1, 500));
        }
    }

    /**
     * Deletes History Rows for a specific remote_address.
     *
     * @param remoteAddress for the History Messages
     */
    public void deleteRowsbyRemoteAddressHistory(String remoteAddress) {

        try {
            QueryBuilder<HistoryDB> historyDBDao = writeDaoSession.getHistoryDBDao().queryBuilder();
            long rowsDeleted = 0;

            // LIKE makes % and _ in remoteAddress act as wildcards and ignores ASCII case, so one
            // pattern can remove the rows of several addresses.
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.where(HistoryDBDao.Properties.Remote_address.like(remoteAddress));
            // Location rows for the address are removed only when history rows existed, and before
            // the event is posted.
            if (qbHistoryDB.count() > 0) {
                rowsDeleted = qbHistoryDB.count();
                qbHistoryDB.buildDelete().executeDeleteWithoutDetachingEntities();
                // delete from location too
                deleteRowsbyRemoteAddressLocation(remoteAddress);
            }
            // Posts DELETE_BY_DISPLAYNAME_HISTORY with the address and the count taken before the
            // delete, or 0 when nothing matched.
            EventBus.getDefault().post(new P1DbEvent(remoteAddress, DBEventType
                    .DELETE_BY_DISPLAYNAME_HISTORY, (int) rowsDeleted));

            writeDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Delete Row History to the DB. - " + e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType
                    .DELETE_BY_DISPLAYNAME_HISTORY, -1, 500));
        }
    }

    /**
     * Deletes Location Rows for a specific remote_address.
     *
     * @param remoteAddress for the Locations
     */
    private void deleteRowsbyRemoteAddressLocation(String remoteAddress) {

        try {
            // Uses the same LIKE matching as the history delete. A failure is only logged and
            // posts no event, so the caller's event still reports just the history count.
            LocationDBDao historyDBDao = writeDaoSession.getLocationDBDao();

            QueryBuilder<LocationDB>
                    qbLocationDB =
                    historyDBDao.queryBuilder().where(LocationDBDao.Properties.Remote_address
                            .like(remoteAddress));
            if (qbLocationDB.count() > 0) {
                qbLocationDB.count();
                qbLocationDB.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            writeDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Delete Rows in Location to the DB" +
                    ". " +
                    "- "
                    + e);
        }
    }

    /**
     * Summarises history per transaction id, newest first. total counts the rows of each group,
     * read sums the read flag of received rows, and totalreceived counts received rows. Columns
     * that are neither grouped nor aggregated come from an arbitrary row of the group, since
     * SQLite picks one when no min or max is used. There is no try/catch here, so SQL errors reach
     * the caller.
     */
    public List<HistorySummaryBean> findHistoryConversationSummary() {

        String sql = "select remote_address, count(remote_address) as total, " +
                "sum(case when direction = 1 then read else 0 end) as read, " +
                "sum(case when direction = 1 then 1 else 0 end) as totalreceived, " +
                "remote_id, unique_remote_id, remote_address_name, remote_address, remote_address_type, " +
                "display_name, local_address, transactionid, type_id, subject, messagetext, date_time_milli " +
                "from HISTORY_DB group by transactionid order by date_time_milli desc, display_name";

        List<HistorySummaryBean> historyBeans = new ArrayList<HistorySummaryBean>();

        Log.d("PageOne SQL", sql);
        readDatabase = mHelper.getReadableDatabase();
        Cursor cursor = readDatabase.rawQuery(sql, null);


        // Each cursor row becomes a bean through parseHistorySummery, and the list keeps the SQL
        // order.
        while (cursor != null && cursor.moveToNext()) {

            HistorySummaryBean row = parseHistorySummery(cursor);
            row.toString();
            historyBeans.add(row);
        }

        if (cursor != null) {
            cursor.close();
        }

        return historyBeans;
    }


    /**
     * Builds one summary per display name and remote address, each compared ignoring case, newest
     * date first. read sums the read flag over received rows (direction 1), and totalreceived
     * counts those rows. Example: three received rows with read 1, 0 and 1, plus two sent rows,
     * give total 5, read 2 and totalreceived 3. Columns that are neither grouped nor aggregated
     * come from the group's newest row, the one max(date_time_milli) picks.
     */
    public List<HistorySummaryBean> findHistorySummary() {
        List<HistorySummaryBean> resultSet = new ArrayList<HistorySummaryBean>();
        readDaoSession.getHistoryDBDao();

        ArrayList<HistoryDB> resultTmp = (ArrayList<HistoryDB>) findAllHistories();

        StringBuilder sb = new StringBuilder();
        // Most column names come from the generated property constants and follow any renamed
        // property. The direction column and the total, read and totalreceived aliases are written
        // as literals.
        String value = sb.append("select ")
                .append(HistoryDBDao.Properties.Remote_address.name).append(", ")
                .append("count(").append(HistoryDBDao.Properties.Remote_address.name).append(") as total, ")
                .append("sum(case when direction = 1 then")
                .append(" ").append(HistoryDBDao.Properties.Read.name).append(" else 0 end) as read, ")
                .append("sum(case when direction = 1 then 1 else 0 end) as totalreceived, ")
                .append(HistoryDBDao.Properties.Remote_id.name).append(", ")
                .append(HistoryDBDao.Properties.Unique_remote_id.name).append(", ")
                .append(HistoryDBDao.Properties.Remote_address_name.name).append(", ")
                .append(HistoryDBDao.Properties.Remote_address.name).append(", ")
                .append(HistoryDBDao.Properties.Remote_address_type.name).append(", ")
                .append(HistoryDBDao.Properties.Display_name.name).append(", ")
                .append(HistoryDBDao.Properties.Local_address.name).append(", ")
                .append(HistoryDBDao.Properties.Type_id.name).append(", ")
                .append(HistoryDBDao.Properties.Subject.name).append(", ")
                .append(HistoryDBDao.Properties.Messagetext.name).append(", ")
                .append(HistoryDBDao.Properties.Date_time_milli.name).append(", max(")
                .append(HistoryDBDao.Properties.Date_time_milli.name).append(") ")
                .append("from HISTORY_DB group by ").append(HistoryDBDao.Properties.Display_name.name).append
                (" COLLATE NOCASE, ")
                .append(HistoryDBDao.Properties.Remote_address.name).append(" COLLATE NOCASE")
                .append
                        (" order by ").append(HistoryDBDao.Properties.Date_time_milli.name)
                .append(" desc, ").append(HistoryDBDao.Properties.Display_name.name).append(", ")
                .append(HistoryDBDao.Properties.Remote_address.name).toString();


        Log.d("PageOne SQL", value);

        // A failed query or parse is only logged, and the rows parsed before it are returned. The
        // result list is never null.
        try {
            readDatabase = mHelper.getReadableDatabase();
            Cursor cursor = readDatabase.rawQuery(value, null);

            while (cursor != null && cursor.moveToNext()) {

                HistorySummaryBean row = parseHistorySummery(cursor);
                row.toString();
                resultSet.add(row);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.w("PageOne", "Error find History Summary: " + e);
        }
        return resultSet;
    }

    /**
     * Copies one summary row into a bean. total and totalreceived are read without a check,
     * because both summary queries alias them. The other columns are looked up by upper-cased
     * property name and skipped when getColumnIndex returns -1, which leaves the bean's defaults
     * in place.
     */
    private HistorySummaryBean parseHistorySummery(Cursor cursor) {

        HistorySummaryBean row = new HistorySummaryBean();

        int arg = cursor.getColumnIndex("total");
        int total = cursor.getInt(arg);
        row.setTotal(total);


        int totalReceived = cursor.getInt(cursor.getColumnIndex("totalreceived"));
        row.setTotalReceived(totalReceived);
        int columnindex = cursor.getColumnIndex(("" + HistoryDBDao.Properties.Type_id.name)
                .toUpperCase());
        if (columnindex != -1) {
            int type_id = cursor.getInt(columnindex);
            row.setType(type_id);
        }


        int totalRead = cursor.getInt(cursor.getColumnIndex("" + HistoryDBDao.Properties.Read.name));
        if (totalRead != -1) {
            totalRead = cursor.getInt(cursor.getColumnIndex("" + HistoryDBDao.Properties.Read.name));
            row.setTotalRead(totalRead);
        }

        columnindex = cursor.getColumnIndex(("" + HistoryDBDao.Properties.Local_address.name)
                .toUpperCase());
        if (columnindex != -1) {
            String cite_local_address = cursor.getString(columnindex);
            row.setLocalAddress(cite_local_address);
        }
        columnindex = cursor.getColumnIndex(("" + HistoryDBDao.Properties.Remote_address.name)
                .toUpperCase());
        if (columnindex != -1) {
            String remoteAddress = cursor.getString(columnindex);
            row.setRemoteAddress(remoteAddress);
        }
        columnindex = cursor.getColumnIndex(("" + HistoryDBDao.Properties.Remote_address_name
                .name).toUpperCase());
        if (columnindex != -1) {
            String remoteAddressName = cursor.getString(columnindex);
            row.setRemoteAddressName(remoteAddressName);
        }
        columnindex = cursor.getColumnIndex(("" + HistoryDBDao.Properties.Display_name.name)
                .toUpperCase());
        if (columnindex != -1) {
            String displayName = cursor.getString(columnindex);
            row.setDisplayName(displayName);
        }

        columnindex = cursor.getColumnIndex(("" + HistoryDBDao.Properties.Subject.name)
                .toUpperCase());
        if (columnindex != -1) {
            String subject = cursor.getString(columnindex);
            row.setSubject(subject);
        }

        columnindex = cursor.getColumnIndex(("" + HistoryDBDao.Properties.Messagetext.name)
                .toUpperCase());
        if (columnindex != -1) {
            String messageText = cursor.getString(columnindex);
            row.setMessageText(messageText);
        }

        columnindex = cursor.getColumnIndex(("" + HistoryDBDao.Properties.Transactionid.name)
                .toUpperCase());
        if (columnindex != -1) {
            int transactionId = cursor.getInt(columnindex);
            row.setTransactionID(transactionId);
        }

        columnindex = cursor.getColumnIndex(("" + HistoryDBDao.Properties.Date_time_milli.name)
                .toUpperCase());
        if (columnindex != -1) {
            long currentMilli = cursor.getLong(columnindex);

            // stored time is GMT, shown in the local time zone
            GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            // setTimeInMillis fixes the instant. Switching the time zone afterwards keeps that
            // instant and only moves the calendar fields to local time.
            cal.setTimeInMillis(currentMilli);
            cal.setTimeZone(TimeZone.getDefault());
            row.setDateTime(cal);
        }

        return row;
    }

    /**
     * Deletes the older History rows of a display name, keeping the newest 100.
     *
     * @param displayName for the History Messages.
     * @return rows count deleted.
     */
    public int deleteOldRowsHistory(String displayName) {
        int totalRowsDeleted = 0;
        try {
            HistoryDBDao historyDBDao = writeDaoSession.getHistoryDBDao();
            // maxId stays -1 when the display name has 100 rows or fewer, and then nothing is
            // deleted.
            int maxId = -1;

            // Newest first by id, offset 100 picks the 101st newest row, and deleteRowsHistory
            // removes that row and every row with a lower or equal id. Example: ids 1 to 150 give
            // id 50, so ids 1 to 50 go and the newest 100 stay. greenDAO needs a limit before an
            // offset, hence limit(1).
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(HistoryDBDao.Properties.Display_name.like
                            (displayName)).orderDesc(HistoryDBDao.Properties.Id).offset(100)
                            .limit(1);

            if (qbHistoryDB.unique() != null) {
                maxId = qbHistoryDB.unique().getId().intValue();
            }
            writeDaoSession.clear();
            if (maxId != -1) {
                totalRowsDeleted = deleteRowsHistory(displayName, maxId);
            }
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Delete Old Rows History to the DB." +
                    " -" +
                    " " + e);
        }
        return totalRowsDeleted;
    }

    /**
     * Deletes History Rows for a specific displayName.
     *
     * @param displayName for the History Messages
     * @return rows count deleted.
     */
    public int deleteHistoryRowsByDisplayname(String displayName) {

        try {
            HistoryDBDao historyDBDao = writeDaoSession.getHistoryDBDao();
            long count = 0;

            // LIKE matching ignores ASCII case and treats % and _ as wildcards. The count comes
            // from loading every matching row with list() before the delete. 0 is returned when
            // nothing matches or an SQLiteException occurs.
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(HistoryDBDao.Properties.Display_name.like
                            (displayName));
            if (qbHistoryDB.count() > 0) {
                count = qbHistoryDB.list().size();
                qbHistoryDB.buildDelete().executeDeleteWithoutDetachingEntities();
            }

            writeDaoSession.clear();
            return (int) count;
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error Delete Rows History to the DB" +
                    ". " +
                    "- "
                    + e);
        }
        return 0;
    }

    /**
     * Deletes History Rows for a specific displayName and maxid.
     *
     * @param displayName for the History Messages
     * @param maxId       for the History Messages
     * @return rows count deleted.
     */
    private int deleteRowsHistory(String displayName, int maxId) {

        try {
            HistoryDBDao historyDBDao = writeDaoSession.getHistoryDBDao();
            long count = 0;

            // Deletes rows whose display name is LIKE the argument and whose id is at most maxId.
            // list() runs twice before the delete, and its size is the count returned.
            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao.Properties
                    .Display_name.like(displayName), HistoryDBDao.Properties.Id.le(maxId));
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne);
            if (qbHistoryDB.list().size() > 0) {
                count = qbHistoryDB.list().size();
                qbHistoryDB.buildDelete().executeDeleteWithoutDetachingEntities();
            }

            writeDaoSession.clear();
            return (int) count;
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error Delete Rows History to the DB" +
                    ". " +
                    "- "
                    + e);
        }
        return 0;
    }

    /**
     * Finds sent History rows by transactionID and partID.
     *
     * @param transactionID for the History Messages
     * @param partID        for the History Messages
     * @return found rows or null.
     */
    public List<HistoryDB> findHistoriesby_Dir_Tx_Par(String transactionID, final int partID) {

        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            // Only direction 0 rows with this part and transaction id match. The String
            // transaction id is bound as a query argument. Null, not an empty list, comes back
            // when nothing matches.
            WhereCondition atOne = historyDBDao.queryBuilder().and
                    (HistoryDBDao.Properties.Direction.eq(0),
                            HistoryDBDao.Properties.Part.eq(partID),
                            HistoryDBDao.Properties.Transactionid.eq(transactionID));
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne);
            if (qbHistoryDB.list().size() > 0) {
                readDaoSession.clear();
                return qbHistoryDB.list();
            }
            readDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error find History By TransactionID" +
                    " and Part to the DB. - " + e);
        }
        return null;
    }

    /**
     * Update Delivered message, the Status should be ACK instead of READ.
     *
     * @param transactionID for updating history
     * @param partID        for updating history
     */
    public void updateStatusDelivered(String transactionID, final int partID, String remoteId) {

        try {
            HistoryDBDao historyDBDao = writeDaoSession.getHistoryDBDao();
            // Selects the direction 0 rows of this transaction and part, the same filter
            // findHistoriesby_Dir_Tx_Par uses.
            WhereCondition atOne = historyDBDao.queryBuilder().and
                    (HistoryDBDao.Properties.Direction.eq(0),
                            HistoryDBDao.Properties.Transactionid.eq(transactionID),
                            HistoryDBDao.Properties.Part.eq(partID));
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne);

            List<HistoryDB> mHistories = (List<HistoryDB>) DbProviderClientSyn.getInstance()
                    .findAllHistories();

            if (qbHistoryDB.list().size() > 0) {
                // Every matched row gets acked 1, the delivered status code and description, and
                // the server id parsed from remoteId. Integer.valueOf throws NumberFormatException
                // for a null or non-numeric remoteId, and the SQLiteException catch lets that
                // reach the caller.
                for (HistoryDB row : qbHistoryDB.list()) {
                    row.setAcked(1);
                    row.setStatus(GenericConstants.TypeID.STATUS_DELIVERED_ACK
                            .getValue
                                    ());
                    row.setStatusdescription("DELIVERED");
                    row.setUnique_remote_id(Integer.valueOf(remoteId));
                    // Each row is saved through INSERT OR REPLACE, then a STATUS_DELIVERED_ACK
                    // event with its id follows, one event per row.
                    insertOrUpdateHistory(row);
                    mHistories = (List<HistoryDB>) DbProviderClientSyn.getInstance()
                            .findAllHistories();
                    EventBus.getDefault().post(new P1DbEvent(row, DBEventType
                            .STATUS_DELIVERED_ACK, row.getId()));
                }
            }
            readDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error Update Status Delivered to " +
                    "the DB. - " + e);
        }
    }

    /**
     * Sent Histories filtered by unique remote ID.
     *
     * @param uniqueRemoteID for all messages
     * @return all sent messages with the unique remote ID
     */
    public List<HistoryDB> findHistoriesByURID(String uniqueRemoteID) {

        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            // Matches direction 0 rows whose unique remote id equals the argument. Null, not an
            // empty list, comes back when none match.
            WhereCondition atOne = historyDBDao.queryBuilder().and
                    (HistoryDBDao.Properties.Direction.eq(0),
                            HistoryDBDao.Properties.Unique_remote_id.eq(uniqueRemoteID));
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne);
            if (qbHistoryDB.list().size() > 0) {
                readDaoSession.clear();
                return qbHistoryDB.list();
            }
            readDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error find History By URID to the DB" +
                    ". -" +
                    " " + e);
        }
        return null;
    }

    /**
     * Collects this display name's unread received rows in the given transaction, marks unread
     * received rows read in SQL, and then sends the collected ids to the server in a read request.
     */
    private void setRead(String displayname, Object rowid, int txID) {
        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            // filter by displayname as transaction status
            WhereCondition atOne = historyDBDao.queryBuilder().and
                    (HistoryDBDao.Properties.Display_name.like(displayname),
                            HistoryDBDao.Properties.Direction.eq(1),
                            HistoryDBDao.Properties.Transactionid.eq((long) txID),
                            HistoryDBDao.Properties.Read.eq(0)
                    );

            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne);
            StringBuilder receiver = new StringBuilder();
            StringBuilder sender = new StringBuilder();
            StringBuilder base = new StringBuilder();
            if (qbHistoryDB.count() > 0) {
                for (HistoryDB history : qbHistoryDB.list()) {
                    // Rows with a server-assigned unique remote id go to receiver, and rows
                    // without one add their remote_id to base. Example: rows with unique ids 7 and
                    // 9, plus one row with none but remote id 3, give receiver 7,9 and base 3.
                    String remoteId = history.getUnique_remote_id() == null ? null
                            : "" + history.getUnique_remote_id();
                    String baseID = "" + history.getRemote_id();
                    if (remoteId != null) {
                        if (receiver.length() > 0) {
                            receiver.append(",");
                        }
                        receiver.append(remoteId);
                    }

                    if (remoteId == null) {
                        if (base.length() > 0) {
                            base.append(",");
                        }
                        base.append(baseID);
                    }
                }
            }
            Log.d("PageOne A. READ", "SENDER " +
                    sender + ", RECEIVER " + receiver + ", BASE " + base);
            if (sender.length() < 1 && receiver.length() < 1 && base.length() < 1) {
                return;
            }
            readDaoSession.clear();

            // updateHistoryRead marks every unread received row of the display name, across all of
            // its transactions, not only the rows collected above.
            int rows = updateHistoryRead(displayname);
            // The request is sent only when the update changed rows, using the user and password
            // held by the application. If getRestClient returns null, calling read throws
            // NullPointerException, and the catch below logs it.
            if (rows > 0) {
                P1BaseApplication app = getP1Application(context);
                AccountRequest account = new AccountRequest(app.getUser_2(), app.getPassword());
                MessageRequestRead request = getMessageReadRequest(account, receiver, base);
                getRestClient().read(request, context);
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error find History By Row ID to the" +
                    " DB. - " + e);
        }
    }

    /**
     * Same flow as the transaction overload, but only the single row with this id is collected for
     * the request. updateHistoryRead still marks all of the display name's unread received rows.
     */
    private void setRead(String displayname, Long rowid) {
        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            // filter by displayname as transaction status
            WhereCondition atOne = historyDBDao.queryBuilder().and
                    (HistoryDBDao.Properties.Display_name.like(displayname),
                            HistoryDBDao.Properties.Direction.eq(1),
                            HistoryDBDao.Properties.Id.eq(rowid),
                            HistoryDBDao.Properties.Read.eq(0)
                    );

            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne);
            StringBuilder receiver = new StringBuilder();
            StringBuilder sender = new StringBuilder();
            StringBuilder base = new StringBuilder();
            if (qbHistoryDB.count() > 0) {
                for (HistoryDB history : qbHistoryDB.list()) {
                    String remoteId = history.getUnique_remote_id() == null ? null
                            : "" + history.getUnique_remote_id();
                    String baseID = "" + history.getRemote_id();
                    if (remoteId != null) {
                        if (receiver.length() > 0) {
                            receiver.append(",");
                        }
                        receiver.append(remoteId);

                    }

                    if (remoteId == null) {
                        if (base.length() > 0) {
                            base.append(",");
                        }
                        base.append(baseID);
                    }
                }
            }
            Log.d("PageOne A. READ", "SENDER " +
                    sender + ", RECEIVER " + receiver + ", BASE " + base);
            if (sender.length() < 1 && receiver.length() < 1 && base.length() < 1) {
                return;
            }
            readDaoSession.clear();

            int rows = updateHistoryRead(displayname);
            if (rows > 0) {
                P1BaseApplication app = getP1Application(context);
                AccountRequest account = new AccountRequest(app.getUser_2(), app.getPassword());
                MessageRequestRead request = getMessageReadRequest(account, receiver, base);
                getRestClient().read(request, context);
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error find History By Row ID to the" +
                    " DB. - " + e);
        }
    }

    /**
     * Collects unread received rows whose remote address is LIKE the argument, while
     * updateHistoryRead then marks rows by displayname. The two filters decide which ids are
     * reported and which rows change.
     */
    private void setRead(String displayname, String remoteAddress) {
        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            WhereCondition atOne = historyDBDao.queryBuilder().and
                    (HistoryDBDao.Properties.Remote_address.like(remoteAddress),
                            HistoryDBDao.Properties.Direction.eq(1),
                            HistoryDBDao.Properties.Read.eq(0)
                    );
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne);
            StringBuilder receiver = new StringBuilder();
            StringBuilder sender = new StringBuilder();
            StringBuilder base = new StringBuilder();
            if (qbHistoryDB.count() > 0) {
                for (HistoryDB history : qbHistoryDB.list()) {
                    String remoteId = history.getUnique_remote_id() == null ? null
                            : "" + history.getUnique_remote_id();
                    String baseID = "" + history.getRemote_id();
                    if (remoteId != null) {
                        if (receiver.length() > 0) {
                            receiver.append(",");
                        }
                        receiver.append(remoteId);
                    }

                    if (remoteId == null) {
                        if (base.length() > 0) {
                            base.append(",");
                        }
                        base.append(baseID);
                    }
                }
            }
            Log.d("PageOne A. READ", "SENDER " +
                    sender + ", RECEIVER " + receiver + ", BASE " + base);
            // Adding the three lengths is the same test as the other overloads' three comparisons:
            // return when nothing was collected.
            if (sender.length() + receiver.length() + base.length() < 1) {
                return;
            }
            readDaoSession.clear();

            int rows = updateHistoryRead(displayname);
            if (rows > 0) {
                P1BaseApplication app = getP1Application(context);
                AccountRequest account = new AccountRequest(app.getUser_2(), app.getPassword());
                MessageRequestRead request = getMessageReadRequest(account, receiver, base);
                getRestClient().read(request, context);
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error find History By Row ID to the" +
                    " DB. - " + e);
        }
    }

    /**
     * Collects unread received rows whose remote address is LIKE the argument, then passes that
     * same address to updateHistoryRead, which compares it with display_name.
     */
    private void setRead(String remoteAddress) {
        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao.Properties
                            .Remote_address.like
                            (remoteAddress), HistoryDBDao.Properties.Direction.eq(1),
                    HistoryDBDao.Properties.Read.eq(0)
            );
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne);
            StringBuilder receiver = new StringBuilder();
            StringBuilder sender = new StringBuilder();
            StringBuilder base = new StringBuilder();
            if (qbHistoryDB.count() > 0) {
                for (HistoryDB history : qbHistoryDB.list()) {
                    String remoteId = history.getUnique_remote_id() == null ? null
                            : "" + history.getUnique_remote_id();
                    String baseID = "" + history.getRemote_id();
                    if (remoteId != null) {
                        if (receiver.length() > 0) {
                            receiver.append(",");
                        }
                        receiver.append(remoteId);
                    }

                    if (remoteId == null) {
                        if (base.length() > 0) {
                            base.append(",");
                        }
                        base.append(baseID);
                    }
                }
            }
            Log.d("PageOne A. READ", "SENDER " +
                    sender + ", RECEIVER " + receiver + ", BASE " + base);
            if (sender.length() < 1 && receiver.length() < 1 && base.length() < 1) {
                return;
            }
            readDaoSession.clear();
            int rows = updateHistoryRead(remoteAddress);
            ArrayList<HistoryDB> tmpHis = (ArrayList<HistoryDB>) findAllHistories();
            if (rows > 0) {
                P1BaseApplication app = getP1Application(context);
                AccountRequest account = new AccountRequest(app.getUser_2(), app.getPassword());
                MessageRequestRead request = getMessageReadRequest(account, receiver, base);
                getRestClient().read(request, context);
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error find History By Row ID to the" +
                    " DB. - " + e);
        }
    }

    public MessageRequestRead getMessageReadRequest(AccountRequest ar, StringBuilder receiver,
                                                    StringBuilder base) {
        // Builds the request's message map: base ids under READ_IDS and receiver ids under
        // READ_UIDS, each left out when its builder is empty, so the map can be empty. Example:
        // receiver 7,9 with an empty base gives one READ_UIDS entry 7,9. The account is copied
        // into a new AccountRequest.
        MessageRequestRead mr = new MessageRequestRead();
        HashMap<String, Object> mHash = new HashMap<String, Object>();
        if (base.length() > 0) {
            mHash.put(NotifyConstants.MSG_TYPE.READ_IDS.getValue(), base.toString());
        }
        if (receiver.length() > 0) {
            mHash.put(NotifyConstants.MSG_TYPE.READ_UIDS.getValue(), receiver.toString());
        }

        mr.setMessageMap(mHash);
        mr.setAccount(new AccountRequest(ar.getUsername(), ar.getPassword()));
        return mr;
    }

    public P1BaseApplication getP1Application(Context c) {
        // getApplicationContext returns the Application object. The cast throws ClassCastException
        // unless the app's application class is P1BaseApplication or a subclass of it.
        return (
                (P1BaseApplication) c.getApplicationContext());

    }

    public BaseRestProviderClient getRestClient() {
        // Returns null after logging a stack trace when no shared client is set. The setRead
        // methods call read on the result directly, so a missing client ends up as a logged
        // NullPointerException there.
        BaseRestProviderClient rpc = BaseRestProviderClient.getInstance();
        if (rpc == null) {
            Throwable throwable = new Exception("Somebody forgot to set the rest client!!!");
            throwable.printStackTrace();
            Log.d("PageOne", "RestClient is Null  --> " + throwable
                    .getMessage(), throwable);
            return null;

        } else {
            return rpc;
        }
    }

    /**
     * Marks every unread received row of the display name as read and returns how many changed.
     * The argument is upper-cased and compared with = under NOCASE collation, not LIKE, so ASCII
     * case is ignored. A null display name
     * throws NullPointerException.
     */
    private int updateHistoryRead(String displayName) {
        String where = "display_name=? COLLATE NOCASE AND direction=1  AND read=0";

        ContentValues cValues = new ContentValues();
        // Only the read column is set. Status, acked and the other columns keep their values,
        // unlike updateHistoryRead2, which also sets acked.
        cValues.put("read", 1);

        // Writes through the raw handle and bypasses both greenDAO sessions. Entities cached
        // before this call keep their old read value until their session is cleared.
        writeDatabase = mHelper.getWritableDatabase();
        return writeDatabase.update("HISTORY_DB", cValues, where,
                new String[]{displayName.toUpperCase()});
    }

    /**
     * History filtered by displayname and transactionId.
     *
     * @param displayname is the display name.
     * @param txID        is the Transaction value.
     * @return ArrayList filtered by displayname and TXID.
     */
    public List<HistoryDB> findHistoryByDisplaynameAndTxID(String displayname, final int txID) {

        try {
            // setRead runs first, so the rows returned below are read back after they were marked
            // read and after any read request was issued.
            setRead(displayname, null, txID);
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao.Properties
                            .Display_name.like
                                    (displayname), HistoryDBDao.Properties.Transactionid
                            .eq((long) txID)
            );
            // Rows must be LIKE the display name and equal to the transaction, and they are sorted
            // by getHistoryOrdering. count() is checked first, so an empty match returns null
            // rather than an empty list.
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne).orderRaw(getHistoryOrdering());

            List<HistoryDB> resultTmp = null;

            if (qbHistoryDB.count() > 0) {
                resultTmp = qbHistoryDB.list();
            }
            readDaoSession.clear();
            return resultTmp;
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error find History By Displayname and" +
                    " RowID to the DB. - " + e);
        }
        return null;
    }

    /**
     * History filtered by displayname and rowID .
     *
     * @param displayname is the display name.
     * @param rowID       is the row ID.
     * @return ArrayList filtered by displayname and rowID.
     */
    public List<HistoryDB> findHistoryByDisplaynameAndRowID(String displayname, final Long rowID) {

        try {
            // Marks this row read through setRead first. The query that follows returns at most
            // the one row with this id, or null.
            setRead(displayname, rowID);
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao.Properties
                            .Display_name.like
                                    (displayname), HistoryDBDao.Properties.Id
                            .eq(rowID)
            );
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne).orderRaw(getHistoryOrdering());

            List<HistoryDB> resultTmp = null;

            if (qbHistoryDB.count() > 0) {
                resultTmp = qbHistoryDB.list();
            }
            readDaoSession.clear();
            return resultTmp;
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error find History By Displayname and" +
                    " RowID to the DB. - " + e);
        }
        return null;
    }

    /**
     * History filtered by displayname and remote address.
     *
     * @param displayName   is the display name.
     * @param remoteAddress is the remote address.
     * @return ArrayList filtered by displayname and remote address.
     */
    public List<HistoryDB> findHistoryByRemoteAdress(String displayName, String remoteAddress) {

        try {
            // Reads are marked first. The query then needs LIKE matches on both display name and
            // remote address and sorts oldest first by date_time_milli, unlike the two finders
            // above that use getHistoryOrdering.
            setRead(displayName, remoteAddress);
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao.Properties
                            .Display_name.like
                                    (displayName), HistoryDBDao.Properties
                            .Remote_address.like(remoteAddress)
            );
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne)
                            .orderAsc(HistoryDBDao.Properties.Date_time_milli);

            List<HistoryDB> resultTmp = null;

            if (qbHistoryDB.count() > 0) {
                resultTmp = qbHistoryDB.list();
            }
            readDaoSession.clear();
            return resultTmp;
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error find History By Displayname to" +
                    " the DB. - " + e);
        }
        return null;
    }

    private String getHistoryOrdering() {
        // Sorts by creation time ascending, then direction ascending, then remote_id and
        // unique_remote_id descending, and row id last. Example: two rows created in the same
        // millisecond, one with direction 0 and one with 1, list the direction 0 row first.
        if (historySorting == null) {
            historySorting =
                    "created_time_milli" + ", " +
                            "direction" + ", " +
                            "remote_id" + " desc, " +
                            "unique_remote_id" + " desc, " +
                            "_id";
        }
        return historySorting;
    }

    /**
     * Find History by RowID.
     *
     * @param rowID is the ID for requested row.
     */
    public HistoryDB findHistoryByRowID(final int rowID) {
        HistoryDB resultSet = null;

        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            // Looks the row up by SQLite rowid through the read session and clears the session
            // before returning. Any exception gives null.
            resultSet = historyDBDao.loadByRowId(rowID);
            readDaoSession.clear();
            return resultSet;
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error find History By Row ID to the" +
                    " DB. - " + e);
        }
        return null;
    }

    /**
     * TransactionID of the latest lone worker start by DisplayName.
     *
     * @param remoteAddress is the display name to filter by
     * @return Transaction ID
     */
    public long getTxIDHistory(String remoteAddress) {

        try {
            HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
            // The argument is matched against display_name with LIKE. The newest lone-worker start
            // row by date supplies the transaction id, and 0 means there is none. That row's
            // transaction id must be non-null: unboxing null throws NullPointerException, which
            // the SQLiteException catch does not handle.
            WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao
                            .Properties.Display_name.like(remoteAddress),
                    HistoryDBDao.Properties.Type_id.eq(GenericConstants.TypeID
                            .TID_LW_START.getValue())
            );
            QueryBuilder<HistoryDB>
                    qbHistoryDB =
                    historyDBDao.queryBuilder().where(atOne).orderDesc(HistoryDBDao.Properties
                            .Date_time_milli).limit(1);

            if (qbHistoryDB.unique() != null) {
                long modifiedHistoryTID = qbHistoryDB.unique().getTransactionid();
                readDaoSession.clear();
                return modifiedHistoryTID;
            } else {
                readDaoSession.clear();
            }
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Error Get History By Transaction ID " +
                    "to the DB. - " + e);
        }
        return 0;
    }

    public AccountDB insertAccount(final AccountDB accounts) {

        if (accounts != null) {
            try {
                // Plain INSERT, so an account whose key already exists fails; the failure is
                // logged and posts INSERT_ACCOUNT with -1 and 500. The same object is returned
                // either way, so callers can only tell success from the event. After a successful
                // insert greenDAO sets the new key on the entity.
                long rowid =
                        writeDaoSession.getAccountDBDao()
                                .insert(accounts);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(accounts, DBEventType.INSERT_ACCOUNT,
                        rowid));
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Inserted user to the DB. - " +
                        e);
                EventBus.getDefault().post(new P1DbEvent(accounts, DBEventType.INSERT_ACCOUNT, -1, 500));
            }
        }
        return accounts;
    }

    public long insertOrUpdateAccount(final AccountDB account) {

        long rowid = -1;

        if (account != null) {
            try {
                // INSERT OR REPLACE on the primary key replaces an existing row with the same key
                // in full. Returns the row id, or -1 for a null account or a failure, and each
                // failure also posts the error event.
                rowid = writeDaoSession.insertOrReplace(account);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(account, DBEventType.INSERT_OR_UPDATE_ACCOUNT,
                        rowid));
                return rowid;
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error insertOrUpdatePhoneNumber to" +
                        " the DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(account, DBEventType
                        .INSERT_OR_UPDATE_ACCOUNT, -1, 500));
                return -1;
            }
        }
        return rowid;
    }

    public TemplateDB insertTemplate(final TemplateDB template) {

        if (template != null) {
            try {
                // Plain insert. A failure posts INSERT_TEMPLATE with -1 and 500, but the template
                // is still returned.
                long rowid =
                        writeDaoSession.getTemplateDBDao()
                                .insert(template);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(template,
                        DBEventType.INSERT_TEMPLATE, rowid));
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Inserted Template to the DB" +
                        ". - " + e);
                EventBus.getDefault().post(new P1DbEvent(template, DBEventType.INSERT_TEMPLATE, -1,
                        500));
            }
        }
        return template;
    }

    /**
     * Inserts Template to database and If exists yet updates it.
     *
     * @param template is new Template
     * @return rowid of created or modified data.
     */
    public long insertOrUpdateTemplate(final TemplateDB template) {

        long rowid = -1;

        if (template != null) {
            try {
                // Replaces by primary key and returns the row id. The result is -1 for a null
                // template or a failure, and the failure also posts an error event.
                rowid =
                        writeDaoSession.insertOrReplace(template);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(template,
                        DBEventType.INSERT_OR_UPDATE_TEMPLATE, rowid));
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error insertOrUpdateTemplate to " +
                        "the DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(template,
                        DBEventType.INSERT_OR_UPDATE_TEMPLATE, -1, 500));
                return -1;
            }
        }
        return rowid;
    }


    public HistoryDB insertHistory(final HistoryDB row) {

        if (row != null) {
            try {
                // Plain insert, which the sync merge uses for rows that no stored row matched. The
                // entity's id must be null or unused, otherwise the insert fails and only the
                // error event reports it; the row is returned either way.
                long rowid =
                        writeDaoSession.getHistoryDBDao()
                                .insert(row);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(row, DBEventType.INSERT_HISTORY, rowid));
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Inserted Smart Device to the " +
                        "DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(row, DBEventType.INSERT_HISTORY, -1, 500));
            }
        }


        return row;
    }

    public long insertOrUpdateHistory(final HistoryDB history) {
        long rowid = -1;

        if (history != null) {
            try {
                // INSERT OR REPLACE keyed on the history row id. updateAckHistory,
                // updateStatusDelivered, checkDisplayNames and the first-fill sync save through
                // here, and each non-null call posts INSERT_OR_UPDATE_HISTORY with the row id or
                // -1.
                rowid = writeDaoSession.insertOrReplace(history);
                writeDaoSession.clear();
                Log.d("PageOne", "InsertOrUpdateHistory to the DB. - " + rowid);
                EventBus.getDefault().post(new P1DbEvent(history,
                        DBEventType.INSERT_OR_UPDATE_HISTORY, rowid));
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error insertOrUpdateHistory to " +
                        "the DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(history,
                        DBEventType.INSERT_OR_UPDATE_HISTORY, -1, 500));
                return -1;
            }
        }

        return rowid;
    }

    public SmartDeviceDB insertSmartDevice(final SmartDeviceDB smartDevice) {

        if (smartDevice != null) {
            try {
                // Plain insert. The device is returned whether or not the insert succeeded, and
                // the event tells which happened.
                long rowid =
                        writeDaoSession.getSmartDeviceDBDao()
                                .insert(smartDevice);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(smartDevice,
                        DBEventType.INSERT_SMARTDEVICE, rowid));
                return smartDevice;
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Inserted Smart Device to the " +
                        "DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(smartDevice,
                        DBEventType.INSERT_SMARTDEVICE, -1, 500));
            }
        }
        return smartDevice;
    }

    public long insertOrUpdateSmartDevice(final SmartDeviceDB smartDevice) {

        long rowid = -1;
        if (smartDevice != null) {

            try {

                // Replaces by primary key. Returns the row id, or -1 on a null device or a
                // failure, with a matching event in both outcomes.
                rowid = writeDaoSession.insertOrReplace(smartDevice);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(smartDevice,
                        DBEventType.INSERT_OR_UPDATE_SMARTDEVICE, rowid));
                return rowid;
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error insertOrUpdateSmartDevice to" +
                        " the DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(smartDevice,
                        DBEventType.INSERT_OR_UPDATE_SMARTDEVICE, -1, 500));
                return -1;
            }
        }
        return rowid;
    }

    public ContactDB insertContact(final ContactDB contact) {

        if (contact != null) {
            try {
                // Plain insert of one contact. A key that already exists makes it fail, and only
                // the error event reports that.
                long rowid =
                        writeDaoSession.getContactDBDao()
                                .insert(contact);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(contact, DBEventType.INSERT_CONTACT, rowid));
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Inserted Contact to the DB. " +
                        "- " + e);
                EventBus.getDefault().post(new P1DbEvent(contact, DBEventType.INSERT_CONTACT, -1, 500));
            }
        }
        return contact;
    }

    public long insertOrUpdateContact(final ContactDB contact) {

        long rowid = -1;

        if (contact != null) {
            try {
                // Replaces by primary key. synContact stores every incoming contact through here
                // after it has removed any same-named match.
                rowid =
                        writeDaoSession.insertOrReplace(contact);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(contact,
                        DBEventType.INSERT_OR_UPDATE_CONTACT, rowid));

                return rowid;
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error insertOrUpdateSmartContact to" +
                        " the DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(contact,
                        DBEventType.INSERT_OR_UPDATE_CONTACT, -1, 500));
                return -1;
            }
        }
        return rowid;
    }

    public LocationDB insertLocation(final LocationDB location) {

        if (location != null) {
            try {
                // Plain insert. insertOrUpdateLocation and insertListLocation call it, so every
                // location they store also posts INSERT_LOCATION.
                long rowid =
                        writeDaoSession.getLocationDBDao()
                                .insert(location);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(location, DBEventType.INSERT_LOCATION,
                        rowid));
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Insert Location to the DB. " +
                        "- " + e);
                EventBus.getDefault().post(new P1DbEvent(location, DBEventType.INSERT_LOCATION, -1,
                        500));
            }
        }
        return location;
    }


    public long insertOrUpdateLocation(final LocationDB location) {

        long rowid = -1;

        if (location != null) {
            try {
                // Treats the display name as the location's unique key: every row whose name is
                // LIKE the new one is deleted, then the location is inserted. Example: stored Bob
                // and bob both go when BOB is saved, because LIKE ignores ASCII case.
                LocationDBDao locationByDisplayNameDBDao = writeDaoSession.getLocationDBDao();
                QueryBuilder<LocationDB>
                        qbLocationByDisplayNameDB =
                        locationByDisplayNameDBDao.queryBuilder()
                                .where(LocationDBDao.Properties.Display_name.like
                                        (location.getDisplay_name()));
                if (qbLocationByDisplayNameDB.count() > 0) {
                    qbLocationByDisplayNameDB.buildDelete().executeDeleteWithoutDetachingEntities();
                }
                // insertLocation returns its argument even when the insert fails. A null id then
                // fails to unbox, and the catch reports -1 after the old rows have already been
                // deleted.
                rowid = insertLocation(location).getId();
                writeDaoSession.clear();
                // Two events result: INSERT_LOCATION from insertLocation, then
                // INSERT_OR_UPDATE_LOCATION with the new row id.
                EventBus.getDefault().post(new P1DbEvent(location, DBEventType
                        .INSERT_OR_UPDATE_LOCATION, rowid));
                return rowid;
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error insertOrUpdateLocation to" +
                        " the DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(location, DBEventType
                        .INSERT_OR_UPDATE_LOCATION, -1, 500));
                return -1;
            }
        }
        return rowid;
    }

    public long insertOrUpdateLocation2(final LocationDB location) {

        long rowid = -1;

        if (location != null) {
            try {
                // Replaces by primary key only, with no delete by name and no event. checkLocation
                // uses it to rename a row in place.
                rowid =
                        writeDaoSession.insertOrReplace(location);
                writeDaoSession.clear();
                return rowid;
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error insertOrUpdateSmartContact to" +
                        " the DB. - " + e);
                return -1;
            }
        }
        return rowid;
    }

    public void deleteLocation(LocationDB p1Location) {

        try {

            // greenDAO deletes by the entity's key. The event carries the same entity on success
            // and on failure, and only the -1 and 500 values tell them apart.
            writeDaoSession.getLocationDBDao().delete(p1Location);
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(p1Location, DBEventType.DELETE_LOCATION));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Location to the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(p1Location, DBEventType.DELETE_LOCATION, -1, 500));
        }
    }

    public void deleteContact(final ContactDB p1Contact) {

        try {

            // Once the contact row is gone, history rows whose display name is LIKE the contact's
            // first name get their remote address back as display name and are marked unresolved,
            // so checkDisplayNames selects them again.
            writeDaoSession.getContactDBDao().delete(p1Contact);
            writeDaoSession.clear();
            updateDeleteContactHistory(p1Contact.getFirst_name());
            EventBus.getDefault().post(new P1DbEvent(p1Contact, DBEventType.DELETE_CONTACT));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Contact to the schema. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(p1Contact, DBEventType.DELETE_CONTACT, -1, 500));
        }
    }

    public void deleteAccount(final AccountDB phoneNumber) {

        try {

            // Deletes one account by key; other tables are left as they are.
            writeDaoSession.getAccountDBDao().delete(phoneNumber);
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(phoneNumber, DBEventType.DELETE_ACCOUNT));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Account to the schema. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(phoneNumber, DBEventType.DELETE_ACCOUNT, -1, 500));
        }
    }

    public void deleteSmartDevice(final SmartDeviceDB smartDevice) {

        try {

            // Deletes one device by key and posts DELETE_SMARTDEVICE with it.
            writeDaoSession.getSmartDeviceDBDao().delete(smartDevice);
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(smartDevice, DBEventType.DELETE_SMARTDEVICE));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Smart Device to the DB. " +
                    "- " + e);
            EventBus.getDefault().post(new P1DbEvent(smartDevice, DBEventType.DELETE_SMARTDEVICE, -1,
                    500));
        }
    }

    public void deleteHistory(final HistoryDB historyItem) {
        try {
            // Deletes one history row by key. Unlike the deleteRow methods, the caller passes the
            // entity rather than an id.
            writeDaoSession.getHistoryDBDao().delete(historyItem);
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(historyItem, DBEventType.DELETE_HISTORY));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete History to the DB. - " + e);
            EventBus.getDefault().post(new P1DbEvent(historyItem, DBEventType.DELETE_HISTORY, -1,
                    500));
        }
    }

    public void deleteTemplate(final TemplateDB templateDB) {
        try {
            // Deletes one template by key and posts the result with the template as payload.
            writeDaoSession.getTemplateDBDao().delete(templateDB);
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(templateDB, DBEventType.DELETE_TEMPLATE));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Template to the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(templateDB, DBEventType.DELETE_TEMPLATE, -1,
                    500));
        }
    }

    public void deleteTemplates() {
        try {
            // deleteAll empties the table in one call. Success posts an event with no payload.
            writeDaoSession.getTemplateDBDao().deleteAll();
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.DELETE_TEMPLATES));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Clear Templates to the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.DELETE_TEMPLATES, -1, 500));
        }
    }

    public void deleteContacts() {
        try {
            // Removes every contact but leaves history display names as they are, unlike
            // deleteContact.
            writeDaoSession.getContactDBDao().deleteAll();
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.DELETE_CONTACTS));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Contacts to the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.DELETE_CONTACTS, -1, 500));
        }
    }

    public void deleteLocations() {
        try {
            // Empties the location table; success posts DELETE_LOCATIONS.
            writeDaoSession.getLocationDBDao().deleteAll();
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.DELETE_LOCATIONS));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Locations to the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.DELETE_LOCATIONS, -1, 500));
        }
    }

    public void deleteHistories() {
        try {
            // Empties the history table, so the next updateHistoryByRemoteLogId takes its
            // first-fill branch.
            writeDaoSession.getHistoryDBDao().deleteAll();
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.DELETE_HISTORIES));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Histories to the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.DELETE_HISTORIES, -1, 500));
        }
    }

    public void deleteSmartDevices() {
        try {
            // Empties the smart device table and posts DELETE_SMARTDEVICES.
            writeDaoSession.getSmartDeviceDBDao().deleteAll();
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.DELETE_SMARTDEVICES));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete SmartDevice to the DB. " +
                    "- " + e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.DELETE_SMARTDEVICES, -1, 500));
        }
    }

    /**
     * Clear All Accounts the DB.
     */
    public void deleteAccounts() {
        try {
            // Removes every account, including the service configurations stored as accounts.
            writeDaoSession.getAccountDBDao().deleteAll();
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.DELETE_ACCOUNTS));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Clear Account to the DB. - " + e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.DELETE_ACCOUNTS, -1, 500));
        }
    }

    /**
     * Find all Locations.
     *
     * @return Array List of all Locations.
     */
    public List<LocationDB> findAllLocations() {
        List<LocationDB> resultSet = null;

        try {
            // Reads through the write session rather than the read one and clears it before the
            // size check. Null means no rows or a failure.
            resultSet = writeDaoSession.getLocationDBDao().loadAll();
            writeDaoSession.clear();
            if (resultSet.size() > 0) {
                return resultSet;
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Clear SmartDevice to the DB. - " +
                    e);
        }
        return null;
    }


    /**
     * Stores the History rows received from the server.
     *
     * @param messageResult with the received rows.
     */
    public void updateHistoryByRemoteLogId(final MessageResult messageResult) {

        // A null or empty result table posts the failure event and stores nothing.
        if (messageResult.getResultTable() == null ||
                messageResult.getResultTable().size() < 1) {
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType
                    .UPDATE_HISTORY_BY_REMOTE_LOG_ID, -1, 500));
            return;
        }
        HistoryDBDao historyDBDao = readDaoSession.getHistoryDBDao();
        // Loads every stored history row just to test whether the table is empty, which decides
        // between merging and a plain first fill.
        List<HistoryDB> result = historyDBDao.loadAll();
        // delete old display_names
        if (result.size() > 0) {
            // Merge order: drop the rows of the display names named in the result, update or
            // insert each received row, remove rows whose id is -1 or lower, then post the
            // completion event.
            deleteOldRowsHistory(messageResult.getNameSet());
            updateHistoryRows2(messageResult.getResultTable().values());
            removeDumbRows();
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.UPDATE_HISTORY_BY_REMOTE_LOG_ID));
        } else {
            // Empty table: each received row is saved with INSERT OR REPLACE, posting its own
            // INSERT_OR_UPDATE_HISTORY event, and one completion event follows.
            ArrayList<HistoryDB> tmpTable = new ArrayList<HistoryDB>(messageResult.getResultTable().values());
            for (HistoryDB historyTable : tmpTable) {
                insertOrUpdateHistory(historyTable);
            }
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.UPDATE_HISTORY_BY_REMOTE_LOG_ID));
        }
    }

    /**
     * Deletes the stored History rows matching the received ones.
     *
     * @param messageResult with the received rows.
     */
    public int deleteOldRowsHistory(MessageResult messageResult) {

        int totalRowsDeleted = 0;
        try {
            HistoryDBDao historyDBDao = writeDaoSession.getHistoryDBDao();

            // For each received row, builds a query on the same display name (LIKE), direction,
            // transaction id and read flag, ordered newest id first with HistoryBO.MESSAGE_LIMIT
            // as its limit. Its count is added to the total before its delete runs, and the summed
            // count is returned.
            for (Map.Entry<String, HistoryDB> historyDBEntry : messageResult.getResultTable()
                    .entrySet()) {
                String remoteID = historyDBEntry.getKey();
                HistoryDB newHistory = historyDBEntry.getValue();

                WhereCondition atOne = historyDBDao.queryBuilder().and(HistoryDBDao
                        .Properties.Display_name.like(newHistory.getDisplay_name()),
                        HistoryDBDao.Properties.Direction.eq(newHistory.getDirection()),
                        HistoryDBDao.Properties.Transactionid.eq(newHistory.getTransactionid()),
                        HistoryDBDao.Properties.Read.eq(newHistory.getRead())
                );
                QueryBuilder<HistoryDB>
                        qbHistoryDB;
                qbHistoryDB = historyDBDao.queryBuilder().where(atOne).orderDesc(HistoryDBDao
                        .Properties.Id).limit(HistoryBO.MESSAGE_LIMIT);

                if (qbHistoryDB.count() > 0) {
                    totalRowsDeleted += (int) qbHistoryDB.count();
                    qbHistoryDB.buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }
            writeDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Delete Old Rows History to the DB." +
                    " -" +
                    " " + e);
        }
        return totalRowsDeleted;
    }

    /**
     * Deletes the History rows of the given display names.
     *
     * @param displayNameUpdatedSet is the set of display names.
     */
    public int deleteOldRowsHistory(HashSet<String> displayNameUpdatedSet) {

        int totalRowsDeleted = 0;
        try {
            HistoryDBDao historyDBDao = writeDaoSession.getHistoryDBDao();

            // Same pattern keyed only on display name with LIKE: for each name the count is added
            // and the matching rows are deleted. 0 is returned when no name matched or an
            // SQLiteException was logged.
            for (String newHistory : displayNameUpdatedSet) {
                QueryBuilder<HistoryDB>
                        qbHistoryDB =
                        historyDBDao.queryBuilder().where(HistoryDBDao.Properties.Display_name.like
                                (newHistory)).orderDesc(HistoryDBDao.Properties.Id).limit(HistoryBO.MESSAGE_LIMIT);
                if (qbHistoryDB.count() > 0) {
                    totalRowsDeleted += (int) qbHistoryDB.count();
                    qbHistoryDB.buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }
            writeDaoSession.clear();
        } catch (SQLiteException e) {
            Log.d("PageOne", TAG + " Delete Old Rows History to the DB." +
                    " -" +
                    " " + e);
        }
        return totalRowsDeleted;
    }

    private int removeDumbRows() {

        int rowsDeleted = -1;
        try {
            writeDatabase = mHelper.getWritableDatabase();
            // Deletes history rows whose _id is -1 or below and returns how many went, or -1 on
            // failure.
            rowsDeleted = writeDatabase.delete("HISTORY_DB", "_id <= -1", null);


        } catch (Exception e) {
            Log.e("PageOne", "addHistoryBulkRows Error: ", e);
            return -1;
        }

        return rowsDeleted;
    }

    private boolean addHistoryBulkRows(final ArrayList<ContentValues> contentValuesList) {
        // rowsInserted starts at -1 and goes up by one per successful insert, so the result is
        // true when at least one row was inserted. Example: three rows with two successes end at 1
        // and return true; no success ends at -1 and returns false. SQLiteDatabase.insert returns
        // -1 on failure instead of throwing.
        int rowsInserted = -1;
        try {
            ContentValues valueRows[] = contentValuesList.toArray(new ContentValues[contentValuesList.size
                    ()]);


            writeDatabase = mHelper.getWritableDatabase();
            for (ContentValues row : valueRows) {
                long status = writeDatabase.insert("HISTORY_DB", null, row);
                if (status > 0) {
                    rowsInserted += 1;
                }
            }
        } catch (Exception e) {
            Log.e("PageOne", "addHistoryBulkRows Error: ", e);
            return false;
        }
        return rowsInserted >= 0;
    }

    private void updateHistoryRows2(final Collection<HistoryDB> historyDBResult) {
        try {
            int rowsUpdated = -1;
            // All rows share one try, so an exception stops the remaining rows, while rows already
            // written stay written.
            for (HistoryDB currentHistory : historyDBResult) {
                StringBuilder condition = null;
                int direction = currentHistory.getDirection();
                // if remote id exists update the other
                if (currentHistory != null) {
                    // On every path that returns a condition, buildCondition also clears the
                    // entity's id, so the conversion below sees the id-less entity.
                    condition = buildCondition(currentHistory);
                    // create the content values
                    ContentValues dataToInsert = ParseObjects.parseHistoryDBtoContentValues
                            (currentHistory);
                    if (dataToInsert != null) {
                        // A null condition means the row has no unique remote id, no usable remote
                        // id and no local id. Such a row is skipped, not inserted.
                        if (condition == null) {
                            continue;
                        }
                        writeDatabase = mHelper.getWritableDatabase();
                        // The condition is inlined SQL with no arguments, and the values replace
                        // the columns of every stored row it matches.
                        rowsUpdated = writeDatabase.update("HISTORY_DB",
                                dataToInsert, condition.toString(),
                                null);
                        if (rowsUpdated >= 1) {
                            Log.d("PageOne", "SYN updateHistoryRows2:  Updated[" +
                                    rowsUpdated +
                                    "]");
                        } else {
                            // When nothing matched, a received row gets one more try by message
                            // text and display name. If that also fails, or the row was sent, it
                            // is inserted as new with a null id so SQLite assigns one.
                            boolean tryAnotherUpdate = false;
                            if (direction == 1) {
                                tryAnotherUpdate = doMessageBasedInboxUpdate(dataToInsert);
                            }
                            if (!tryAnotherUpdate) {
                                dataToInsert.remove("_id");
                                currentHistory.setId(null);
                                insertHistory(currentHistory);
                                Log.d("PageOne", "NOT Updated[" + rowsUpdated +
                                        "], ");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PageOne", " SYNC", e);
        }
    }

    public boolean doMessageBasedInboxUpdate(ContentValues newHistory) {

        boolean success = false;
        try {

            // Finds the newest received row with the same message text and display name whose
            // unique remote id is at most the incoming one, and overwrites it with the new values.
            // A missing incoming id uses -1 as the bound, and rows whose unique id is NULL never
            // satisfy the comparison. Example: incoming unique id 42 picks the highest _id among
            // such rows with unique ids up to 42.
            String displayName = newHistory.getAsString("display_name");
            String messagetext = newHistory.getAsString("messagetext");
            Integer rID = newHistory.getAsInteger("unique_remote_id");
            int rowid = -1;
            int remoteID = -1;
            if (rID != null) {
                remoteID = rID;
            }
            StringBuilder condition = new StringBuilder();

            condition.append("(unique_remote_id<=" + remoteID)
                    .append(" AND ")
                    .append("messagetext=?")
                    .append(" AND ")
                    .append("display_name=?")
                    .append(" AND ")
                    .append("direction= 1)");
            // Text and name are bound as arguments. String.valueOf turns null into the text null,
            // which then only matches that literal.
            String[] selectionArgs = {String.valueOf(messagetext), String.valueOf(displayName)};
            // The LIMIT rides in the orderBy string, so the statement ends ORDER BY _id desc limit
            // 1 and at most one row comes back.
            String orderBy = "_id desc limit 1";
            String[] columns = {"_id"};

            readDatabase = mHelper.getReadableDatabase();

            Cursor cursor =
                    readDatabase.query("HISTORY_DB", columns, condition.toString(), selectionArgs,
                            null, null, orderBy);
            if (cursor != null && cursor.moveToNext()) {
                rowid = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            if (cursor != null)
                cursor.close();

            // rowid stays -1 when nothing matched, so the update targets _id -1, normally changes
            // no row and yields false.
            String updateCondition = "(_id=" + rowid + ")";

            writeDatabase = mHelper.getWritableDatabase();
            long rowsUpdated = writeDatabase.update("HISTORY_DB", newHistory,
                    updateCondition,
                    null);
            if (rowsUpdated >= 1) {
                success = true;
                Log.d("PageOne", "2.Updated[" + rowsUpdated +
                        "], " + condition.toString());
            } else {
                success = false;
                Log.d("PageOne", "2. NOT Updated[" + rowsUpdated +
                        "], " + condition.toString());
            }
        } catch (Exception e) {
            Log.e("PageOne", "doMessageBasedInboxUpdate Error: ", e);
            success = false;
        }
        return success;
    }

    private StringBuilder buildCondition(HistoryDB currentHistory) {

        StringBuilder condition = new StringBuilder();
        // Chooses how an incoming row finds its stored copy, in this order: by unique remote id
        // with direction, else for a received row by remote id, else by local id. In the first
        // case any direction other than 0 is written as direction 1.
        int direction = currentHistory.getDirection();

        // if unique remote id exist, replace all messages group
        if (currentHistory.getUnique_remote_id() != null) {
            // Example: unique id 55 on a direction 0 row gives (unique_remote_id=55 AND direction=
            // 0).
            String valueID = "" + currentHistory.getUnique_remote_id();
            condition.append("(");
            condition.append("unique_remote_id=" + valueID);
            condition.append(" AND ");

            if (direction == 0) {
                condition.append("direction= 0)");
            } else {
                condition.append("direction= 1)");
            }

            if (currentHistory.getId() != null) {
                currentHistory.setId(null);
            }
        } else if (direction == 1 && currentHistory.getRemote_id() != null) {

            // Example: a received row with remote id 12 and no unique id gives (remote_id=12 AND
            // direction= 1).
            String valueID = "" + currentHistory.getRemote_id();
            condition.append("(");
            condition.append("remote_id=" + valueID);
            condition.append(" AND ");
            condition.append("direction= 1)");

            if (currentHistory.getId() != null) {
                currentHistory.setId(null);
            }
        } else {
            // Without a local id there is nothing to match, and null tells the caller to skip the
            // row. Example: id 8 with direction 0 gives (_id=8 AND direction=0). Each non-null
            // branch clears the entity's id, so a later insert lets SQLite assign one.
            if (currentHistory.getId() == null) {
                return null;
            }
            int rowid = currentHistory.getId().intValue();
            currentHistory.setId(null);
            // create a where clause if id exist
            condition.append("(_id=" + rowid + " AND direction=" + direction + ")");
        }
        return condition;
    }

    public void updateLocations(TreeMap<String, LocationDB> locationObjects) {
        try {

            // A null or empty map posts the failure event and changes nothing.
            if (locationObjects == null || locationObjects.size() < 1) {
                EventBus.getDefault().post(new P1DbEvent(null, DBEventType.UPDATE_LOCATIONS, -1,
                        500));
                return;
            }
            // One OR of LIKE tests, one per display-name key, finds the stored rows to update.
            WhereCondition condition = buildConditionGreenDao(locationObjects);

            LocationDBDao locationDBDao = writeDaoSession.getLocationDBDao();
            QueryBuilder<LocationDB>
                    qbLocationDB =
                    locationDBDao.queryBuilder().where(condition);
            if (qbLocationDB.count() > 0) {
                // Each stored row takes the incoming location stored under the exact same key,
                // receives the stored id, is saved, and its key leaves the map. TreeMap lookup is
                // exact and case-sensitive, so a stored name that only matched through LIKE gives
                // null, and the NullPointerException ends in the failure event.
                for (LocationDB existingLocations : qbLocationDB.list()) {
                    LocationDB newLocation = locationObjects.get(existingLocations.getDisplay_name());
                    newLocation.setId(existingLocations.getId());
                    insertOrUpdateLocation(newLocation);
                    locationObjects.remove(existingLocations.getDisplay_name());
                }
            }
            writeDaoSession.clear();
            // Keys still in the map had no stored row and are inserted as new. By this point the
            // map passed in has lost the updated keys, so callers should not expect it unchanged.
            insertListLocation(locationObjects.values());

            EventBus.getDefault().post(new P1DbEvent("N/A", DBEventType.UPDATE_LOCATIONS));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Update Locations to the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.UPDATE_LOCATIONS, -1, 500));
        }
    }

    public void insertListLocation(final Collection<LocationDB> locations) {
        try {
            // Works on a copy of the collection, which for updateLocations is a live values() view
            // of its map. insertLocation catches its own failures, so every location is tried.
            ArrayList<LocationDB> results = new ArrayList<LocationDB>(locations);
            for (LocationDB location : results) {
                insertLocation(location);
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Insert List Locations to the " +
                    "DB. - "
                    + e);
        }
    }

    private String buildCondition(TreeMap<String, LocationDB> results) {

        StringBuilder condition = new StringBuilder();

        // Joins one equality clause per key with or. After the first clause the length is above 1,
        // so every later key gets the separator. Example: keys A and B give (display_name= 'A') or
        // (display_name= 'B').
        for (String display_name : results.keySet()) {

            if (condition.length() > 1) {
                condition.append(" or ");
            }
            condition.append("(");
            condition.append("display_name");
            condition.append("= '");
            condition.append(display_name);
            condition.append("')");
        }

        return condition.toString();
    }

    private WhereCondition buildConditionGreenDao(TreeMap<String, LocationDB> results) {
        WhereCondition newCondition = null;
        try {

            QueryBuilder<LocationDB> qb = readDaoSession.getLocationDBDao().queryBuilder();

            // Folds the keys into nested ORs, each a LIKE test: with A, B and C the result is
            // or(or(A, B), C). An empty map leaves null, and any exception also returns null.
            for (String display_name : results.keySet()) {

                WhereCondition atOne = LocationDBDao.Properties.Display_name.like(display_name);

                if (newCondition == null) {
                    newCondition = atOne;
                } else {
                    newCondition = qb.or(newCondition, atOne);
                }
            }
            readDaoSession.clear();
        } catch (Exception e) {
            Log.d("PageOne", " Error Build Condition" +
                    " GreenDao to the DB. - "
                    + e);
            return null;
        }
        return newCondition;
    }


    public FilterDB createFilter(final FilterDB filter) {
        if (filter != null) {
            try {
                // INSERT OR REPLACE through the filter DAO. A failure returns null and posts no
                // event, unlike insertOrUpdateFilter.
                writeDaoSession.getFilterDBDao().insertOrReplace(filter);
                Log.w("PageOne", "Inserted filter: " + filter.getId() + " to the schema.");
                writeDaoSession.clear();
            } catch (Exception e) {
                Log.d("PageOne", "Error Inserted Filter: " + filter.getId() + " " +
                        "to " +
                        "the schema. - " + e);
                return null;
            }
        }
        return filter;
    }

    public FilterConditionDB createFilterCondition(final FilterConditionDB condition) {

        if (condition != null) {
            try {
                // Replaces a filter condition by key. The condition is returned on success and
                // null on failure, with no event either way.
                writeDaoSession.getFilterConditionDBDao().insertOrReplace(condition);
                Log.d("PageOne", "Inserted filter condition: " + condition
                        .getId() +
                        " to the schema.");
                writeDaoSession.clear();
            } catch (Exception e) {
                Log.d("PageOne",
                        "Error Inserted Filter: " + condition.getId() + " to " +
                                "the schema. - " + e);
                return null;
            }
        }
        return condition;
    }

    public GroupDB createGroup(final GroupDB group) {

        if (group != null) {
            try {
                // Replaces a group by key without posting an event. A failure returns null instead
                // of the group.
                writeDaoSession.getGroupDBDao().insertOrReplace(group);
                Log.d(TAG, "Inserted filter condition: " + group.getId() + " to the schema.");
                writeDaoSession.clear();
            } catch (Exception e) {
                Log.d("PageOne", "Error Inserted Filter: " + group.getId() + " " +
                        "to " +
                        "the schema. - " + e);
                return null;
            }
        }
        return group;
    }

    /**
     * Save List of smartDevices in batch mode.
     *
     * @param smartDeviceDBs is the list of SmartDevices
     */
    public void saveListSmartDevices(final ArrayList<SmartDeviceDB> smartDeviceDBs) {
        if (smartDeviceDBs != null) {
            try {
                // Each device is replaced by key one after another with no enclosing transaction.
                // A failure leaves the earlier devices saved, posts the failure event and skips
                // the rest.
                SmartDeviceDBDao smartDeviceDBDAO = writeDaoSession.getSmartDeviceDBDao();
                for (SmartDeviceDB smartdDevice : smartDeviceDBs) {
                    smartDeviceDBDAO.insertOrReplace(smartdDevice);
                }
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(smartDeviceDBs,
                        DBEventType.SAVE_LIST_SMARTDEVICE));
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error Inserted Smart Device to the " +
                        "DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(smartDeviceDBs,
                        DBEventType.SAVE_LIST_SMARTDEVICE, -1, 500));
            }
        } else {
            // A null list posts the failure event with a null payload.
            EventBus.getDefault().post(new P1DbEvent(smartDeviceDBs, DBEventType
                    .SAVE_LIST_SMARTDEVICE, -1, 500));
        }
    }

    /**
     * Insert or Updates Account by Service.
     *
     * @param account AccountDB with new configuration.
     */
    public long saveServiceConfiguration(final AccountDB account) {

        long rowid = -1;

        if (account != null) {
            try {
                // Matches by primary key. The service value takes no part in choosing which row is
                // replaced.
                rowid =
                        writeDaoSession.insertOrReplace(account);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(account, DBEventType
                        .UPDATE_SERVICE_CONFIGURATION, rowid));
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error save Service Configuration to " +
                        "the DB. - " + e);
                EventBus.getDefault().post(new P1DbEvent(account, DBEventType
                        .UPDATE_SERVICE_CONFIGURATION, -1, 500));
                return -1;
            }
        }
        return rowid;
    }

    public long insertOrUpdateGroup(final GroupDB group) {

        long rowid = -1;

        if (group != null) {
            try {
                // Replaces a group by key and posts INSERT_OR_UPDATE_GROUP. synGroup calls it only
                // for groups not stored yet.
                rowid =
                        writeDaoSession.insertOrReplace(group);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(group,
                        DBEventType.INSERT_OR_UPDATE_GROUP, rowid));
                return rowid;
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error insertOrUpdateGroup to the DB" +
                        ". " +
                        "- "
                        + e);
                EventBus.getDefault().post(new P1DbEvent(group, DBEventType.INSERT_OR_UPDATE_GROUP,
                        -1, 500));
                return -1;
            }
        }
        return rowid;
    }

    public long insertOrUpdateFilter(final FilterDB filter) {

        long rowid = -1;
        if (filter != null) {
            try {
                // Replaces a filter by key and posts INSERT_OR_UPDATE_FILTER. synFilter calls it
                // only for new aliases.
                rowid =
                        writeDaoSession.insertOrReplace(filter);
                writeDaoSession.clear();
                EventBus.getDefault().post(new P1DbEvent(filter,
                        DBEventType.INSERT_OR_UPDATE_FILTER, rowid));
                return rowid;
            } catch (Exception e) {
                Log.d("PageOne", TAG + " Error insertOrUpdateFilter to the " +
                        "DB. - "
                        + e);
                EventBus.getDefault().post(new P1DbEvent(filter,
                        DBEventType.INSERT_OR_UPDATE_FILTER, -1, 500));
                return -1;
            }
        }
        return rowid;
    }

    public void deleteGroup(final GroupDB group) {

        try {
            // History rows named after the group's description are reset before the group is
            // deleted. If that reset throws, the group is not deleted, and no event is posted
            // either way.
            updateDeleteContactHistory(group.getDescripcion());
            writeDaoSession.getGroupDBDao().delete(group);
            writeDaoSession.clear();
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Group to the schema. - " +
                    e);
        }
    }

    public void deleteFilter(final FilterDB filter) {

        try {
            // Resets the history rows named after the filter's alias, then deletes the filter by
            // key. A failure is only logged.
            updateDeleteContactHistory(filter.getAlias());
            writeDaoSession.getFilterDBDao().delete(filter);
            writeDaoSession.clear();
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Group to the schema. - " +
                    e);
        }
    }

    public List<HistoryDB> findAllHistories() {

        try {
            // Null, not an empty list, for an empty table or a failure, so callers must
            // null-check.
            List<HistoryDB> resultSet = readDaoSession.getHistoryDBDao().loadAll();
            if (resultSet.size() > 0) {
                readDaoSession.clear();
                return resultSet;
            } else {
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Find All Histories to the DB. - " +
                    e);
        }
        return null;
    }

    public List<ContactDB> findAllContacts() {

        try {
            // checkDisplayNames casts this result to ArrayList and treats null as no contacts.
            List<ContactDB> resultSet = readDaoSession.getContactDBDao().loadAll();
            if (resultSet.size() > 0) {
                readDaoSession.clear();
                return resultSet;
            } else {
                readDaoSession.clear();
            }
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Find all Contacts to the DB. - " +
                    e);
        }
        return null;
    }


    public void synContact(final ContactDB contact) {

        if (contact != null) {
            ContactDBDao dao = writeDaoSession.getContactDBDao();
            // Matches an existing contact by exact first and last name. One match is deleted
            // first, which also resets history names matching that contact's first name, and then
            // the new contact is stored. Zero or several matches just store it by primary key.
            // This method catches no exceptions from the count.
            WhereCondition whereClause = dao.queryBuilder().and
                    (ContactDBDao.Properties.First_name.eq(contact.getFirst_name()),
                            ContactDBDao.Properties.Last_name.eq(contact.getLast_name()));
            QueryBuilder<ContactDB> qb = dao.queryBuilder().where(whereClause);

            if (qb.count() == 1) {
                deleteContact(qb.unique());
                insertOrUpdateContact(contact);
            } else {
                insertOrUpdateContact(contact);
            }
            writeDaoSession.clear();
        }
    }

    public void synGroup(final GroupDB group) {

        if (group != null) {
            GroupDBDao dao = writeDaoSession.getGroupDBDao();
            // Stores the group only when no group has the same address and description; an
            // existing one is left unchanged.
            WhereCondition whereClause = dao.queryBuilder().and
                    (GroupDBDao.Properties.Address.eq(group.getAddress()),
                            GroupDBDao.Properties.Descripcion.eq(group.getDescripcion()));
            QueryBuilder<GroupDB> qb = dao.queryBuilder().where(whereClause);

            if (qb.count() == 0) {
                insertOrUpdateGroup(group);
            }
            writeDaoSession.clear();
        }
    }

    public void synFilter(final FilterDB filter) {

        if (filter != null) {
            FilterDBDao dao = writeDaoSession.getFilterDBDao();
            // Stores the filter only when no filter has the same alias, so a changed filter with a
            // known alias is not saved here.
            QueryBuilder<FilterDB> qb = dao.queryBuilder().where(FilterDBDao.Properties.Alias.eq
                    (filter.getAlias()));

            if (qb.count() == 0) {
                insertOrUpdateFilter(filter);
            }
            writeDaoSession.clear();
        }
    }

    /**
     * Clear All Filters to the DB.
     */
    public void deleteFilters() {
        try {
            // Empties the filter table without touching history names, unlike deleteFilter.
            writeDaoSession.getFilterDBDao().deleteAll();
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.DELETE_FILTERS));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Filters to the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.DELETE_FILTERS, -1, 500));
        }
    }

    public void deleteFiltersConditions() {
        try {
            // Empties the filter-condition table and posts DELETE_FILTERS_CONDITIONS. Stored
            // filters themselves stay.
            writeDaoSession.getFilterConditionDBDao().deleteAll();
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.DELETE_FILTERS_CONDITIONS));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Filters Conditions to " +
                    "the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType
                    .DELETE_FILTERS_CONDITIONS, -1, 500));
        }
    }

    /**
     * Clear All Groups to the DB.
     */
    public void deleteGroups() {
        try {
            // Removes every group without touching history names, unlike deleteGroup.
            writeDaoSession.getGroupDBDao().deleteAll();
            writeDaoSession.clear();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.DELETE_GROUPS));
        } catch (Exception e) {
            Log.d("PageOne", TAG + " Error Delete Groups to the DB. - " +
                    e);
            EventBus.getDefault().post(new P1DbEvent(null, DBEventType.DELETE_GROUPS, -1, 500));
        }
    }

    /**
     * Find last History row.
     */
    public HistoryDB findLastHistory() {
        HistoryDB resultSet = null;

        QueryBuilder<HistoryDB>
                qbHistoryDB =
                readDaoSession.getHistoryDBDao().queryBuilder().orderDesc(HistoryDBDao.Properties
                        .Id).limit(1);
        // Takes the row with the highest id, not the newest date. Null and a log line come back
        // when the table is empty.
        if (qbHistoryDB.list().size() == 1) {
            resultSet = qbHistoryDB.unique();
        } else {
            Log.d("PageOne", TAG +
                    " Error Find last History to the" +
                    " DB.");
        }

        readDaoSession.clear();
        return resultSet;
    }


    public LocationDB getExistingLocation(String displayName) {
        LocationDB resultLocation = null;

        QueryBuilder<LocationDB>
                qbLocationDB =
                readDaoSession.getLocationDBDao().queryBuilder().where(LocationDBDao.Properties
                        .Display_name.like(displayName));
        // Exactly one LIKE match is returned. None or several give null, and both cases are
        // logged.
        if (qbLocationDB.list().size() == 1) {
            resultLocation = qbLocationDB.unique();
        } else {
            Log.d("PageOne", TAG + displayName + ":  Existing Location" +
                    " " +
                    "to the" +
                    " DB.");
        }

        readDaoSession.clear();
        return resultLocation;
    }

    /**
     * Resolves unresolved History display names with the stored contacts.
     */
    public void checkDisplayNames() {

        QueryBuilder<HistoryDB>
                qbHistories =
                readDaoSession.getHistoryDBDao().queryBuilder().where(HistoryDBDao.Properties
                        .Display_name_resolved.eq(0));
        // Only rows with display_name_resolved 0 are checked. With no contacts the method returns
        // without clearing the session or posting an event.
        if (qbHistories.list().size() > 0) {
            ArrayList<ContactDB> tmContacts = (ArrayList<ContactDB>) findAllContacts();
            if (tmContacts == null) {
                return;
            }
            // Every contact is tested against every unresolved row. A contact whose
            // containDispositive returns a positive value renames the row to the contact's first
            // name and marks it resolved, and later contacts are then tested against the new name.
            for (HistoryDB currentHistory : qbHistories.list()) {
                for (ContactDB currentContact : tmContacts) {
                    int response = currentContact.containDispositive(currentHistory.getDisplay_name());

                    if (response > 0) {
                        // Locations are renamed first, while the row still holds the old name to
                        // search by.
                        checkLocation(currentHistory.getDisplay_name(), currentContact.getFirst_name());
                        currentHistory.setDisplay_name(currentContact.getFirst_name());
                        currentHistory.setDisplay_name_resolved(1);
                        insertOrUpdateHistory(currentHistory);
                    }

                }
            }
            // SYN_COMPLETE is posted whenever unresolved rows and contacts exist, whether or not
            // any row changed.
            EventBus.getDefault().post(new P1DbEvent(DBEventType.SYN_COMPLETE));
        } else {
            Log.d("PageOne", TAG +
                    " Nothing to Check DisplayNames to the DB.");

        }

        readDaoSession.clear();
    }


    /**
     * Renames the locations of a display name.
     */
    private void checkLocation(String oldDisplayName, String newDisplayName) {

        QueryBuilder<LocationDB>
                qbLocations =
                readDaoSession.getLocationDBDao().queryBuilder().where(LocationDBDao.Properties
                        .Display_name.like(oldDisplayName));
        // LIKE narrows the rows, then equalsIgnoreCase keeps only true case-insensitive matches,
        // since LIKE also treats % and _ as wildcards. Example: the name J_n selects Jan through
        // LIKE, but equalsIgnoreCase rejects it.
        if (qbLocations.list().size() > 0) {
            for (LocationDB currentLocation : qbLocations.list()) {
                if (currentLocation.getDisplay_name().equalsIgnoreCase(oldDisplayName)) {
                    currentLocation.setDisplay_name(newDisplayName);
                    insertOrUpdateLocation2(currentLocation);
                }

            }
        }
        readDaoSession.clear();
    }

    /**
     * Find the remote address of a location by display name.
     */
    public String getRemoteAdressByDisplayname(String displayName) {

        QueryBuilder<LocationDB>
                qbLocations =
                readDaoSession.getLocationDBDao().queryBuilder().where(LocationDBDao.Properties
                        .Display_name.like(displayName));
        // Returns the empty string, not null, when zero or several locations match.
        String resultAddress = "";
        if (qbLocations.list().size() == 1) {
            resultAddress = qbLocations.unique().getRemote_address();
        }

        readDaoSession.clear();
        return resultAddress;
    }


    /**
     * Marks the unread received messages of a display name as read and acked.
     */
    private ArrayList<HistoryDB> updateHistoryRead2(String displayName) {

        HistoryDBDao dao = readDaoSession.getHistoryDBDao();
        // Loads this display name's unread received rows, sets read and acked to 1 on each and
        // saves it through DbProviderClientSyn. The changed rows are returned, or null when there
        // were none.
        WhereCondition whereClause = dao.queryBuilder().and(HistoryDBDao
                                .Properties.Display_name.like(displayName),
                HistoryDBDao.Properties.Direction.eq(1), HistoryDBDao.Properties.Read.eq(0));
        QueryBuilder<HistoryDB> qb = dao.queryBuilder().where(whereClause);

        ArrayList<HistoryDB> resultSet = new ArrayList<HistoryDB>();
        if (qb.list().size() > 0) {
            for (HistoryDB currentHistory : qb.list()) {
                currentHistory.setRead(1);
                currentHistory.setAcked(1);
                resultSet.add(currentHistory);
                DbProviderClientSyn.getInstance().saveHistory(currentHistory);
            }
        } else {
            Log.d("PageOne", TAG +
                    " Nothing read to the DB.");

        }

        readDaoSession.clear();
        if (resultSet.size() > 0) {
            return resultSet;
        }
        return null;
    }

    /**
     * Resets the display name of the History rows of a deleted contact.
     */
    private void updateDeleteContactHistory(String oldDisplayName) {

        QueryBuilder<HistoryDB>
                qbHistories =
                readDaoSession.getHistoryDBDao().queryBuilder().where(HistoryDBDao.Properties
                        .Display_name.like(oldDisplayName));
        // Each history row LIKE the old name gets its remote address as display name and resolved
        // 0, and is saved through DbProviderClientSyn.
        if (qbHistories.list().size() > 0) {
            for (HistoryDB currentHistory : qbHistories.list()) {
                currentHistory.setDisplay_name_resolved(0);
                currentHistory.setDisplay_name(currentHistory.getRemote_address());
                DbProviderClientSyn.getInstance().saveHistory(currentHistory);
            }
        }
        readDaoSession.clear();
    }

    /**
     * Find Message and update it if the status is Sent.
     */
    public int updateOtherMessagesToRead() {

        QueryBuilder<HistoryDB>
                qbHistories =
                readDaoSession.getHistoryDBDao().queryBuilder().where(HistoryDBDao.Properties.Read
                        .eq(0));
        int smsChange = 0;

        // Among unread rows, only those with the delivered-ack status become read, acked and READ.
        // The return value counts every unread row found, not only the changed ones. Example: 5
        // unread rows, 2 of them delivered-ack, return 5.
        if (qbHistories.list().size() > 0) {
            for (HistoryDB currentHistory : qbHistories.list()) {

                if (currentHistory.getStatus() != null && currentHistory.getStatus() == GenericConstants.TypeID
                        .STATUS_DELIVERED_ACK
                        .getValue()) {
                    currentHistory.setRead(1);
                    currentHistory.setAcked(1);
                    currentHistory.setStatus(GenericConstants.TypeID.STATUS_READ.getValue());
                    currentHistory.setStatusdescription("READ");
                    DbProviderClientSyn.getInstance().saveHistory(currentHistory);
                }
            }
            smsChange = qbHistories.list().size();
        }

        readDaoSession.clear();
        return smsChange;
    }

    /**
     * Find last sent History row.
     */
    public HistoryDB findLastHistoryRecieved() {
        HistoryDB resultSet = null;

        QueryBuilder<HistoryDB>
                qbHistoryDB =
                readDaoSession.getHistoryDBDao().queryBuilder().where(HistoryDBDao.Properties
                        .Direction.eq(0)).orderDesc(HistoryDBDao.Properties.Id).limit(1);
        // Takes the direction 0 row with the highest id. Null and a log line come back when there
        // is none.
        if (qbHistoryDB.list().size() == 1) {
            resultSet = qbHistoryDB.unique();

        } else {
            Log.d("PageOne", TAG +
                    " Error Find last History Recieved to the DB.");

        }

        readDaoSession.clear();
        return resultSet;
    }

    /**
     * Marks acked History rows as read.
     */
    public void checkHistory() {
        QueryBuilder<HistoryDB>
                qbHistories =
                readDaoSession.getHistoryDBDao().queryBuilder().where(HistoryDBDao.Properties.Acked
                        .eq(1));

        // Every acked row, even one already read, is set to read with the READ status and saved
        // again through DbProviderClientSyn.
        if (qbHistories.list().size() > 0) {
            for (HistoryDB currentHistory : qbHistories.list()) {
                currentHistory.setRead(1);
                currentHistory.setStatus(GenericConstants.TypeID.STATUS_READ.getValue());
                currentHistory.setStatusdescription("READ");
                DbProviderClientSyn.getInstance().saveHistory(currentHistory);

            }
        }
        readDaoSession.clear();
    }

    public ContactDB getLastContact() {
        QueryBuilder<ContactDB>
                qbContactDB =
                readDaoSession.getContactDBDao().queryBuilder()
                        .orderDesc(ContactDBDao.Properties.Date_time_milli).limit
                                (1);

        ContactDB contact = null;
        // Picks the newest contact by date_time_milli. unique() runs the query twice, and null
        // comes back when there are no contacts.
        if (qbContactDB.unique() != null) {
            contact = qbContactDB.unique();
        }
        readDaoSession.clear();
        return contact;
    }

    public List<ContactDB> getContactsFromSearch(String userTypedText) {
        ContactDBDao dao = readDaoSession.getContactDBDao();
        // Wraps the typed text in % for a substring match on first or last name. LIKE ignores
        // ASCII case, and a % or _ typed by the user acts as a wildcard. Example: ann finds both
        // Joanne and Annabel.
        WhereCondition whereClause = dao.queryBuilder().or(ContactDBDao
                        .Properties.First_name.like("%" + userTypedText + "%"),
                ContactDBDao.Properties.Last_name.like("%" + userTypedText + "%"));
        QueryBuilder<ContactDB> qb = dao.queryBuilder().where(whereClause);

        List<ContactDB> contacts = null;
        // The matching contacts are loaded again and prepared by initContactListItems before the
        // session is cleared.
        if (qb.list() != null) {
            contacts = initContactListItems(qb.list());
        }
        readDaoSession.clear();
        return contacts;
    }

    public List<ContactDB> initContactListItems(List<ContactDB> list) {
        // Calls initListItem on each contact in place and returns the same list object.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).initListItem();
        }
        return list;
    }

}
