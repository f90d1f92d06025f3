/*
 * Builds {"FieldDetails":{"@rowID":..., "field":[{"@id":...,"$":...}, ...]}} from a
 * SmartDeviceConfigDetails. It reads the nested FieldDetails, writes its row id, and then writes
 * one object per SimpleField in list order.
 */
package uk.co.pelvafen.gson.smartdeviceconfiguration.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import uk.co.pelvafen.gson.SimpleField;
import uk.co.pelvafen.gson.smartdeviceconfiguration.FieldDetails;
import uk.co.pelvafen.gson.smartdeviceconfiguration.SmartDeviceConfigDetails;

public class SmartDeviceConfigDetailsSerielizer implements JsonSerializer<SmartDeviceConfigDetails> {

    @Override
    public JsonElement serialize(SmartDeviceConfigDetails sdcDetails, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject responseInnerObj = new JsonObject();



        JsonObject response = new JsonObject();

        // extract values from the field details
        FieldDetails fieldDetails = sdcDetails.getFieldDetails();

        // The row id is added before the field array, so "@rowID" comes first in the output
        // object.
        responseInnerObj.add("@rowID", context.serialize(fieldDetails.getRowID()) );


        // build the field list
        JsonArray w_json_array = new JsonArray();
        // Each field becomes {"@id":id,"$":value}. An empty list gives "field": [].
        for ( SimpleField item : fieldDetails.getField() ) {

            JsonObject w_json = new JsonObject();

            w_json.add("@id", context.serialize(item.getId()));
            w_json.add("$", context.serialize(item.get$()));

            w_json_array.add( w_json );
        }

        responseInnerObj.add("field", w_json_array);
        // Nesting under "FieldDetails" matches the key that SmartDeviceConfigDetails declares for
        // Gson.
        response.add("FieldDetails", responseInnerObj);

        return response;
    }

}
