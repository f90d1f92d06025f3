package uk.co.pelvafen.gson.contactlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact: its row and group IDs as text and its named fields under "Field".
 */
public class ContactDetail {

	@Expose
	@SerializedName("@rowID")
	private String rowID;

	@Expose
	@SerializedName("@groupID")
	private String groupID;

	/**
	 * Starts empty, so setFieldComponent and callers of getField() need no null check.
	 */
	@Expose
	@SerializedName("Field")
	private List<ContactField> field = new ArrayList<ContactField>();

	public ContactDetail() {
	}

	public String getRowID() {
		return rowID;
	}

	public void setRowID(String rowID) {
		this.rowID = rowID;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public List<ContactField> getField() {
		return field;
	}

	public void setField(List<ContactField> field) {
		this.field = field;
	}

	/**
	 * Appends the field; a repeated name is kept as a second entry.
	 */
	public void setFieldComponent(ContactField field) {
		this.field.add(field);
	}
}
