/*
 * Turns a Status into a JSON object with its description under "@description" and its value under
 * "$". Both go back through the context so Gson's handling for their own types applies.
 */
package uk.co.pelvafen.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import uk.co.pelvafen.entity.Status;

public class StatusSerializer implements JsonSerializer<Status>
{
	public JsonElement serialize(Status src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.add("@description", context.serialize(src.getDescription()));
		json.add("$", context.serialize(src.get$()));

		return json;
	}
}
