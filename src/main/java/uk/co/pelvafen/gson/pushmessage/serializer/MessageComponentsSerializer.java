/*
 * Turns a MessageComponents into {"field":[{"@id":...,"$":...}, ...]}, one object per SimpleField,
 * in list order. This builds the same per-field shape as FieldJsonSerializer, but inline.
 */
package uk.co.pelvafen.gson.pushmessage.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import uk.co.pelvafen.gson.SimpleField;
import uk.co.pelvafen.gson.pushmessage.MessageComponents;

public class MessageComponentsSerializer implements JsonSerializer<MessageComponents> {

    @Override
    public JsonElement serialize(MessageComponents messageComponents, Type typeOfSrc, JsonSerializationContext context) {


        JsonArray w_json_array = new JsonArray();

        // For two fields ("a","x") and ("b","y") this yields
        // [{"@id":"a","$":"x"},{"@id":"b","$":"y"}]. An empty list yields an empty array.
        for ( SimpleField item : messageComponents.getField() ) {

            JsonObject w_json = new JsonObject();

            w_json.add("@id", context.serialize(item.getId()));
            w_json.add("$", context.serialize(item.get$()));

            w_json_array.add( w_json );
        }

        JsonObject result = new JsonObject();
        result.add("field", w_json_array);

        return result;
    }

}
