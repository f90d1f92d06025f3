package uk.co.pelvafen.p1db2.bo;

import java.util.List;

import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;

/**
 * Stateless contact facade: each method forwards directly to the DatabaseManager singleton and
 * returns what it returns.
 */
public class ContactBO {

    public List<ContactDB> findContactsByUser(String userName) {
        return DatabaseManager.getInstance().getContactsByUname(userName);
    }

    public List<ContactDB> loadAll(){
        return DatabaseManager.getInstance().loadAllContacts();
    }

    public ContactDB createContact(ContactDB contactDB) {
        return DatabaseManager.getInstance().insertContact(contactDB);
    }

    public long saveContact(ContactDB contactDB){
        return DatabaseManager.getInstance().insertOrUpdateContact(contactDB);
    }

    public void deleteContact(ContactDB contactDB){
        DatabaseManager.getInstance().deleteContact(contactDB);
    }

    // returns -1 if any contact failed to save, 1 otherwise
    public int saveContacts(List<ContactDB> contactsDBs) {
        int result = 1;

        // A failure does not stop the loop, so every contact is attempted. An empty list returns
        // 1.
        for(ContactDB contactDB : contactsDBs){
            if((int) saveContact(contactDB) < 0){
                result = -1;
            }

        }
        return  result;
    }

    public void deleteContacts() {
        DatabaseManager.getInstance().deleteContacts();
    }

    /**
     * Same write as saveContact, but the result is discarded.
     */
    public void save(ContactDB c) {
        DatabaseManager.getInstance().insertOrUpdateContact(c);
    }

    public void synContact(ContactDB c) {
        DatabaseManager.getInstance().synContact(c);
    }

    public Long findGroupId() {

        return DatabaseManager.getInstance().findContactGroupId();
    }

    public ContactDB getLastContact(){
        return   DatabaseManager.getInstance().getLastContact();
    }

    public List<ContactDB> getContactsFromSearch(String searchString){
      return DatabaseManager.getInstance().getContactsFromSearch(searchString);
    }
}
