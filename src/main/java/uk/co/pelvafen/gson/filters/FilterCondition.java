package uk.co.pelvafen.gson.filters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One condition of a server filter, an element of Filter's "contactFilterConditions". The ID
 * arrives as text and must be numeric, because ContactManager stores it as the row id.
 */
public class FilterCondition {

	@Expose
	@SerializedName("contactConditionID")
	private String contactConditionID;

	@Expose
	@SerializedName("condition")
	private String condition;

	@Expose
	@SerializedName("field")
	private String field;

	@Expose
	@SerializedName("order")
	private String order;

	@Expose
	@SerializedName("value")
	private String value;

	public String getContactConditionID() {
		return contactConditionID;
	}

	public void setContactConditionID(String contactConditionID) {
		this.contactConditionID = contactConditionID;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
