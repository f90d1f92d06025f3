/*
 * Writes GetMessages to JSON with "@totalRecords" and "@batchSize" and then a "MessageDetails"
 * array. The array holds one object per detail, each with a "field" array of "@id"/"$" objects in
 * list order. Each array is attached to its parent before it is filled, which works because the
 * JSON objects keep the reference and later adds appear in the output.
 */
package uk.co.pelvafen.gson.getmessages.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import uk.co.pelvafen.gson.SimpleField;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.MessageDetail;

public class MessagesSerializer implements JsonSerializer<GetMessages>
{
	public JsonElement serialize(GetMessages src, Type typeOfSrc,
			JsonSerializationContext context) 
	{
		JsonObject jsonObject = new JsonObject();
		// Integer.valueOf makes both counters JSON numbers, whereas SingleMessageSerializer writes
		// its counters as strings.
		jsonObject.add("@totalRecords", context.serialize(Integer.valueOf(src.getTotalRecords())));
		jsonObject.add("@batchSize", context.serialize(Integer.valueOf(src.getBatchSize())));
		
		JsonArray jsonMessageDetailsArray = new JsonArray();
		jsonObject.add("MessageDetails", jsonMessageDetailsArray);
		for(MessageDetail messageDetail:src.getMessageDetails())
		{
			JsonObject jsonMessageDetail = new JsonObject();
			JsonArray jsonFieldsArray = new JsonArray();
			jsonMessageDetail.add("field", jsonFieldsArray);
			
			for(SimpleField field:messageDetail.getField())
			{
				JsonObject jsonField = new JsonObject();
				jsonField.add("@id", context.serialize(field.getId()));
				jsonField.add("$", context.serialize(field.get$()));
				jsonFieldsArray.add(jsonField);
			}
			jsonMessageDetailsArray.add(jsonMessageDetail);
		}
			
		return jsonObject;
	}
}
