/*
 * Serializable holder for one row of configuration: a row id plus an ordered list of SimpleField
 * pairs, mapped by Gson to "@rowID" and "field".
 */
package uk.co.pelvafen.gson.smartdeviceconfiguration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.gson.SimpleField;

public class FieldDetails implements Serializable {

    @Expose
    @SerializedName("@rowID")
    private String rowID;


    @Expose
    @SerializedName("field")
    private List<SimpleField> field;

    /**
     * Starts the field list empty rather than null, so callers can add to getField() directly.
     */
    public FieldDetails() {

        field = new ArrayList<SimpleField>();
    }

    public String getRowID() {
        return rowID;
    }

    public void setRowID(String rowID) {
        this.rowID = rowID;
    }


    public List<SimpleField> getField() {

        return this.field;
    }

    public void setField(List<SimpleField> field) {

        this.field = field;
    }
}
