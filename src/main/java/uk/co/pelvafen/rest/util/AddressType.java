package uk.co.pelvafen.rest.util;

import java.io.Serializable;

/**
 * A message destination address, such as a phone number, an email address or a group address.
 * The value is kept as given; null until set.
 */
public class AddressType implements Serializable {

    private String value;

    public AddressType() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
