/*
 * Holds the id/value fields of one message under the JSON key "field" and converts between them
 * and a Message. getMessage parses the current list, and setMessage rebuilds the list from the
 * message's map.
 */
package uk.co.pelvafen.gson.getmessages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.entity.message.Message;
import uk.co.pelvafen.gson.SimpleField;

public class MessageDetail {

	@SerializedName("field")
	@Expose
	private List<SimpleField> field = new ArrayList<SimpleField>();



	public List<SimpleField> getField() {
		return field;
	}

	public void setField(List<SimpleField> field) {
		this.field = field;
	}

	public Message getMessage() {
		Message message = Message.parse(field);
		return message;
	}

	public void setMessage(Message message)
	{
		List<SimpleField> field = new ArrayList<SimpleField>();
		
		for(String mapKey:message.getMessageMap().keySet())
		{
			// The two counter keys are left out because GetSingleMessage keeps them as separate
			// attributes rather than fields.
			if(!mapKey.equals("@totalRecords") && !mapKey.equals("@batchSize"))
			{
				field.add(new SimpleField(mapKey,(String) message.getMessageMap().get(mapKey)));
			}
		}
		
		this.setField(field);
	}
}
