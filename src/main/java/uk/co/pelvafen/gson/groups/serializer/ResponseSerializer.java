/*
 * Flattens a Response into Gson's tree model with the shape
 * {"response":{"group":[...],"status":{"@name":...,"$":...}}}. Each Group becomes its own object
 * holding address, description and isDBGroup. The Status becomes an object keyed "@name" and "$".
 * Every leaf value goes through the serialization context, so any adapters registered on the same
 * Gson instance apply to it.
 */
package uk.co.pelvafen.gson.groups.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

import uk.co.pelvafen.entity.Group;
import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.gson.groups.Groups;
import uk.co.pelvafen.gson.groups.Response;

public class ResponseSerializer implements JsonSerializer<Response> {

    @Override
    public JsonElement serialize(Response src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject responseInnerObj = new JsonObject();
        JsonArray groupObjList = new JsonArray();
        JsonObject statusInnerObj;

        JsonObject response = new JsonObject();

        // extract values from the response
        Groups groups = src.getResponse();
        List<Group> groupList = groups.getGroup();
        // for each elements in the GroupList
        // request for group object list
        for (Group group : groupList) {
            JsonObject groupInnerObj = new JsonObject();

            // Only these three Group properties are written, and each row is built as a fresh
            // object so rows share no state.
            groupInnerObj.add("address", context.serialize(group.getAddress()));
            groupInnerObj.add("description", context.serialize(group.getDescription()));
            groupInnerObj.add("isDBGroup", context.serialize(group.getIsDBGroup()));
            groupObjList.add(groupInnerObj);
        }

        // extract values from the Status
        Status status = groups.getStatus();
        statusInnerObj = new JsonObject();
        // The status description goes under the attribute-style key "@name", and the status value
        // goes under "$".
        statusInnerObj.add("@name", context.serialize(status.getDescription()));
        statusInnerObj.add("$", context.serialize(status.get$()));

        // The inner object is filled before it is attached under "response", so the returned tree
        // is complete.
        responseInnerObj.add("group", groupObjList);
        responseInnerObj.add("status", statusInnerObj);
        response.add("response", responseInnerObj);

        return response;
    }
}
