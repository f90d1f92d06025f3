/*
 * Writes a ContactList to JSON by hand. The output has four list-level attributes with "@"
 * prefixes, the name as an object with its text under "$", and a "ContactDetails" array. Each
 * detail becomes an object with "@rowID", "@groupID" and a "Field" array of "@name"/"$" objects,
 * in list order. Scalar values go through the context so Gson's own handling of their types
 * applies.
 */
package uk.co.pelvafen.gson.contactlist.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import uk.co.pelvafen.gson.contactlist.ContactDetail;
import uk.co.pelvafen.gson.contactlist.ContactField;
import uk.co.pelvafen.gson.contactlist.ContactList;

public class ContactListSerializer implements JsonSerializer<ContactList>
{
	public JsonElement serialize(ContactList src, Type typeOfSrc,
			JsonSerializationContext context) 
	{
		JsonObject json = new JsonObject();
		json.add("@groupID", context.serialize(src.getGroupID()));
		json.add("@totalRecords", context.serialize(src.getTotalRecords()));
		json.add("@startIndex", context.serialize(src.getStartIndex()));
		json.add("@batchSize", context.serialize(src.getBatchSize()));

		// The name is rewritten as a new object holding only its "$" text, so src.getName() must
		// not be null.
		JsonObject jsonName = new JsonObject();
		jsonName.add("$", context.serialize(src.getName().get$()));
		json.add("name", jsonName);
		
		JsonArray jsonContactDetails = new JsonArray();
		for(ContactDetail detail:src.getContactDetails())
		{
			JsonObject jsonDetail = new JsonObject();
			jsonDetail.add("@rowID", context.serialize(detail.getRowID()));
			jsonDetail.add("@groupID", context.serialize(detail.getGroupID()));
			
			// A detail with no fields still gets an empty "Field" array rather than losing the
			// key.
			JsonArray jsonFields = new JsonArray();
			for(ContactField field:detail.getField())
			{
				JsonObject jsonField = new JsonObject();
				jsonField.add("@name", context.serialize(field.getName()));
				jsonField.add("$", context.serialize(field.get$()));
				jsonFields.add(jsonField);
			}
			jsonDetail.add("Field",jsonFields);
			jsonContactDetails.add(jsonDetail);
		}
		
		json.add("ContactDetails",jsonContactDetails);
		
		return json;
	}
}
