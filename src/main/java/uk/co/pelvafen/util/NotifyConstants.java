/*
 * Defines the string keys used in message and sync maps, the column names of a local message
 * history table, and the lookup tables that translate one into the other. Keys come from
 * MSG_TYPE.getValue(); the static blocks fill lists and Hashtables with them when the class is
 * first loaded, in source order. The conversion tables map outgoing, incoming and sync messages to
 * History columns. convertOut2ContentValues uses the outgoing table to build a ContentValues row,
 * and getAsInteger and getAsLong read numeric fields from string maps keyed by MSG_TYPE.
 */
package uk.co.pelvafen.util;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class NotifyConstants {
	
	/**
	 * Pairs each account-related constant with the string that getValue returns.
	 */
	public enum ACC_TYPE{
		P1_ACCOUNT_TYPE("uk.co.pelvafen.ACCOUNT"),
		P1_AUTHTOKEN_TYPE("uk.co.pelvafen.sync");

        private String value;
        
    	private ACC_TYPE(String value){ this.value = value;}

        public String getValue() {
            return value;
        }
     }
	
	/**
	 * Each constant carries the map key used on the wire; the name is only the Java handle, so
	 * lookups must go through getValue(). The short SYNC_* keys feed SYN_MSG_TABLE, and the dotted
	 * msg.*, device.*, gps.* keys feed the column arrays and the in/out conversion tables.
	 */
	public enum MSG_TYPE{
		READ_IDS("read.ids"),
		READ_UIDS("read.urrids"),
		SYNC_DIRECTION("dir"),
		SYNC_TX("tx"),
		SYNC_REMOTE_LOG_ID("rid"),
		SYNC_UNIQUE_REMOTE_LOG_ID("urrid"),
		SYNC_LOCAL_LOG_ID("lid"),
		SYNC_DISPLAY_NAME("displayname"),
		SYNC_REMOTE_ADDR("addr.remote"),
		SYNC_REMOTE_ADDR_TYPE("addr.remote.type"),
		SYNC_LOCAL_ADDR("addr.local"),
		SYNC_MSG_TXT("txt"),
		REPLY_OPTIONS("msg.reply.options"),
		SYNC_LAT("lat"),
		SYNC_LNG("lng"),
		SYNC_TYPE("type"),
		SYNC_STATUS("status"),
		SYNC_STATUS_DSC("status.desc"),
		SYNC_PART("part"),
		SYNC_TS("ts"),
		SYNC_UP_TS("uts"),
		SYNC_READ("read"),
		SYNC_DELIVERED("delivered"),
		SYNC_DELETED("deleted"),
        TXT("msg.text"),
        PREFIX("msg.prefix"),
        TXT_TRUNCATED("msg.truncated"),
        TX("msg.tx"),
        PART("msg.part"),
        TYPE("msg.type"),
        DEVICE_TS("device.timestamp"),
        DEVICE_OS("device.os"),
        DEVICE_FW("device.fw"),
        DEVICE_BAT("device.battery"),
        DEVICE_GPS("device.gps"),
        DEVICE_ID("device.id"),
        DEVICE_ADDR("device.addr"),
        SRC("msg.source"),
        SRC_FN("msg.source.fn"),
        SRC_SN("msg.source.sn"),
        DEST("msg.destination"),
        GPS_ID("gps.id"),
        GPS_LAT("gps.lat"),
        GPS_LNG("gps.lng"),
        GPS_TS("gps.timestamp"),
        GPS_ACC("gps.accuracy"),
        LW_INTERVAL("lw.interval"),
        READ("msg.read"),
        DEVICE_ROWID("msg.lid"),
        DEVICE_REMOTE_ROWID("msg.rid"),
        REMOTE_UNIQUE_ROWID("msg.urrid"),
        REMOTE_INBOX_UNIQUE_ROWID("msg.uirid"),
        REMOTE_URL("remote.url"),
        REMOTE_LOCATION_SWITCH("remote.location.enabled");
        
        private String value;
        
    	private MSG_TYPE(String value){ this.value = value;}

        public String getValue() {
            return value;
        }
     }
	
	/**
	 * Looks up the key's string value and parses it. Any exception, including parseInt(null) for a
	 * missing key or a non-numeric value, is printed to stderr and gives -1. A stored "-1"
	 * therefore looks the same as a failure. Example: {"msg.part":"3"} with PART gives 3, and an
	 * empty table gives -1.
	 */
	public static Integer getAsInteger(final Hashtable<String,String> table, final MSG_TYPE key){
		try{
			return Integer.parseInt(table.get(key.getValue()));
		}catch(Exception e){
			System.err.println("Error ["+key+"] = " + e.getMessage());
		}		
		return -1;		
	}
	
	/**
	 * Works like getAsInteger but parses a long, so values above Integer.MAX_VALUE such as
	 * millisecond timestamps still parse. Any failure prints to stderr and returns -1L.
	 */
	public static Long getAsLong(final Hashtable<String,String> table, final MSG_TYPE key){
		try{
			return Long.parseLong(table.get(key.getValue()));
		}catch(Exception e){
			System.err.println("Error ["+key+"] = " + e.getMessage());
		}		
		return (long) -1;		
	}
	
	/**
	 * Lists the string values of 24 MSG_TYPE keys, covering device, GPS, routing and message
	 * fields. It does not include the SYNC_* keys.
	 */
	public static final String[] ALL_COLS = new String[]{
        MSG_TYPE.DEST.getValue(),
        MSG_TYPE.TX.getValue(),
        MSG_TYPE.DEVICE_BAT.getValue(),
        MSG_TYPE.DEVICE_FW.getValue(),
        MSG_TYPE.DEVICE_GPS.getValue(),
        MSG_TYPE.DEVICE_ID.getValue(),
        MSG_TYPE.DEVICE_OS.getValue(),
        MSG_TYPE.DEVICE_TS.getValue(),
        MSG_TYPE.GPS_ACC.getValue(),
        MSG_TYPE.GPS_ID.getValue(),
        MSG_TYPE.GPS_LAT.getValue(),
        MSG_TYPE.GPS_LNG.getValue(),
        MSG_TYPE.GPS_TS.getValue(),
        MSG_TYPE.PART.getValue(),
        MSG_TYPE.SRC.getValue(),
        MSG_TYPE.TXT.getValue(),
        MSG_TYPE.TYPE.getValue(),
        MSG_TYPE.SRC_FN.getValue(),
        MSG_TYPE.SRC_SN.getValue(),
        MSG_TYPE.LW_INTERVAL.getValue(),
        MSG_TYPE.REMOTE_URL.getValue(),
        MSG_TYPE.REPLY_OPTIONS.getValue(),
        MSG_TYPE.READ.getValue(),
        MSG_TYPE.DEVICE_ROWID.getValue()
	};
	
	/**
	 * Holds the same 24 keys in the same order as ALL_COLS, and it is the array copied into
	 * MSG_COLS_LIST.
	 */
	public static final String[] MSG_ALL_COLS = new String[]{
        MSG_TYPE.DEST.getValue(),
        MSG_TYPE.TX.getValue(),
        MSG_TYPE.DEVICE_BAT.getValue(),
        MSG_TYPE.DEVICE_FW.getValue(),
        MSG_TYPE.DEVICE_GPS.getValue(),
        MSG_TYPE.DEVICE_ID.getValue(),
        MSG_TYPE.DEVICE_OS.getValue(),
        MSG_TYPE.DEVICE_TS.getValue(),
        MSG_TYPE.GPS_ACC.getValue(),
        MSG_TYPE.GPS_ID.getValue(),
        MSG_TYPE.GPS_LAT.getValue(),
        MSG_TYPE.GPS_LNG.getValue(),
        MSG_TYPE.GPS_TS.getValue(),
        MSG_TYPE.PART.getValue(),
        MSG_TYPE.SRC.getValue(),
        MSG_TYPE.TXT.getValue(),
        MSG_TYPE.TYPE.getValue(),
        MSG_TYPE.SRC_FN.getValue(),
        MSG_TYPE.SRC_SN.getValue(),
        MSG_TYPE.LW_INTERVAL.getValue(),
        MSG_TYPE.REMOTE_URL.getValue(),
        MSG_TYPE.REPLY_OPTIONS.getValue(),
        MSG_TYPE.READ.getValue(),
        MSG_TYPE.DEVICE_ROWID.getValue()
	};
	
	//Syn Server Ack converter
	private static final ArrayList<String> ACK_CONVERSION = new ArrayList<String>();
	/**
	 * Filled from MSG_ALL_COLS by the next static block. That only works because MSG_ALL_COLS is
	 * declared above it: static initializers run in source order, and the qualified reference
	 * would see null, not a compile error, if the block were moved earlier.
	 */
	public static final ArrayList<String> MSG_COLS_LIST = new ArrayList<String>();
	static{
        for(int i = 0; i < NotifyConstants.MSG_ALL_COLS.length; i++){
            MSG_COLS_LIST.add(NotifyConstants.MSG_ALL_COLS[i]);
        }
	}
	//convert into jSon db columns

    public static final Hashtable<String,String> MSG_OUT_CONVERSION_TABLE = new Hashtable<String,String>();
	static{
		// An outgoing message is sent from this device, so SRC maps to LOCAL_ADDR and DEST to
		// REMOTE_ADDR. Keys absent from this table are dropped by convertOut2ContentValues.
		MSG_OUT_CONVERSION_TABLE.put(MSG_TYPE.TXT.getValue(), History.MESSAGE_TEXT);
        MSG_OUT_CONVERSION_TABLE.put(MSG_TYPE.GPS_LAT.getValue(), History.LATITUDE);
        MSG_OUT_CONVERSION_TABLE.put(MSG_TYPE.GPS_LNG.getValue(), History.LONGITUDE);
        MSG_OUT_CONVERSION_TABLE.put(MSG_TYPE.TYPE.getValue(), History.TYPE);
        MSG_OUT_CONVERSION_TABLE.put(MSG_TYPE.PART.getValue(), History.PART);
        MSG_OUT_CONVERSION_TABLE.put(MSG_TYPE.TX.getValue(), History.TX_ID);
        MSG_OUT_CONVERSION_TABLE.put(MSG_TYPE.SRC.getValue(), History.LOCAL_ADDR);
        MSG_OUT_CONVERSION_TABLE.put(MSG_TYPE.DEST.getValue(), History.REMOTE_ADDR);
	}
	
    /**
     * Maps the keys of an incoming message to History columns. Address roles are the reverse of
     * the outgoing table: SRC becomes REMOTE_ADDR and DEST becomes LOCAL_ADDR.
     */
    public static final Hashtable<String,String> MSG_IN_CONVERSION_TABLE = new Hashtable<String,String>();
    static{
    	// Both the msg.urrid and msg.uirid keys land in REMOTE_ULOG_ID, so if a message carries
    	// both, whichever the caller writes last wins.
    	MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.REMOTE_UNIQUE_ROWID.getValue(), History.REMOTE_ULOG_ID);
    	MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.REMOTE_INBOX_UNIQUE_ROWID.getValue(), History.REMOTE_ULOG_ID);
    	MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.DEVICE_REMOTE_ROWID.getValue(), History.REMOTE_LOG_ID);
        MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.TXT.getValue(), History.MESSAGE_TEXT);
        MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.REPLY_OPTIONS.getValue(), History.REPLY_OPTIONS);
        MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.GPS_LAT.getValue(), History.LATITUDE);
        MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.GPS_LNG.getValue(), History.LONGITUDE);
        MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.TYPE.getValue(), History.TYPE);
        MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.SRC.getValue(), History.REMOTE_ADDR);
        MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.DEST.getValue(), History.LOCAL_ADDR);
        MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.TX.getValue(), History.TX_ID);
        MSG_IN_CONVERSION_TABLE.put(MSG_TYPE.PART.getValue(), History.PART);
    }
    
    /**
     * Maps the short sync keys to History columns; it is filled in the static block below.
     */
    public static final Hashtable<String,String> SYN_MSG_TABLE = new Hashtable<String,String>();
    
	static{        
		// Seven keys go into the private ACK_CONVERSION list: destination, transaction, part,
		// source, interval and the two remote row ids.
		ACK_CONVERSION.add(MSG_TYPE.DEST.getValue());
		ACK_CONVERSION.add(MSG_TYPE.TX.getValue());
		ACK_CONVERSION.add(MSG_TYPE.PART.getValue());
		ACK_CONVERSION.add(MSG_TYPE.SRC.getValue());
		ACK_CONVERSION.add(MSG_TYPE.LW_INTERVAL.getValue());
		ACK_CONVERSION.add(MSG_TYPE.REMOTE_UNIQUE_ROWID.getValue());
		ACK_CONVERSION.add(MSG_TYPE.DEVICE_REMOTE_ROWID.getValue());
		
    	// Each short sync key names one History column; for example "lid" maps to the local "_id"
    	// row key, and "rid" and "urrid" map to the remote ids.
    	SYN_MSG_TABLE.put(MSG_TYPE.SYNC_DIRECTION.getValue(), History.DIRECTION);
    	SYN_MSG_TABLE.put(MSG_TYPE.SYNC_TX.getValue(), History.TX_ID);
    	SYN_MSG_TABLE.put(MSG_TYPE.SYNC_REMOTE_LOG_ID.getValue(), History.REMOTE_LOG_ID);
    	SYN_MSG_TABLE.put(MSG_TYPE.SYNC_UNIQUE_REMOTE_LOG_ID.getValue(), History.REMOTE_ULOG_ID);
    	SYN_MSG_TABLE.put(MSG_TYPE.SYNC_LOCAL_LOG_ID.getValue(), History.HISTORY_ROW_ID);
    	SYN_MSG_TABLE.put(MSG_TYPE.SYNC_DISPLAY_NAME.getValue(), History.DISPLAY_NAME);
    	SYN_MSG_TABLE.put(MSG_TYPE.SYNC_REMOTE_ADDR.getValue(), History.REMOTE_ADDR);
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_REMOTE_ADDR_TYPE.getValue(), History.REMOTE_ADDR_TYPE);
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_LOCAL_ADDR.getValue(), History.LOCAL_ADDR);
		
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_MSG_TXT.getValue(), History.MESSAGE_TEXT);
		// Reply options keep the dotted msg.reply.options key rather than a short sync key.
		SYN_MSG_TABLE.put(MSG_TYPE.REPLY_OPTIONS.getValue(), History.REPLY_OPTIONS);
		
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_LAT.getValue(), History.LATITUDE);
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_LNG.getValue(), History.LONGITUDE);
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_TYPE.getValue(), History.TYPE);
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_STATUS.getValue(), History.STATUS);
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_PART.getValue(), History.PART);
		// "ts" fills the creation time and "uts" fills the last-modified time, the two columns
		// convertOut2ContentValues sets to the same instant.
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_TS.getValue(), History.CREATEDDATETIMEMILLI);
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_UP_TS.getValue(), History.DATETIMEMILLI);
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_READ.getValue(), History.READ);
		// A "delivered" flag from sync is stored in the ACKED column.
		SYN_MSG_TABLE.put(MSG_TYPE.SYNC_DELIVERED.getValue(), History.ACKED);
	}
	
	/**
	 * Implements BaseColumns, and HISTORY_ROW_ID reuses the "_id" name, so the table keeps the
	 * row-id column Android expects.
	 */
	public final static class History implements BaseColumns {
		
		//replaces _id, unique key value for log entry in History
		public static final String HISTORY_ROW_ID = "_id";
		//The corresponding remote rowid for this log entry
		public static final String REMOTE_LOG_ID = "remote_id";
		//The unique rowid for this log entry in exchanges between server and client
		public static final String REMOTE_ULOG_ID = "unique_remote_id";
		/**
		 * Set to "0" for outgoing rows by convertOut2ContentValues; synced rows take it from the
		 * "dir" key.
		 */
		public static final String DIRECTION = "direction";
		/**
		 * Filled from the msg.type key in both message tables and from "type" in sync.
		 */
		public static final String TYPE = "type_id";
		//local address of account the message was sent from/to
		public static final String LOCAL_ADDR = "local_address";
		//remote account the message was sent from/to
		public static final String REMOTE_ADDR = "remote_address";
		//type of the remote account address
		public static final String REMOTE_ADDR_TYPE = "remote_address_type";
		//name of the remote account address
		public static final String REMOTE_ADDR_NAME = "remote_address_name";
		//display name for user
		public static final String DISPLAY_NAME = "display_name";
		//message contents
		public static final String MESSAGE_TEXT = "messagetext";
		//message subject
		public static final String SUBJECT = "subject";
		//identifier for grouped segments of a message from smsmanager
		public static final String TX_ID = "transactionid";
		//segment of a grouped message
		public static final String PART = "part";
		//reply options offered with the message
		public static final String REPLY_OPTIONS = "reply_options";
		//Flag that indicates whether message has been read by user
		public static final String READ = "read";
		//used in conjunction with server
		public static final String ACKED = "acked";
		//used in conjunction with location update
		public static final String LATITUDE = "latitude";
		//used in conjunction with location update
		public static final String LONGITUDE = "longitude";
		/**
		 * Filled from the sync "status" key.
		 */
		public static final String STATUS = "status";
		//Human readable description of the message Status
		public static final String STATUS_DESCRIPTION = "statusdescription";
		//time last modified, in milliseconds
		public static final String DATETIMEMILLI = "date_time_milli";
		//time created, in milliseconds
		public static final String CREATEDDATETIMEMILLI = "created_time_milli";
		
		/**
		 * Private, so History acts only as a holder of column-name constants.
		 */
		private History(){
			
		}
	    
	    /**
	     * Lists every column constant declared in History, 23 in all, with the row id first.
	     */
	    public static final String[] ALL_COLS =  new String[]{
				HISTORY_ROW_ID,
				REMOTE_LOG_ID,
				REMOTE_ULOG_ID,
				DIRECTION,
				TYPE,
				LOCAL_ADDR,
				REMOTE_ADDR,
				REMOTE_ADDR_TYPE,
				REMOTE_ADDR_NAME,
				DISPLAY_NAME,
				MESSAGE_TEXT,
				SUBJECT,
				TX_ID,
				PART,
				REPLY_OPTIONS,
				READ,
				ACKED,
				LATITUDE,
				LONGITUDE,
				STATUS,
				STATUS_DESCRIPTION,
				DATETIMEMILLI,
				CREATEDDATETIMEMILLI
		};
	}
	
	//Strip and convert to a content value object
	public static ContentValues convertOut2ContentValues(final HashMap<String,Object> msgOut){
		// Only keys found in MSG_OUT_CONVERSION_TABLE are copied, under their column names; each
		// value is cast to String, so a non-String value throws ClassCastException. Example:
		// {"msg.destination":"R1","msg.text":"hi","device.id":"x"} gives remote_address=R1 and
		// messagetext=hi, and device.id is dropped.
		final ContentValues outCv = new ContentValues();
		for(final String key : msgOut.keySet()){
			if(MSG_OUT_CONVERSION_TABLE.containsKey(key))
				outCv.put(MSG_OUT_CONVERSION_TABLE.get(key), (String)msgOut.get(key));
		}
		
		//we know it's out
		outCv.put(History.DISPLAY_NAME, outCv.getAsString(History.REMOTE_ADDR));
		// "0" marks the row as outgoing and is stored as a string, not an integer.
		outCv.put(History.DIRECTION, "0");
		
		// One reading of the clock is used for both timestamps, so a new row's created and
		// modified times are equal.
		final long now = System.currentTimeMillis();
		outCv.put(History.DATETIMEMILLI, now);
		outCv.put(History.CREATEDDATETIMEMILLI, now);
		return outCv;
	}

}
