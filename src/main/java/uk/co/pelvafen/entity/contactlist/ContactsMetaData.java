package uk.co.pelvafen.entity.contactlist;

import uk.co.pelvafen.gson.contactlist.ContactList;

/**
 * Numeric form of the header of a gson ContactList: group, paging and name. The gson form carries
 * the numbers as text; a missing or non-numeric value reads as 0.
 */
public class ContactsMetaData
{
	private int groupID;
	private int batchSize;
	private int startIndex;
	private int totalRecords;
	private String name;

	public ContactsMetaData()
	{
	}

	/**
	 * Replaces every value with the one read from pContactList.
	 */
	public void parse(ContactList pContactList)
	{
		groupID = toInt(pContactList.getGroupID());
		batchSize = toInt(pContactList.getBatchSize());
		startIndex = toInt(pContactList.getStartIndex());
		totalRecords = toInt(pContactList.getTotalRecords());
		name = (pContactList.getName() == null) ? null : pContactList.getName().get$();
	}

	private static int toInt(String value)
	{
		try
		{
			return (value == null) ? 0 : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public int getGroupID()
	{
		return groupID;
	}

	public int getBatchSize()
	{
		return batchSize;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public int getTotalRecords()
	{
		return totalRecords;
	}

	public String getName()
	{
		return name;
	}
}
