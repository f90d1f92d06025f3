/*
 * Names the kinds of REST command and event used across the REST layer. RestProviderClient puts
 * one into each service intent as the "Command" extra, and P1RestEvent carries one so listeners
 * know what happened. P1RestEvent.toString prints the constant's name, so renaming a constant
 * changes that text.
 */
package uk.co.pelvafen.rest.event;

import java.io.Serializable;

public enum RestEventType implements Serializable {
    LOCAL_LOGIN,
    LOGIN,
    MESSAGE,
    REGISTER,
    CHANGE_PASSWORD,
    LIST_CONTACTS,
    DO_PUSH_MESSAGE,
    DO_MESSAGE_READ,
    SEND_STATUS,
    SERVICE_CONFIGURATION,
    GET_SMART_DEVICES,
    GET_SINGLE_SMART_DEVICE,
    SEND_REGISTRATION,
    SEND_REMOVE_REGISTRATION,
    GET_MESSAGES,
    GET_SINGLE_MESSAGE,
    GET_FILTER,
    GET_CONTACT,
    GET_GROUPS,
    GET_TEMPLATES,
    LW_START,
    LW_STOP,
    LW_UPDATE,
    LW_LOCATION_UPDATE, // Just a location update
    DELIVERY_ACK,
    RETRY,
    START_SOS,
    SEND_MESSAGE,
    GET_CONTACT_FROM_GROUPID,
    SERVICES_UPDATE,
    SERVICES_UPDATED,
    MSG_RECIECED,
    STATUS_UPDATE,
    REFRESH_LIST,
    DATA,
    TID_SEND_MESSAGE,
    REFRESH_BUTTON,
    SYNC_CONTACT_COMPLETE,
    LOCATION_UPDATE,
    DELETE_CONTACT,
    SAVE_CONTACT,
    UPDATE_CONTACT,
    LW_CHECK
}
