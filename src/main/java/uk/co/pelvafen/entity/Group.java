package uk.co.pelvafen.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One contact group as the server sends it inside a groups response. ContactManager copies it
 * into a GroupDB row.
 */
public class Group implements Serializable {

	@Expose
	@SerializedName("address")
	private String address;

	@Expose
	@SerializedName("description")
	private String description;

	/**
	 * Kept as text; only the exact value "true" marks a database group.
	 */
	@Expose
	@SerializedName("isDBGroup")
	private String isDBGroup;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsDBGroup() {
		return isDBGroup;
	}

	public void setIsDBGroup(String isDBGroup) {
		this.isDBGroup = isDBGroup;
	}
}
