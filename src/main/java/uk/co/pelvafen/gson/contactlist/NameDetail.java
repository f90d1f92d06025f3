/*
 * Holds one string that Gson maps to and from the JSON key "$". The empty constructor lets Gson
 * create it by reflection.
 */
package uk.co.pelvafen.gson.contactlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NameDetail {
	@Expose
	@SerializedName("$")
	private String $;
	public NameDetail(){super();}
	public NameDetail(String s){this.$ = s;}
	public String get$() {
		return $;
	}

	public void set$(String $) {
		this.$ = $;
	}
}
