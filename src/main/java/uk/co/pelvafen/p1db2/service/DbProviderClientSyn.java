/*
 * Gives the app one place to reach the local database, as a lazily created singleton that holds no
 * other state. Most methods fetch the shared DatabaseBO instance on every call, pick the business
 * object for one entity (account, contact, template, location, history, smart device, group,
 * filter or filter condition) and pass their arguments straight through. A few methods add their
 * own logic. They reshape history rows for delivery and read receipts, post a read event on the
 * default EventBus, substitute a value for a null argument, or turn a missing account into a
 * sentinel time. Any transaction or threading rules beyond the synchronized accessor belong to the
 * business objects called here.
 */
package uk.co.pelvafen.p1db2.service;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.entity.history.HistorySummaryBean;
import uk.co.pelvafen.p1db2.bo.DatabaseBO;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterConditionDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.dao.TemplateDB;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.p1db2.util.TXPart;
import uk.co.pelvafen.util.GenericConstants;

public class DbProviderClientSyn {


    /**
     * The single shared instance; it stays null until the first getInstance call creates it.
     */
    private static DbProviderClientSyn dbProviderClientSyn;

    /**
     * Private so callers must go through getInstance and share one instance.
     */
    private DbProviderClientSyn() {

    }

    /**
     * Synchronized so two threads making the first call together cannot build two instances; every
     * later call still takes the class lock.
     */
    public static synchronized DbProviderClientSyn getInstance() {
        if (dbProviderClientSyn == null) {
            dbProviderClientSyn = new DbProviderClientSyn();
        }
        return dbProviderClientSyn;
    }


    /**
     * Returns whatever the account business object hands back from its create call, so callers
     * should use the returned entity rather than the one passed in.
     */
    public AccountDB createAccount(AccountDB accountDB) {
        return DatabaseBO.getInstance().getAccountBO().createAccount(accountDB);
    }

    /**
     * The long comes from the account business object's save unchanged; this method neither checks
     * nor converts it.
     */
    public long saveAccount(AccountDB accountDB) {
        return DatabaseBO.getInstance().getAccountBO().save(accountDB);
    }

    public AccountDB findAccountByUsername(String username) {
        return DatabaseBO.getInstance().getAccountBO().findAccountByUsername(username);
    }

    public void deleteAccount(AccountDB accountDB) {
        DatabaseBO.getInstance().getAccountBO().deleteAccount(accountDB);
    }

    public void deleteAccounts() {
        DatabaseBO.getInstance().getAccountBO().deleteAccounts();
    }

    public ContactDB createContact(ContactDB contactDB) {
        return DatabaseBO.getInstance().getContactBO().createContact(contactDB);
    }

    public void saveContact( ContactDB contactDB){
        DatabaseBO.getInstance().getContactBO().save(contactDB);
    }

    public void deleteContact(ContactDB contactDB) {
        DatabaseBO.getInstance().getContactBO().deleteContact(contactDB);
    }

    public void deleteContacts() {
        DatabaseBO.getInstance().getContactBO().deleteContacts();
    }

    public TemplateDB createTemplate( TemplateDB templateDB){
        return DatabaseBO.getInstance().getTemplatoBO().createTemplate(templateDB);
    }

    public void saveTemplate( TemplateDB templateDB){
        DatabaseBO.getInstance().getTemplatoBO().save(templateDB);
    }

    public void deleteTemplate(TemplateDB templateDB) {
        DatabaseBO.getInstance().getTemplatoBO().deleteTemplate(templateDB);
    }

    public void deleteTemplates() {
        DatabaseBO.getInstance().getTemplatoBO().deleteTemplates();
    }

    public LocationDB createLocation( LocationDB locationDB){
        return DatabaseBO.getInstance().getLocationBO().createLocation(locationDB);
    }

    public void saveLocation( LocationDB locationDB){
        DatabaseBO.getInstance().getLocationBO().save(locationDB);
    }

    public void deleteLocation(LocationDB locationDB) {
        DatabaseBO.getInstance().getLocationBO().deleteLocation(locationDB);
    }

    public void deleteLocations() {
        DatabaseBO.getInstance().getLocationBO().deleteLocations();
    }

    public HistoryDB createHistory( HistoryDB historyDB){
        return DatabaseBO.getInstance().getHistoryBO().createHistory(historyDB);
    }

    public void saveHistory( HistoryDB historyDB){
        DatabaseBO.getInstance().getHistoryBO().save(historyDB);
    }

    /**
     * The message limit lives in the history business object, so the getter and setter below share
     * that one value with it.
     */
    public int getMessageLimit(){
        return DatabaseBO.getInstance().getHistoryBO().getMESSAGE_LIMIT();
    }

    public void setMessageLimit(int MESSAGE_LIMIT ){
        DatabaseBO.getInstance().getHistoryBO().setMESSAGE_LIMIT(MESSAGE_LIMIT);
    }

    public void deleteHistory(HistoryDB historyDB) {
        DatabaseBO.getInstance().getHistoryBO().deleteHistory(historyDB);
    }

    public void deleteHistories() {
        DatabaseBO.getInstance().getHistoryBO().deleteHistories();
    }

    public SmartDeviceDB createSmartDevice( SmartDeviceDB smartDeviceDB){
        return DatabaseBO.getInstance().getSmartDeviceBO().createSmartDevice(smartDeviceDB);
    }

    public void saveSmartDevice( SmartDeviceDB smartDeviceDB){
        DatabaseBO.getInstance().getSmartDeviceBO().save(smartDeviceDB);
    }

    public void deleteSmartDevice(SmartDeviceDB smartDeviceDB) {
        DatabaseBO.getInstance().getSmartDeviceBO().deleteSmartDevice(smartDeviceDB);
    }

    public void deleteSmartDevices() {
        DatabaseBO.getInstance().getSmartDeviceBO().deleteSmartDevices();
    }

    public List<SmartDeviceDB> findAllSmartDevices() {
        return DatabaseBO.getInstance().getSmartDeviceBO().findAll();
    }

    public List<SmartDeviceDB> findMembersByStatus(String status) {
        return DatabaseBO.getInstance().getSmartDeviceBO().findMembersByStatus(status);
    }

    /**
     * Forwards to findAccountFromService; only the name differs at this layer.
     */
    public AccountDB findAccountByService(String activeService) {
        return DatabaseBO.getInstance().getAccountBO().findAccountFromService(activeService);
    }

    /**
     * The returned transaction number is computed by the history business object from the given
     * remote id; nothing here adjusts it.
     */
    public int findLatestTxID(String unique_remote_id) {
        return DatabaseBO.getInstance().getHistoryBO().findLatestTxID(unique_remote_id);
    }

    public void savePassword(String username,String service, String password) {
        DatabaseBO.getInstance().getAccountBO().savePassword(username,service, password);
    }

    public List<ContactDB> loadAllContacts() {
        return DatabaseBO.getInstance().getContactBO().loadAll();
    }

    public List<GroupDB> loadAllGroups() {
        return DatabaseBO.getInstance().getGroupBO().loadAll();
    }

    public List<FilterDB> loadAllFilters() {
        return DatabaseBO.getInstance().getFilterBO().loadAll();
    }

    /**
     * Returns the int the history business object reports from deleteOldRows for that display
     * name, unchanged.
     */
    public int removeOldRowsHistory(String displayName) {
        return DatabaseBO.getInstance().getHistoryBO().deleteOldRows(displayName);
    }

    /**
     * Marks every history row matching site_dir and serverTxId as delivered-acknowledged. Each row
     * gets acked set to 1 and unique_remote_id set to remoteAddress parsed as a decimal int, then
     * is saved one by one. For example, "42" becomes 42. A null result list changes nothing. A
     * remoteAddress that is not a decimal integer throws NumberFormatException partway through the
     * loop, and rows saved before that stay saved.
     */
    public void upDateStatusDeliveredHistory(String site_dir, int serverTxId, String remoteAddress) {

        ArrayList<HistoryDB> historyDBList = (ArrayList<HistoryDB>) findHistoriesby_Dir_Tx_Par(site_dir, serverTxId);

        if (historyDBList != null) {
            for (HistoryDB historyDB : historyDBList) {
                historyDB.setStatus(GenericConstants.TypeID.STATUS_DELIVERED_ACK.getValue());
                historyDB.setAcked(1);
                historyDB.setUnique_remote_id(Integer.parseInt(remoteAddress));
                saveHistory(historyDB);
            }
        }
    }

    /**
     * Private lookup used only by upDateStatusDeliveredHistory; it passes the directory and
     * transaction number through to the history business object.
     */
    private List<HistoryDB> findHistoriesby_Dir_Tx_Par(String dir, int tx) {
        return DatabaseBO.getInstance().getHistoryBO().findBy_Dir_Tx_Par(dir, tx);
    }

    /**
     * Applies a read receipt. Rows found by the remote id are each set to the read status with
     * read = 1 and saved. The history business object then updates other messages to read, and a
     * STATUS_READ event is posted so listeners refresh after the saves are done. An empty but
     * non-null list still takes this branch, so the bulk update and the event happen even though
     * no row matched.
     */
    public void updateSentStatusRead(String unique_remote_id) {
        ArrayList<HistoryDB> historyDBList = (ArrayList<HistoryDB>) findHistoriesby_URID(unique_remote_id);
        Integer read = 1;
        if (historyDBList != null) {
            for (HistoryDB historyDB : historyDBList) {
                historyDB.setStatus(GenericConstants.TypeID.STATUS_READ.getValue());
                historyDB.setRead(read);
                saveHistory(historyDB);
            }
            updateOtherMessagesToRead();
            EventBus.getDefault().post(new P1DbEvent(DBEventType.STATUS_READ));
        }else{
            HistoryDB historyDB = findLastMessageSent();
            if (historyDB != null){
                historyDB.setStatus(GenericConstants.TypeID.STATUS_READ.getValue());
                historyDB.setRead(read);
                saveHistory(historyDB);
                updateOtherMessagesToRead();
                EventBus.getDefault().post(new P1DbEvent(DBEventType.STATUS_READ));
            }



        }

    }

    /**
     * Despite its name, it returns whatever findLastHistoryReicived in the history business object
     * returns, and only updateSentStatusRead uses it.
     */
    private HistoryDB findLastMessageSent() {
        return DatabaseBO.getInstance().getHistoryBO().findLastHistoryReicived();
    }

    /**
     * Bulk update kept in the history business object; it runs after the per-row saves in both
     * branches of updateSentStatusRead.
     */
    private void updateOtherMessagesToRead() {
        DatabaseBO.getInstance().getHistoryBO().updateOtherMessagesToRead();
    }

    private List<HistoryDB> findHistoriesby_URID(String unique_remote_id) {
        return DatabaseBO.getInstance().getHistoryBO().findByURID(unique_remote_id);
    }

    public HistoryDB findHistoryByRowID(int historyRowID) {
        return DatabaseBO.getInstance().getHistoryBO().findByRowID(historyRowID);
    }

    /**
     * Forwards the remote address and returns the long transaction id the history business object
     * gives for it.
     */
    public long getTxIDHistory( String remoteAddress) {
        return DatabaseBO.getInstance().getHistoryBO().getTxID(remoteAddress);
    }

    public  List<LocationDB> findAllLocation(){
        return DatabaseBO.getInstance().getLocationBO().findAll();
    }

    /**
     * Convenience overload that passes 0 as the type id.
     */
    public ArrayList<ContactDB> findSplittedAllSmartDevices() {
        return findSplittedAllSmartDevices(0);
    }

    public ArrayList<ContactDB> findSplittedAllSmartDevices(int stickyPerTickerTypeID) {
        return null;
    }

    /**
     * Returns -1 when no account matches both username and service name, and otherwise the
     * account's login_completed_at. For example, an unknown user gives -1L, while an account
     * holding 1000 gives 1000. Callers must treat -1 as "no account", not as a time.
     */
    public long getRemoteLoginTimeMilli(String username,String serviceName) {
        AccountDB account = findAccountByUsernameAndService(username,serviceName);
        if (account==null){
            return -1L;
        }
        return account.getLogin_completed_at();
    }

    private AccountDB findAccountByUsernameAndService(String username, String serviceName) {
        return DatabaseBO.getInstance().getAccountBO().findByUsernameAndService(username,serviceName);
    }

    /**
     * The login time comes first and is written straight to the matching account by the account
     * business object.
     */
    public void setRemoteLoginTimeMilli(long login_millisecond, String username,String serviceName) {
        DatabaseBO.getInstance().getAccountBO().updateAccountLoginTimeMillis(login_millisecond,username,serviceName);
    }

    public List<HistorySummaryBean> findHistorySummary() {
        return DatabaseBO.getInstance().getHistoryBO().findSummary();
    }

    public List<HistorySummaryBean> findHistoryConversationSummary() {
        return DatabaseBO.getInstance().getHistoryBO().findConversationSummary();
    }

    public List<TemplateDB> findAllTemplates() {
        return DatabaseBO.getInstance().getTemplatoBO().findAll();
    }

    /**
     * When no sanitised form is supplied, the raw address is passed for both arguments, so the
     * query always gets a second value. For example, ("123", null) becomes
     * findByRemoteAddress("123", "123").
     */
    public List<HistoryDB> findHistoryByRemoteAddress(String address, String remoteAddressSanitised) {
        if(remoteAddressSanitised==null){
            return DatabaseBO.getInstance().getHistoryBO().findByRemoteAddress(address, address);
        }else{
            return DatabaseBO.getInstance().getHistoryBO().findByRemoteAddress(address, remoteAddressSanitised);
        }

    }

    public List<HistoryDB> findHistoryByDisplayNameAndRowID(String displayName,int rowID) {
        // Multiplying by the long literal widens the int before boxing, so row id 7 becomes Long 7
        // as the business object's parameter type needs.
        Long longRowAsLong = rowID*1l;
        return DatabaseBO.getInstance().getHistoryBO().findByDisplaynameAndRowID(displayName,longRowAsLong);
    }

    public List<HistoryDB> findHistoryByDisplayNameAndTxID(String displayName,int txID) {
        return DatabaseBO.getInstance().getHistoryBO().findByDisplaynameAndTxID(displayName,txID);
    }

    /**
     * Returns the TXPart the history business object builds for this direction and starting
     * transaction id; initialTXID is boxed and may be passed as null.
     */
    public TXPart findHistoryCurrentTXPart(String dir ,Integer initialTXID) {
        return DatabaseBO.getInstance().getHistoryBO().findCurrentTXPart(dir,initialTXID);
    }

    /**
     * Removes one history row by id. The related method below removes every row for a display
     * name.
     */
    public void deleteHistoryRow(int rowID) {
        DatabaseBO.getInstance().getHistoryBO().deleteRow(rowID);
    }

    public void deleteHistoryRowsByDisplayname(String displayname) {
        DatabaseBO.getInstance().getHistoryBO().deleteRowsByDisplayname(displayname);
    }

    public int findUnReadMessageCount() {
        return DatabaseBO.getInstance().getHistoryBO().findUnReadMessageCount();
    }

    public boolean isLoneWorkerActive(String username, int isLoneworkerActive) {
        return DatabaseBO.getInstance().getAccountBO().isLoneWorkerActive(username,isLoneworkerActive);
    }

    public long findLastMessageSyncAt(String username) {
        return DatabaseBO.getInstance().getAccountBO().findLastMessageSyncAt(username);
    }

    public FilterDB createFilter(FilterDB filterDB) {
       return DatabaseBO.getInstance().getFilterBO().create(filterDB);
    }

    public FilterConditionDB createFilterCondition(FilterConditionDB filterCondition) {
        return DatabaseBO.getInstance().getFilterConditionBO().create(filterCondition);
    }

    public GroupDB createGroup(GroupDB groupDB) {
        return DatabaseBO.getInstance().getGroupBO().create(groupDB);
    }

    /**
     * Passes the whole list to the smart device business object in one call instead of saving each
     * element here.
     */
    public void saveListSmartDevice(ArrayList<SmartDeviceDB> stickies) {
        DatabaseBO.getInstance().getSmartDeviceBO().saveList(stickies);
    }

    /**
     * Returns the long from the account business object's saveServiceConfiguration unchanged.
     */
    public long saveServiceConfiguration(AccountDB accountDB) {
        return DatabaseBO.getInstance().getAccountBO().saveServiceConfiguration(accountDB);
    }

    public void updateLocationByDisplayName(LocationDB locationDB) {
        DatabaseBO.getInstance().getLocationBO().updateLocationByDisplayName(locationDB);
    }

    public void saveGroup(GroupDB groupDB) {
        DatabaseBO.getInstance().getGroupBO().save(groupDB);
    }

    public void saveFilter(FilterDB filterDB) {
        DatabaseBO.getInstance().getFilterBO().save(filterDB);
    }

    public void deleteGroup(GroupDB groupDB) {
        DatabaseBO.getInstance().getGroupBO().delete(groupDB);
    }

    public void deleteFilter(FilterDB filterDB) {
        DatabaseBO.getInstance().getFilterBO().delete(filterDB);
    }

    public List<HistoryDB> findAllHistories() {
        return DatabaseBO.getInstance().getHistoryBO().findAll();
    }

    /**
     * The three syn methods forward one entity each to the matching business object's sync
     * routine; no merging happens here.
     */
    public void synContact(ContactDB contactDB) {
        DatabaseBO.getInstance().getContactBO().synContact(contactDB);
    }

    public void synGroup(GroupDB groupDB) {
        DatabaseBO.getInstance().getGroupBO().synGroup(groupDB);
    }

    public void synFilter(FilterDB filterDB) {
        DatabaseBO.getInstance().getFilterBO().synFilter(filterDB);
    }

    /**
     * Returns the long result of the history business object's acknowledgement update for that row
     * id.
     */
    public long updateAckHistory(long rowId) {
        return DatabaseBO.getInstance().getHistoryBO().updateAckHistory(rowId);
    }

    /**
     * Unlike upDateStatusDeliveredHistory, this passes remote_id through as a String and leaves
     * the whole delivered update to the history business object, with no parsing or per-row saves
     * here.
     */
    public void updateStatusDelivered(String dir,int tx,String remote_id) {
        DatabaseBO.getInstance().getHistoryBO().updateStatusDelivered(dir,tx,remote_id);
    }

    public HistoryDB findLastHistory() {
        return DatabaseBO.getInstance().getHistoryBO().findLastHistory();
    }

    public LocationDB getExistingLocation(String displayName) {
        return DatabaseBO.getInstance().getLocationBO().getExistingLocation(displayName);
    }

    /**
     * Looks the remote address up through the location business object, not the history one.
     */
    public String getRemoteAdressByDisplayname(String displayName) {
        return DatabaseBO.getInstance().getLocationBO().getRemoteAdressByDisplayname(displayName);
    }

    public void checkHistory() {
        DatabaseBO.getInstance().getHistoryBO().checkHistory();
    }

    public Long findContactGroupId() {
        return DatabaseBO.getInstance().getContactBO().findGroupId();
    }

    public ContactDB getLastContact() {
        return DatabaseBO.getInstance().getContactBO().getLastContact();
    }

    /**
     * The search text is passed unchanged to the contact business object, which does all the
     * matching.
     */
    public List<ContactDB> getContactsFromSearch(String search) {
        return DatabaseBO.getInstance().getContactBO().getContactsFromSearch(search);
    }

    /**
     * Boolean check kept in the history business object; findUnReadMessageCount is the counting
     * form of the same question.
     */
    public boolean anyUnRead() {
        return DatabaseBO.getInstance().getHistoryBO().anyUnread();
    }
}
