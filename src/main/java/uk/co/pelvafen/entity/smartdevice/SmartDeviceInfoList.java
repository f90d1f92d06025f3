/*
 * Turns a Gson JsonObject whose SmartDeviceInfo member is either an array or a single value into a
 * list of SmartDeviceInfo. The static serielizer checks the member's shape and, for a single
 * value, builds a new object holding a one-element array before Gson binds it.
 */
package uk.co.pelvafen.entity.smartdevice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SmartDeviceInfoList
{
    @Expose
    @SerializedName("SmartDeviceInfo")
    private List<SmartDeviceInfo> smartDeviceInfo = new ArrayList<SmartDeviceInfo>();

    /**
     * 
     * @return
     *     The smartDeviceInfo
     */
    public List<SmartDeviceInfo> getSmartDeviceInfo() {
        return smartDeviceInfo;
    }

    /**
     * 
     * @param smartDeviceInfo
     *     The SmartDeviceInfo
     */
    public void setSmartDeviceInfo(List<SmartDeviceInfo> smartDeviceInfo) {
        this.smartDeviceInfo = smartDeviceInfo;
    }

    /**
     * Parses the object, wrapping a single SmartDeviceInfo element into an array when needed.
     */
    public static SmartDeviceInfoList serielizer(final JsonObject jo) { 
        final Gson g = new GsonBuilder().create(); 
        // An absent member makes this null, and the isJsonArray call then throws
        // NullPointerException.
        JsonElement json = jo.get("SmartDeviceInfo");
        if(json.isJsonArray()) { 
           return g.fromJson(jo, SmartDeviceInfoList.class);
        } else { 
           JsonArray al = new JsonArray();
           al.add(json);
           // Only the wrapped array is copied over, and a JSON null member becomes a list with one
           // null entry.
           JsonObject modifiedObject = new JsonObject();
           JsonArray arr = new JsonArray();
           modifiedObject.add("SmartDeviceInfo",arr);
           arr.add(json);
           return g.fromJson(modifiedObject, SmartDeviceInfoList.class);
       } 
    } 
    
}
