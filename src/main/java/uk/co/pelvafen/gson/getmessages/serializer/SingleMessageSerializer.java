/*
 * Writes a GetSingleMessage to JSON with its two counters passed through as strings.
 * "MessageDetails" is a single object, not an array, and its "field" array holds one "@id"/"$"
 * object per field in list order.
 */
package uk.co.pelvafen.gson.getmessages.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import uk.co.pelvafen.gson.SimpleField;
import uk.co.pelvafen.gson.getmessages.GetSingleMessage;

public class SingleMessageSerializer implements JsonSerializer<GetSingleMessage>
{
	public JsonElement serialize(GetSingleMessage message, Type typeOfSrc,
			JsonSerializationContext context) 
	{
		JsonObject jsonObject = new JsonObject();

		jsonObject.add("@totalRecords", context.serialize(message.getTotalRecords()));
		jsonObject.add("@batchSize", context.serialize(message.getBatchSize()));
		JsonObject jsonMessageDetail = new JsonObject();
		jsonObject.add("MessageDetails", jsonMessageDetail);
		
		JsonObject jsonMessageFields = new JsonObject();
		JsonArray jsonFields = new JsonArray();
		jsonMessageFields.add("field", jsonFields);
		
		// getMessageDetails() must not be null; a message with no fields yields an empty "field"
		// array.
		for(SimpleField field:message.getMessageDetails().getField())
		{
			JsonObject jsonField = new JsonObject();
			jsonField.add("@id", context.serialize(field.getId()));
			jsonField.add("$", context.serialize(field.get$()));
			jsonFields.add(jsonField);
		}
		// The array filled above is attached here, so the output reads "MessageDetails": {"field":
		// [...]}.
		jsonMessageDetail.add("field", jsonFields);
		
		
		return jsonObject;
	}
}
