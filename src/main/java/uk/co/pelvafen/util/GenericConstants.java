/*
 * Groups three enums of fixed codes. FieldID and ActionDB each carry a string equal to the
 * constant's own name, while TypeID carries an integer code. TypeID values are neither unique nor
 * in declaration order, so a constant's ordinal never stands in for its value.
 */
package uk.co.pelvafen.util;

public class GenericConstants {



    /**
     * getValue returns the same text as name(), e.g. SYNC_MSGS.getValue() is "SYNC_MSGS"; renaming
     * a constant without its string would break that match for anything comparing the two.
     */
    public enum FieldID {
        LOGIN("LOGIN"),
        READ_ACK("READ_ACK"),
        SYNC_MSGS("SYNC_MSGS"),
        C2MD_REG("C2MD_REG"),
        STATUS_UPDATE("STATUS_UPDATE"),
        SYNC_FILTER("SYNC_FILTER"),
        C2MD_UNREG("C2MD_UNREG"),
        CHANGE_PWD("CHANGE_PWD"),
        SYNC_TEMPLATES("SYNC_TEMPLATES"),
        SOS("SOS"),
        SERVICE_CONFIG("SERVICE_CONFIG"),
        SYNC_SMART_DEVICES("SYNC_SMART_DEVICES"),
        DATA("DATA"),
        SYNC_CONTACTS("SYNC_CONTACTS"),
        SYNC_PREFIX("SYNC_PREFIX"),
        LW_UPDATE("LW_UPDATE"),
        SYNC_GROUP("SYNC_GROUP"),
        CONTACT_LIST("CONTACT_LIST"),
        DELIVERY_ACK("DELIVERY_ACK"),
        CONTACT_DELETE("CONTACT_DELETE"),
        CONTACT_ADD("CONTACT_ADD");

        private String value;

        FieldID(String text) {
            this.value = text;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Two pairs share a code: 200 (TID_AUTH_OK, TID_READ) and 17 (TID_REMOTE_QUERY,
     * TID_SILENT_PING). A search over values() that stops at the first match returns the constant
     * declared earlier, e.g. TID_AUTH_OK for 200.
     */
    public enum TypeID {
        TID_AUTH_OK(200),
        TID_ACCIDENT(33),
        TID_BATTERY_ALERT(65),
        TID_AUTH_FAILED(201),
        TID_DEADMAN(34),
        TID_SEND_MESSAGE(180),
        STATUS_DELIVERED_ACK(207),
        TID_SOS_TEST(35),
        TID_DELIVERED_MESSAGE(182),
        STATUS_READ(205),
        TID_SOS_UPDATE(38),
        TID_OPTION_MESSAGE(183),
        TID_ACK(1),
        TID_REMOTE_QUERY(17),
        TID_REMOTE_WIPE(190),
        TID_SOS(32),
        TID_PROFILE_SWITCH(48),
        TID_CONFIG(193),
        /**
         * Same code, 17, as TID_REMOTE_QUERY above, so the two cannot be told apart by getValue
         * alone.
         */
        TID_SILENT_PING(17),
        TID_REMOTE_SURVEILLANCE(64),
        TID_REMOTE_URL_CHANGE(191),
        TID_REMOTE_LOCATION_SWITCH(192),
        /**
         * Same code, 200, as TID_AUTH_OK, which is declared first.
         */
        TID_READ(200),
        TID_LW_START(160),
        TID_LW_STOP(161),
        TID_LW_UPDATE(162),
        TID_LW_LOCATION_UPDATE(163);

        private int value;

        TypeID(int text) {
            this.value = text;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * As in FieldID, each getValue string equals the constant's name, e.g. HAS_UNREAD.getValue()
     * is "HAS_UNREAD", so a string match on either gives the same result.
     */
    public enum ActionDB{
        DELETE_TEMPLATES("DELETE_TEMPLATES"),
        DELETE_LOCATIONS("DELETE_LOCATIONS"),
        DELETE_HISTORIES("DELETE_HISTORIES"),
        DELETE_ACCOUNTS("DELETE_ACCOUNTS"),
        DELETE_CONTACTS("DELETE_CONTACTS"),
        DELETE_SMARTDEVICES("DELETE_SMARTDEVICES"),
        DELETE_FILTERS("DELETE_FILTERS"),
        DELETE_GROUPS("DELETE_GROUPS"),
        DELETE_FILTERS_CONDITION("DELETE_FILTERS_CONDITION"),
        DELETE_TEMPLATE("DELETE_TEMPLATE"),
        DELETE_LOCATION("DELETE_LOCATION"),
        DELETE_HISTORY("DELETE_HISTORY"),
        DELETE_ACCOUNT("DELETE_ACCOUNT"),
        DELETE_CONTACT("DELETE_CONTACT"),
        DELETE_SMARTDEVICE("DELETE_SMARTDEVICE"),
        CREATE_ACCOUNT("CREATE_ACCOUNT"),
        CREATE_CONTACT("CREATE_CONTACT"),
        CREATE_TEMPLATE("CREATE_TEMPLATE"),
        CREATE_LOCATION("CREATE_LOCATION"),
        CREATE_SMARTDEVICE("CREATE_SMARTDEVICE"),
        CREATE_HISTORY("CREATE_HISTORY"),
        SAVE_ACCOUNT("SAVE_ACCOUNT"),
        SAVE_TEMPLATE("SAVE_TEMPLATE"),
        SAVE_CONTACT("SAVE_CONTACT"),
        SAVE_HISTORY("SAVE_HISTORY"),
        SAVE_SMARTDEVICE("SAVE_SMARTDEVICE"),
        SAVE_LOCATION("SAVE_LOCATION"),
        FIND_ACCOUNT_BY_USERNAME("FIND_ACCOUNT_BY_USERNAME"),
        HAS_UNREAD("HAS_UNREAD"),
        DELETE_ROW_HISTORY("DELETE_ROW_HISTORY"),
        DELETE_ROWS_BY_DISPLAYNAME_AND_TDX_HISTORY("DELETE_ROWS_BY_DISPLAYNAME_AND_TDX_HISTORY"),
        DELETE_ROWS_BY_DISPLAYNAME_HISTORY("DELETE_ROWS_BY_DISPLAYNAME_HISTORY"),
        UPDATE_ROWS_BY_REMOTE_LOG_ID_HISTORY("UPDATE_ROWS_BY_REMOTE_LOG_ID_HISTORY"),
        UPDATE_LOCATIONS("UPDATE_LOCATIONS"),
        UPDATE_SERVICE_CONFIGURATION("UPDATE_SERVICE_CONFIGURATION"),
        CHECK_DISPLAYNAMES("CHECK_DISPLAYNAMES"),
        DELETE_ROWS_BY_REMOTE_ADDRESS_HISTORY("DELETE_ROWS_BY_REMOTE_ADDRESS_HISTORY");


        private String value;

        ActionDB(String text) {
            this.value = text;
        }
        public String getValue() {
            return value;
        }
    }

}
