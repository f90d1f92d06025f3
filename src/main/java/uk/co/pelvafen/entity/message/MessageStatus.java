/*
 * Status reply that adds an id, which Gson maps to the JSON key "@tx_id". The three-argument
 * constructor also fills the inherited description and $ fields.
 */
package uk.co.pelvafen.entity.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import uk.co.pelvafen.entity.Status;

public class MessageStatus extends Status
{
	@Expose
	@SerializedName("@tx_id")
	private String id;

	public MessageStatus(String pDescription, String pDollar, String pId)
	{
		super();
		description = pDescription;
		$ = pDollar;
		setId(pId);
	}

	public MessageStatus()
	{
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

}
