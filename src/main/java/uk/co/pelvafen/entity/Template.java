package uk.co.pelvafen.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One message template as the server sends it in the "template" list. The id arrives as text and
 * must be numeric, because TemplateManager stores it as the TemplateDB id.
 */
public class Template implements Serializable {

	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("text")
	private String text;

	@Expose
	@SerializedName("description")
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
