/*
 * Converts between the gson ContactList form and an entity that holds list metadata plus a list of
 * Contact objects. parse builds new ContactsMetaData from the input and then appends one parsed
 * Contact for each contact detail. createContactList goes the other way: it copies the metadata
 * values as strings and converts each held Contact through createMessageComponents. Metadata must
 * be present before createContactList is called, set by parse, by the two-argument constructor or
 * by setContactsMetaData.
 */
package uk.co.pelvafen.entity.contactlist;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.entity.Contact;
import uk.co.pelvafen.gson.contactlist.ContactDetail;
import uk.co.pelvafen.gson.contactlist.ContactList;
import uk.co.pelvafen.gson.contactlist.NameDetail;

public class ContactMembers
{
	public List<Contact> contactList;
	public ContactsMetaData mContactsMetaData;
	
	public ContactMembers()
	{
		contactList = new ArrayList<Contact>();
	}

	public void setContactsMetaData(ContactsMetaData pMetaData)
	{
		mContactsMetaData = pMetaData;
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so changes made through either reference are
	 * shared.
	 */
	public ContactMembers(ContactsMetaData pMetaData, ArrayList<Contact> pContactList)
	{
		mContactsMetaData = pMetaData;
		contactList = pContactList;
	}
	
	public ContactsMetaData getContactsMetaData()
	{
		return mContactsMetaData;
	}

	public List<Contact> getContactList()
	{
		return contactList;
	}
	
	public void parse(ContactList pContactList)
	{
		setMetaData(pContactList);
		setContactList(pContactList);
	}
	
	private void setContactList(ContactList pContactList)
	{
		Contact contactDetail = null;
		
		// Each detail is appended to whatever the list already holds, so parsing twice into one
		// instance keeps the first batch as well.
		for(int x = 0; x < pContactList.getContactDetails().size(); x++)
		{
			contactDetail = new Contact();
			contactDetail.parse(pContactList.getContactDetails().get(x));
			contactList.add(contactDetail);
		}
	}
	
	private void setMetaData(ContactList pContactList)
	{
		ContactsMetaData metaData = new ContactsMetaData();
		metaData.parse(pContactList);
		setContactsMetaData(metaData);
	}
	
	public ContactList createContactList()
	{
		ContactList contactList = new ContactList();

		contactList.setGroupID("" + getContactsMetaData().getGroupID());
		contactList.setBatchSize("" + getContactsMetaData().getBatchSize());
		contactList.setName(new NameDetail(getContactsMetaData().getName()));
		contactList.setStartIndex("" + getContactsMetaData().getStartIndex());
		contactList.setTotalRecords("" + getContactsMetaData().getTotalRecords());
		ContactDetail contactDetail;
		for(int x = 0; x < this.contactList.size(); x++)
		{
			contactDetail = this.contactList.get(x).createMessageComponents();
			contactList.getContactDetails().add(contactDetail);
		}
		
		return contactList;
	}

}
