package uk.co.pelvafen.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Status block of a server reply: a description and a code under "$" (for example 200). The
 * fields are protected because subclasses such as MessageStatus fill them directly. Gson writes
 * them through StatusSerializer as "@description" and "$". On reading, "@name" (the key
 * ResponseSerializer writes for a group status) and "description" are accepted as well.
 */
public class Status implements Serializable {

	@Expose
	@SerializedName(value = "@description", alternate = {"@name", "description"})
	protected String description;

	@Expose
	@SerializedName("$")
	protected String $;

	public Status() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String get$() {
		return $;
	}

	public void set$(String $) {
		this.$ = $;
	}
}
