/*
 * Writes one SimpleField as {"@id": id, "$": value}, passing both values through the context so
 * registered adapters apply.
 */
package uk.co.pelvafen.gson.pushmessage.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import uk.co.pelvafen.gson.SimpleField;

public class FieldJsonSerializer implements JsonSerializer<SimpleField> {

    @Override
    public JsonElement serialize(SimpleField simpleField, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject w_json = new JsonObject();

        w_json.add("@id", context.serialize(simpleField.getId()));
        w_json.add("$", context.serialize(simpleField.get$()));

        return w_json;
    }

}
