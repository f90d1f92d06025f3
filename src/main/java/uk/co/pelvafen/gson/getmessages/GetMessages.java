package uk.co.pelvafen.gson.getmessages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of messages: "MessageDetails" holds one entry per message. The counts are numbers here;
 * Gson also reads them when the server sends them as numeric text such as "7".
 */
public class GetMessages {

	@SerializedName("@batchSize")
	@Expose
	private int batchSize;
	@SerializedName("@totalRecords")
	@Expose
	private int totalRecords;
	/**
	 * Starts empty so getMessageDetails does not return null before data is set.
	 */
	@SerializedName("MessageDetails")
	@Expose
	private List<MessageDetail> messageDetails = new ArrayList<MessageDetail>();

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public List<MessageDetail> getMessageDetails() {
		return messageDetails;
	}

	public void setMessageDetails(List<MessageDetail> messageDetails) {
		this.messageDetails = messageDetails;
	}
}
