/*
 * Gives each session its own copy of the nine Dao configurations from DaoMaster, each with an
 * identity scope of the requested type, and one Dao built on each copy. The constructor must clone
 * and scope every config before the Dao that uses it is built, then register each Dao under its
 * entity class. Callers reach a table through the matching getter, and the configs and Daos stay
 * fixed for the session's lifetime.
 */
package uk.co.pelvafen.p1db2.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * Holds one Dao per table. Every entity class is registered, so the inherited
 * insertOrReplace(entity) and friends work for all of them. clear() empties the identity scopes,
 * so the next load reads the rows from the database again.
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones; clear() works through these, not through the Daos.
     */
    private final DaoConfig accountDBDaoConfig;
    private final DaoConfig contactDBDaoConfig;
    private final DaoConfig locationDBDaoConfig;
    private final DaoConfig historyDBDaoConfig;
    private final DaoConfig smartDeviceDBDaoConfig;
    private final DaoConfig templateDBDaoConfig;
    private final DaoConfig groupDBDaoConfig;
    private final DaoConfig filterDBDaoConfig;
    private final DaoConfig filterConditionDBDaoConfig;

    /**
     * Final and built once, so repeated getter calls hand back the same instance.
     */
    private final AccountDBDao accountDBDao;
    private final ContactDBDao contactDBDao;
    private final LocationDBDao locationDBDao;
    private final HistoryDBDao historyDBDao;
    private final SmartDeviceDBDao smartDeviceDBDao;
    private final TemplateDBDao templateDBDao;
    private final GroupDBDao groupDBDao;
    private final FilterDBDao filterDBDao;
    private final FilterConditionDBDao filterConditionDBDao;

    /**
     * daoConfigMap is DaoMaster's map; it is only read here, and each entry is cloned rather than
     * changed.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the master's config, shared by every later session, free of this session's
        // identity scope; a Dao class DaoMaster did not register gives null here, and clone then
        // throws NullPointerException.
        accountDBDaoConfig = daoConfigMap.get(AccountDBDao.class).clone();
        // With IdentityScopeType.Session, loads of the same key return the cached object; with
        // None, each load builds a new one.
        accountDBDaoConfig.initIdentityScope(type);

        contactDBDaoConfig = daoConfigMap.get(ContactDBDao.class).clone();
        contactDBDaoConfig.initIdentityScope(type);

        locationDBDaoConfig = daoConfigMap.get(LocationDBDao.class).clone();
        locationDBDaoConfig.initIdentityScope(type);

        historyDBDaoConfig = daoConfigMap.get(HistoryDBDao.class).clone();
        historyDBDaoConfig.initIdentityScope(type);

        smartDeviceDBDaoConfig = daoConfigMap.get(SmartDeviceDBDao.class).clone();
        smartDeviceDBDaoConfig.initIdentityScope(type);

        templateDBDaoConfig = daoConfigMap.get(TemplateDBDao.class).clone();
        templateDBDaoConfig.initIdentityScope(type);

        groupDBDaoConfig = daoConfigMap.get(GroupDBDao.class).clone();
        groupDBDaoConfig.initIdentityScope(type);

        filterDBDaoConfig = daoConfigMap.get(FilterDBDao.class).clone();
        filterDBDaoConfig.initIdentityScope(type);

        filterConditionDBDaoConfig = daoConfigMap.get(FilterConditionDBDao.class).clone();
        filterConditionDBDaoConfig.initIdentityScope(type);

        // Each Dao gets its own scoped config and this session through the two-argument
        // constructor, so the configs above must be ready first.
        accountDBDao = new AccountDBDao(accountDBDaoConfig, this);
        contactDBDao = new ContactDBDao(contactDBDaoConfig, this);
        locationDBDao = new LocationDBDao(locationDBDaoConfig, this);
        historyDBDao = new HistoryDBDao(historyDBDaoConfig, this);
        smartDeviceDBDao = new SmartDeviceDBDao(smartDeviceDBDaoConfig, this);
        templateDBDao = new TemplateDBDao(templateDBDaoConfig, this);
        groupDBDao = new GroupDBDao(groupDBDaoConfig, this);
        filterDBDao = new FilterDBDao(filterDBDaoConfig, this);
        filterConditionDBDao = new FilterConditionDBDao(filterConditionDBDaoConfig, this);

        // Maps each entity class to its Dao so the inherited entity-based calls find the right
        // table; an entity class left out here could not be handled by them.
        registerDao(AccountDB.class, accountDBDao);
        registerDao(ContactDB.class, contactDBDao);
        registerDao(LocationDB.class, locationDBDao);
        registerDao(HistoryDB.class, historyDBDao);
        registerDao(SmartDeviceDB.class, smartDeviceDBDao);
        registerDao(TemplateDB.class, templateDBDao);
        registerDao(GroupDB.class, groupDBDao);
        registerDao(FilterDB.class, filterDBDao);
        registerDao(FilterConditionDB.class, filterConditionDBDao);
    }
    
    /**
     * Only cached objects are dropped; rows and Daos stay, and entities already handed out keep
     * their current field values.
     */
    public void clear() {
        accountDBDaoConfig.clearIdentityScope();
        contactDBDaoConfig.clearIdentityScope();
        locationDBDaoConfig.clearIdentityScope();
        historyDBDaoConfig.clearIdentityScope();
        smartDeviceDBDaoConfig.clearIdentityScope();
        templateDBDaoConfig.clearIdentityScope();
        groupDBDaoConfig.clearIdentityScope();
        filterDBDaoConfig.clearIdentityScope();
        filterConditionDBDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the session's single Dao for that table; Daos from two sessions do not
     * share cached entities.
     */
    public AccountDBDao getAccountDBDao() {
        return accountDBDao;
    }

    public ContactDBDao getContactDBDao() {
        return contactDBDao;
    }

    public LocationDBDao getLocationDBDao() {
        return locationDBDao;
    }

    public HistoryDBDao getHistoryDBDao() {
        return historyDBDao;
    }

    public SmartDeviceDBDao getSmartDeviceDBDao() {
        return smartDeviceDBDao;
    }

    public TemplateDBDao getTemplateDBDao() {
        return templateDBDao;
    }

    public GroupDBDao getGroupDBDao() {
        return groupDBDao;
    }

    public FilterDBDao getFilterDBDao() {
        return filterDBDao;
    }

    public FilterConditionDBDao getFilterConditionDBDao() {
        return filterConditionDBDao;
    }

}
