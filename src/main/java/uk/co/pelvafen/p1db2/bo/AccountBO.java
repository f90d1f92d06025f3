/*
 * Business layer for accounts that keeps one current AccountDB cached in _account, in front of the
 * DatabaseManager singleton. Most getters and setters only read or change the cached object in
 * memory. Database writes happen only through createAccount, save, savePassword, the delete
 * methods and the calls that are passed through. Lookups by username or service return the cached
 * account when it matches; otherwise they load from the database and often replace the cache with
 * the result, which may be null.
 */
package uk.co.pelvafen.p1db2.bo;

import android.database.Cursor;

import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;

public class AccountBO {
    /**
     * The current account, or null until it is set, loaded, or created on demand by getAccount.
     */
    private AccountDB _account = null;

    /**
     * Never returns null. After deleteAccount clears the cache, the next call creates a fresh,
     * empty account.
     */
    public AccountDB getAccount() {
        if(_account == null) {
            _account = new AccountDB();
        }
        return _account;
    }

    public void setAccount(AccountDB account) {
        this._account = account;
    }

    public void updateAccountServices(String username) {
    }

    /**
     * The passed object is cached before the insert, and the method returns whatever insertAccount
     * returns.
     */
    public AccountDB createAccount(AccountDB account) {
        setAccount(account);
           return DatabaseManager.getInstance().insertAccount(account);
    }

    /**
     * Changes only the cached account; nothing is written until a later save or database call.
     */
    public boolean updateAccount(String username, String password, String service){
        AccountDB accountDB = getAccount();
        accountDB.setUname(username);
        accountDB.setPwd(password);
        accountDB.setService(service);
        return  true;
    }

    public void deleteAccount() {
        DatabaseManager.getInstance().deleteAccount(getAccount());
        this._account = null;
    }

    /**
     * If the argument equals the cached account (getAccount creates one if needed), it is deleted
     * and the cache is cleared. Otherwise only the database row is removed.
     */
    public void deleteAccount(AccountDB accountDbIn) {
        if (getAccount().equals(accountDbIn)) deleteAccount();
        else
            DatabaseManager.getInstance().deleteAccount(accountDbIn);
    }

    public boolean removeAccountPassword(String userName) {

        AccountDB accountDB = getAccount();
        accountDB.setPwd(null);

        return true;
    }

    /**
     * Checks the cached _account, which is null when nothing has been cached.
     */
    public boolean isAccountInDB(String username) {

        return DatabaseManager.getInstance().isAccountInDB(_account);
    }

    /**
     * Returns the cached account when its username matches. Otherwise it loads from the database
     * without changing the cache.
     */
    public AccountDB getAccountFromUser(String user) {

        if (getAccount().getUname() != null && getAccount().getUname().equals(user)) {
            return getAccount();
        }
        return DatabaseManager.getInstance().getAccountByUsername(user);
    }

    /**
     * Keys are compared in lower case, so "Contact_Synched_At" reads contact_synched_at. An
     * unknown key returns -1.
     */
    public long getLastSynchedAtTimeMilli(String param1, String userName) {
        if(param1.toLowerCase().equals("template_synched_at")) {
            return getAccount().getTemplate_synched_at();
        } else
        if(param1.toLowerCase().equals("contact_synched_at")) {
            return getAccount().getContact_synched_at();
        } else
        if(param1.toLowerCase().equals("message_synched_at")) {
            return getAccount().getMessage_synched_at();
        } else
        if(param1.toLowerCase().equals("message_last_sync_row_id")) {
            return getAccount().getMessage_last_sync_row_id();
        }
        return  -1;
    }

    /**
     * Uses the same keys as getLastSynchedAtTimeMilli. An unknown key changes nothing, and the
     * value stays in memory until the account is saved.
     */
    public void setLastSynchedAtTimeMilli(String param1, long value,
            String username, String service) {

        AccountDB accountDb = getAccount();
        if(param1.toLowerCase().equals("template_synched_at")) {
            accountDb.setTemplate_synched_at(value);
        } else
        if(param1.toLowerCase().equals("contact_synched_at")) {
            accountDb.setContact_synched_at(value);
        } else
        if(param1.toLowerCase().equals("message_synched_at")) {
            accountDb.setMessage_synched_at(value);
        } else
        if(param1.toLowerCase().equals("message_last_sync_row_id")) {
            accountDb.setMessage_last_sync_row_id(value);
        }

    }

    public long getLWScheduledTimeMilli(String userName, String service) {

        return getAccount().getLwScheduledTime();
    }

    public void setLWScheduledTimeMilli(long value, String userName,
            String service) {

        getAccount().setLwScheduledTime(value);
    }

    public long getRemoteLoginTimeMilli(String userName, String service) {

        return getAccount().getLogin_completed_at();
    }

    public void setRemoteLoginTimeMilli(long value, String userName,
								 String service) {

        getAccount().setLogin_completed_at(value);
    }

    public boolean setPassword(String userName, String service, String password) {

        getAccount().setPwd(password);
        return true;
    }

    /**
     * Returns the cached account if its service matches. Otherwise it loads by service and caches
     * the result, even when that result is null. Both branches end in the same database lookup.
     */
    public AccountDB findAccountFromService(String service) {

        if(_account != null ) {
            if (getAccount().getService() != null && getAccount().getService().equals(service)) {
                return getAccount();
            }
            _account = DatabaseManager.getInstance().findAccountByService(service);
            return _account;
        }else{
            _account = DatabaseManager.getInstance().findAccountByService(service);
            return _account;
        }
    }

    @SuppressWarnings("unused")
    private boolean cursorToBoolean(Cursor cursor , int columnIndex) {
        if (columnIndex == -1) return false;

        if (cursor.getInt(columnIndex) == 1) {
            return true;
        }
        return false;
    }

    public void deleteAccounts() {

        DatabaseManager.getInstance().deleteAccounts();
    }

    public long getLastSynchedMessageRowID() {
        return getAccount().getMessage_last_sync_row_id();
    }

    public void setLastSynchedMessageRowID(long lastSynchedMessageRowID) {
        getAccount().setMessage_last_sync_row_id(lastSynchedMessageRowID);
    }

    /**
     * Writes first and then caches the argument, returning the result from insertOrUpdateAccount.
     */
    public long save(AccountDB accountDB){
        long result  = DatabaseManager.getInstance().insertOrUpdateAccount(accountDB);
        setAccount(accountDB);
        return  result;
    }

    /**
     * Persists the cached account, creating an empty one if none is cached.
     */
    private long save(){
        return DatabaseManager.getInstance().insertOrUpdateAccount(getAccount());
    }

    /**
     * When the cached username matches, this returns a freshly loaded copy and leaves the cache
     * unchanged, so the result is a different object from getAccount(). In every other case, the
     * loaded account (possibly null) replaces the cache.
     */
    public AccountDB findAccountByUsername(String username){
        if (_account == null) {
            _account = DatabaseManager.getInstance().getAccountByUsername(username);
            return _account;

        }else {
            if(getAccount().getUname() != null && getAccount().getUname().equals(username)){
                return DatabaseManager.getInstance().getAccountByUsername(username);
            }else{
                _account = DatabaseManager.getInstance().getAccountByUsername(username);
                return _account;
            }
        }
    }

    public void savePassword( String username , String service , String password){

  //update password
        if ( _account != null ) {

            if (getAccount().getUname() != null && getAccount().getService() != null) {

                // Only an exact match on both username and service updates the cached account in
                // place and persists it. Every other path lets DatabaseManager.savePassword do the
                // work and caches what it returns.
                if (getAccount().getUname().equals(username) && getAccount().getService().equals(service)) {
                    getAccount().setPwd(password);
                    save();
                } else {
                    _account = DatabaseManager.getInstance().savePassword(username, service, password);
                }
            } else {
                _account = DatabaseManager.getInstance().savePassword(username, service, password);
            }
        } else {
            _account = DatabaseManager.getInstance().savePassword(username, service, password);
        }
    }

    public AccountDB findByUsernameAndService(String userName, String service){

        return DatabaseManager.getInstance().findAccountByUsernameAndService(userName, service);
    }

    /**
     * The database is updated first. The cache mirrors the value only when its username equals
     * userName.
     */
    public void updateAccountLoginTimeMillis( long value , String userName , String service) {

        DatabaseManager.getInstance().updateLoginTimeMillis(value,userName,service);
        if (_account != null && userName.equals(_account.getUname())) _account.setLogin_completed_at(value);
    }

    public boolean isLoneWorkerActive(String userName , int messageRowId){
        return  DatabaseManager.getInstance().isLoneWorkerActive(userName,messageRowId);
    }

    /**
     * Returns -1 when nothing is cached. Example: a cached account "u" with no message sync time
     * is reloaded for "u" and replaces the cache. If the reloaded account also has no time, the
     * result is -1.
     */
    public long findLastMessageSyncAt(String username) {
        long result = -1;
        if(_account != null){
            if ( getAccount().getMessage_synched_at() != null) {
                result = _account.getMessage_synched_at();
            }else{
                AccountDB accountDB = findAccountByUsername(username);
                setAccount(accountDB);
                if (accountDB != null && accountDB.getMessage_synched_at() != null) {
                    result = accountDB.getMessage_synched_at();
                }
            }

        }
        return result;
    }

    public long saveServiceConfiguration(AccountDB accountDB){

        return DatabaseManager.getInstance().saveServiceConfiguration(accountDB);
    }
}
