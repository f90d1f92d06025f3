/*
 * Holds one named contact value that Gson maps to and from the "@name" and "$" keys; Gson builds
 * it through the no-argument constructor, while code uses the two-argument one.
 */
package uk.co.pelvafen.gson.contactlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A named contact value, {"@name": ..., "$": ...}, such as FirstName or BusinessMobilePhone.
 */
public class ContactField {

	@Expose
	@SerializedName("@name")
	private String name;

	@Expose
	@SerializedName("$")
	private String $;

	public ContactField() {
	}

	public ContactField(String name, String s) {
		this.name = name;
		this.$ = s;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String get$() {
		return $;
	}

	public void set$(String $) {
		this.$ = $;
	}
}
