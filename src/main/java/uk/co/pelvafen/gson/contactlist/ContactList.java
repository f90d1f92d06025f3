package uk.co.pelvafen.gson.contactlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of contacts: the header values arrive as text ("@groupID", "@totalRecords",
 * "@startIndex", "@batchSize"), the list name as {"$": ...} and the contacts under
 * "ContactDetails".
 */
public class ContactList {

	@Expose
	@SerializedName("@groupID")
	private String groupID;

	@Expose
	@SerializedName("@totalRecords")
	private String totalRecords;

	@Expose
	@SerializedName("@startIndex")
	private String startIndex;

	@Expose
	@SerializedName("@batchSize")
	private String batchSize;

	@Expose
	@SerializedName("name")
	private NameDetail name;

	/**
	 * Starts empty, so callers can add to getContactDetails() without a null check.
	 */
	@Expose
	@SerializedName("ContactDetails")
	private List<ContactDetail> contactDetails = new ArrayList<ContactDetail>();

	public ContactList() {
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(String totalRecords) {
		this.totalRecords = totalRecords;
	}

	public String getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(String startIndex) {
		this.startIndex = startIndex;
	}

	public String getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(String batchSize) {
		this.batchSize = batchSize;
	}

	public NameDetail getName() {
		return name;
	}

	public void setName(NameDetail name) {
		this.name = name;
	}

	public List<ContactDetail> getContactDetails() {
		return contactDetails;
	}

	public void setContactDetails(List<ContactDetail> contactDetails) {
		this.contactDetails = contactDetails;
	}
}
