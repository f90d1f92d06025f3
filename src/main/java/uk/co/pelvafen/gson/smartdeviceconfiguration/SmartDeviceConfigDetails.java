/*
 * Wrapper that places a single FieldDetails under the Gson key "FieldDetails".
 */
package uk.co.pelvafen.gson.smartdeviceconfiguration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SmartDeviceConfigDetails implements Serializable {

    @Expose
    @SerializedName("FieldDetails")
    private FieldDetails fieldDetails;

    public FieldDetails getFieldDetails() {
        return fieldDetails;
    }

    public void setFieldDetails(FieldDetails fieldDetails) {
        this.fieldDetails = fieldDetails;
    }
}
