/*
 * Status reply that adds a row id, which Gson reads from and writes to the JSON key "@r_id".
 */
package uk.co.pelvafen.entity.contactlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import uk.co.pelvafen.entity.Status;

public class StatusContactSaved extends Status
{
	@Expose
	@SerializedName("@r_id")
	protected String r_id;


	public String getR_id()
	{
		return r_id;
	}

	public void setR_id(String r_id)
	{
		this.r_id = r_id;
	}
}
