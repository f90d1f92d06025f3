/*
 * Holds the outcome of a REST operation: an event type, an optional payload, a status code and a
 * status description, plus a rest method that is set separately. An event built with only a type
 * reports -1 and "Unknown", and toString prints every field but the rest method on one line.
 */
package uk.co.pelvafen.rest.event;

public class P1RestEvent {

    private RestEventType eventType = null;
    /**
     * No constructor sets this, so it stays -1 until setRestMethod is called.
     */
    private int restMethod = -1;
    private int statusCode = -1;
    private String statusDescription = "Unknown";
    private Object object;

    public P1RestEvent(RestEventType eventType) {
        setEventType(eventType);
        object = null;
        statusCode = -1;
        statusDescription = "Unknown";
    }

    /**
     * A null description keeps the "Unknown" default, while an empty string replaces it;
     * RestProviderClient posts "" this way.
     */
    public P1RestEvent(RestEventType eventType, Object object, int statusCode, String statusDescription) {
        setEventType(eventType);
        this.object = object;
        this.statusCode = statusCode;
        if ( statusDescription!=null ) {
            this.statusDescription = statusDescription;
        }
    }

    /**
     * Passes null as the description, so new P1RestEvent(LOGIN, obj, 200) reports "Unknown".
     */
    public P1RestEvent(RestEventType eventType, Object object, int statusCode) {
        this(eventType, object, statusCode, null);
    }

    public int getRestMethod() {
        return restMethod;
    }

    public void setRestMethod(int restMethod) {
        this.restMethod = restMethod;
    }

    public Object getObject() {
        return object;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public RestEventType getEventType() {
        return eventType;
    }

    public void setEventType(RestEventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        // Gives e.g. "P1RestEvent::[LOGIN, 200, Unknown, String]" for a String payload, or NULL in
        // the last slot without one; the event type must be non-null because name() is called on
        // it.
        String t = this.getClass().getSimpleName();
        String o = (getObject()!=null)?getObject().getClass().getSimpleName():"NULL";

        t += ("::["+
                getEventType().name() +
                ", " +
                getStatusCode() +
                ", " +
                getStatusDescription() +
                ", " +
                o +
                "]");

        return t;
    }
}
