/*
 * Holds one id/value pair that Gson maps to and from a JSON object with keys "@id" and "$". The
 * no-argument constructor lets Gson build it before filling the fields.
 */
package uk.co.pelvafen.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SimpleField implements Serializable
{
    @Expose
    @SerializedName("@id")
    private String id;
    @Expose
    @SerializedName("$")
    private String $;

    public SimpleField(){}

    public SimpleField(String id, String s)
    {
        this.id = id;
        this.$ = s;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String get$() {
        return $;
    }

    public void set$(String $) {
        this.$ = $;
    }
}
