/*
 * Holds an ordered list of SimpleField id/value pairs that Gson exposes as "field". The
 * constructor starts the list empty, so either setFieldComponent overload can append straight
 * away.
 */
package uk.co.pelvafen.gson.pushmessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.gson.SimpleField;

public class MessageComponents {

    @Expose
    @SerializedName("field")
    private List<SimpleField> field;

    public MessageComponents() {

        field = new ArrayList<SimpleField>();
    }


    public List<SimpleField> getField() {

        return this.field;
    }

    public void setField(List<SimpleField> field) {

        this.field = field;
    }


    /**
     * Wraps the id and value in a new SimpleField and appends it, so entries keep the order in
     * which they were added.
     */
    public void setFieldComponent(String id, String field_value) {

        SimpleField item = new SimpleField(id, field_value);
        this.field.add(item);
    }

    /**
     * Returns null only when the list is empty. On a non-empty list, List.get still throws for a
     * position that is out of range.
     */
    public SimpleField getFieldComponent(int position) {

        SimpleField item = null;
        if (this.field.size() > 0) {
            item = this.field.get(position);
        }

        return item;
    }

    public void setFieldComponent(SimpleField field) {

        this.field.add(field);
    }

}
