/*
 * Carries one message as Gson binds it: "@batchSize" and "@totalRecords" strings plus a
 * "MessageDetails" object holding id/value fields. getMessage parses those fields into a Message.
 * setGetSingleMessage goes the other way: it splits a Message's map into the two counters and a
 * fresh field list that replaces the current details.
 */
package uk.co.pelvafen.gson.getmessages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.entity.message.Message;
import uk.co.pelvafen.gson.SimpleField;

public class GetSingleMessage {

	@SerializedName("@batchSize")
	@Expose
	private String batchSize;
	@SerializedName("@totalRecords")
	@Expose
	private String totalRecords;
	@SerializedName("MessageDetails")
	@Expose
	private MessageDetail messageDetails = new MessageDetail();


	public String getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(String totalRecords) {
		this.totalRecords = totalRecords;
	}

	public String getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(String batchSize) {
		this.batchSize= batchSize;
	}

	public MessageDetail getMessageDetails() {
		return messageDetails;
	}

	public Message getMessage() {
		return Message.parse(getMessageDetails().getField());
	}

	public void setMessageDetails(MessageDetail messageDetails) {
		this.messageDetails = messageDetails;
	}

	public void setGetSingleMessage(Message message)
	{
		List<SimpleField> field = new ArrayList<SimpleField>();
		
		// Every map value is cast to String, so a non-string value throws ClassCastException.
		// Field order follows the map's key iteration order.
		for(String mapKey:message.getMessageMap().keySet())
		{
			if(mapKey.equals("@batchSize"))
			{
				setBatchSize((String) message.getMessageMap().get(mapKey));
			}
			else if(mapKey.equals("@totalRecords"))
			{
				setTotalRecords((String) message.getMessageMap().get(mapKey));
			}
			else
			{
				field.add(new SimpleField(mapKey,(String) message.getMessageMap().get(mapKey)));
			}
		}
		
		MessageDetail messageDetail = new MessageDetail();
		messageDetail.setField(field);
		this.setMessageDetails(messageDetail);
	}
}
