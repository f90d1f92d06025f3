/*
 * Keeps one contact's fields in a map keyed by wire name and converts them to and from
 * ContactDetail. parse copies the group and row IDs and then every named field into the map.
 * createMessageComponents sends the two ID keys to ContactDetail's own setters and wraps each
 * other key in a ContactField. The typed setters and getters address keys through FieldID, while
 * parse can also store names that FieldID does not list.
 */
package uk.co.pelvafen.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import uk.co.pelvafen.gson.contactlist.ContactDetail;
import uk.co.pelvafen.gson.contactlist.ContactField;

public class Contact {

    /**
     * Values are stored as String, Integer or Long depending on which set overload was called. The
     * getters cast back without checking, so a caller must read a field with the same type it was
     * written with.
     */
    private HashMap<String, Object> contactMap;

    public Contact() {
        this.contactMap = new HashMap<String, Object>();
    }

    public void set(FieldID fieldId, String value) {

        set(fieldId.value, value);

    }

    public void set(FieldID fieldId, int value) {

        set(fieldId.value, value);

    }

    public void set(FieldID fieldId, long value) {

        set(fieldId.value, value);

    }

    private void set(String field, Object value) {

        contactMap.put(field, value);

    }

    public String getAsString(FieldID fieldId) {

        return (String) contactMap.get(fieldId.value);

    }

    /**
     * The value is cast to Integer and then unboxed. A missing key throws NullPointerException. A
     * value stored through the long overload throws ClassCastException: set(FIRSTNAME, 5L)
     * followed by getAsInt(FIRSTNAME) fails.
     */
    public int getAsInt(FieldID fieldId) {

        return (Integer) contactMap.get(fieldId.value);

    }

    public long getAsLong(FieldID fieldId) {

        return (Long) contactMap.get(fieldId.value);

    }

    public void parse(ContactDetail contactDetail) {

        set(FieldID.GROUP_ID, contactDetail.getGroupID());
        set(FieldID.ROW_ID, contactDetail.getRowID());

        // Each field is put under its own name, so a later field with a repeated name replaces an
        // earlier one. A field named "@groupID" or "@rowID" would also replace the IDs set just
        // above.
        for (int i = 0; i < contactDetail.getField().size(); i++) {

            set(contactDetail.getField().get(i).getName(),
                    contactDetail.getField().get(i).get$());

        }


    }

    public ContactDetail createMessageComponents() {

        ContactDetail contactDetail = new ContactDetail();

        // Every value is converted to a String, including fields set through the int or long
        // overload. HashMap gives the fields no fixed order.
        Set setOfKeys = contactMap.keySet();
        Iterator iterator = setOfKeys.iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = contactMap.get(key);
            String text = value == null ? null : value.toString();

            // Keys are matched against the enum's wire strings, not enum names. Only these two
            // keys become IDs on the result.
            if (key.equals(FieldID.GROUP_ID.value)) {
                contactDetail.setGroupID(text);
            } else if (key.equals(FieldID.ROW_ID.value)) {
                contactDetail.setRowID(text);
            } else {
                contactDetail.setFieldComponent(
                        new ContactField(key, text)
                );
            }

        }

        return contactDetail;

    }


    /**
     * Each constant's string is the actual map key, and parse and createMessageComponents use the
     * same strings.
     */
    public enum FieldID {
        FIRSTNAME("FirstName"),
        SURNAME("SurName"),
        PAGER("BusinessPager"),
        OFFICE_LOC("OfficeLocation"),
        PRIMARY_SELECTION("primary_selection"),
        SECONDARY_SELECTION("secondary_selection"),
        TERTIARY_SELECTION("tertiary_selection"),
        GROUP_DEF_ID("group_definition_id"),
        GROUP_ID("@groupID"),
        ROW_ID("@rowID");

        private String value;

        FieldID(String value) {

            this.value = value;

        }
    }


}
