/*
 * Top-level wrapper whose single "response" key Gson binds to a Groups object.
 */
package uk.co.pelvafen.gson.groups;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response 
{
	@SerializedName("response")
	@Expose
	private Groups response;

	public Groups getResponse() {
		return response;
	}

	public void setResponse(Groups response) {
		this.response = response;
	}

}
