/*
 * Translates notification message fields, held as string tables keyed by NotifyConstants.MSG_TYPE
 * values, into database column values and into acknowledgement replies. The static block fills the
 * lookup tables once, when the class loads. convertIn2ContentValues and convertOut2ContentValues
 * walk an incoming or outgoing message table, keep only the keys their table knows and rename them
 * to columns, then add direction, display name and timestamps. convert2AckTable builds a reply
 * from a received message by keeping a whitelist of keys and swapping source and destination.
 * setLocationData writes GPS fields into a message configuration map.
 */
package uk.co.pelvafen.p1db2.util;

import android.content.ContentValues;
import android.location.Location;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimeZone;

import uk.co.pelvafen.util.GenericConstants;
import uk.co.pelvafen.util.NotifyConstants;

public class DbNotifiyConstants {

	/**
	 * Whitelist of message keys that convert2AckTable copies into an ack; it is private and filled
	 * only by the static block.
	 */
	private static final ArrayList<String> ACK_CONVERSION = new ArrayList<String>();
	
	/**
	 * An Array list containing all possible messages columns acceptable
	 * message parts.
	 */
	public static final ArrayList<String> MSG_COLS_LIST = new ArrayList<String>();
	/**
	 * Outgoing mapping: SRC goes to local_address and DEST to remote_address, the reverse of
	 * MSG_IN_CONVERSION_TABLE, because the local device is the sender here.
	 */
	public static final Hashtable<String, String> MSG_OUT_CONVERSION_TABLE = new Hashtable<String, String>();
	/**
	 * Incoming mapping. Both REMOTE_UNIQUE_ROWID and REMOTE_INBOX_UNIQUE_ROWID land on
	 * unique_remote_id; convertIn2ContentValues decides which value wins when both are present.
	 */
	public static final Hashtable<String, String> MSG_IN_CONVERSION_TABLE = new Hashtable<String, String>();
	/**
	 * Note that SYNC_LOCAL_LOG_ID maps to the _id primary key and SYNC_DELIVERED maps to the acked
	 * column.
	 */
	public static final Hashtable<String, String> SYN_MSG_TABLE = new Hashtable<String, String>();
	
	static{
		/**
		 * Add all acceptable message parts to the ArrayList
		 */
		for (int i = 0; i < NotifyConstants.ALL_COLS.length; i++) {
			MSG_COLS_LIST.add(NotifyConstants.ALL_COLS[i]);
		}
		
		/**
		 * A translation Hashtable for translating message component variable
		 * to Database columns for outgoing messages
		 */
		MSG_OUT_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.TXT.getValue(), "messagetext");
		MSG_OUT_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.GPS_LAT.getValue(), "latitude");
		MSG_OUT_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.GPS_LNG.getValue(), "longitude");
		MSG_OUT_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.TYPE.getValue(), "type_id");
		MSG_OUT_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.PART.getValue(), "part");
		MSG_OUT_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.TX.getValue(), "transactionid");
		MSG_OUT_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.SRC.getValue(), "local_address");
		MSG_OUT_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.DEST.getValue(), "remote_address");
		
		/**
		 * A translation Hashtable for translating message component variable
		 * to Database columns for incoming messages
		 */
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.REMOTE_UNIQUE_ROWID.getValue(), "unique_remote_id");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.REMOTE_INBOX_UNIQUE_ROWID.getValue(), "unique_remote_id");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.DEVICE_REMOTE_ROWID.getValue(), "remote_id");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.TXT.getValue(), "messagetext");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.REPLY_OPTIONS.getValue(), "reply_options");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.GPS_LAT.getValue(), "latitude");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.GPS_LNG.getValue(), "longitude");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.TYPE.getValue(), "type_id");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.SRC.getValue(), "remote_address");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.DEST.getValue(), "local_address");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.TX.getValue(), "transactionid");
		MSG_IN_CONVERSION_TABLE.put(NotifyConstants.MSG_TYPE.PART.getValue(), "part");
		
		
		// Only these keys survive into an ack, so message text, location and every other key are
		// dropped.
		ACK_CONVERSION.add(NotifyConstants.MSG_TYPE.DEST.getValue());
		ACK_CONVERSION.add(NotifyConstants.MSG_TYPE.TX.getValue());
		ACK_CONVERSION.add(NotifyConstants.MSG_TYPE.PART.getValue());
		ACK_CONVERSION.add(NotifyConstants.MSG_TYPE.SRC.getValue());
		ACK_CONVERSION.add(NotifyConstants.MSG_TYPE.LW_INTERVAL.getValue());
		ACK_CONVERSION.add(NotifyConstants.MSG_TYPE.REMOTE_UNIQUE_ROWID.getValue());
		ACK_CONVERSION.add(NotifyConstants.MSG_TYPE.DEVICE_REMOTE_ROWID.getValue());
		
		/**
		 * A translation Hash table for translating message component variables
		 * to database columns when creating HistoryDB Object.
		 */
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_DIRECTION.getValue(), "direction");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_TX.getValue(), "transactionid");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_REMOTE_LOG_ID.getValue(), "remote_id");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_UNIQUE_REMOTE_LOG_ID.getValue(), "unique_remote_id");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_LOCAL_LOG_ID.getValue(), "_id");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_DISPLAY_NAME.getValue(), "display_name");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_REMOTE_ADDR.getValue(), "remote_address");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_REMOTE_ADDR_TYPE.getValue(), "remote_address_type");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_LOCAL_ADDR.getValue(), "local_address");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_MSG_TXT.getValue(), "messagetext");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.REPLY_OPTIONS.getValue(), "reply_options");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_LAT.getValue(), "latitude");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_LNG.getValue(), "longitude");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_TYPE.getValue(), "type_id");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_STATUS.getValue(), "status");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_PART.getValue(), "part");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_TS.getValue(), "created_time_milli");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_UP_TS.getValue(), "date_time_milli");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_READ.getValue(), "read");
		SYN_MSG_TABLE.put(NotifyConstants.MSG_TYPE.SYNC_DELIVERED.getValue(), "acked");
		
		
	}
	
	
	/**
	 * Builds the reply table that acknowledges a received message; the input table is not changed.
	 * For example, an input of DEST=A, SRC=B, TX=7, TXT=hi yields SRC=A, DEST=B, TX=7 and TYPE set
	 * to TID_ACK. The text is dropped, and the swap sends the ack back to the original sender.
	 */
	public static Hashtable<String, String> convert2AckTable(Hashtable<String, String> aTable){
		/**
		 * Now extract the source and destination
		 */
		Hashtable<String, String> retValue = new Hashtable<String, String>(aTable.size());
		Enumeration<String> aEnum = aTable.keys();
		
		while(aEnum.hasMoreElements()){
			String key = aEnum.nextElement();
			// contains uses equals, so the whitelist match is case sensitive even though the swap
			// checks below ignore case.
			if(ACK_CONVERSION.contains(key)){
				/**
				 * the value object is not changed so leave as it is
				 */
				String value = aTable.get(key);

				/**
				 * first convert the source to destination
				 */
				if(key.equalsIgnoreCase(NotifyConstants.MSG_TYPE.DEST.getValue())){
					key = NotifyConstants.MSG_TYPE.SRC.getValue();
				}
				
				else if(key.equalsIgnoreCase(NotifyConstants.MSG_TYPE.SRC.getValue())){
					key = NotifyConstants.MSG_TYPE.DEST.getValue();
				}
				if(value != null){
					retValue.put(key, value);
				}
			}
			// This runs once per key, and repeating it is harmless, but an empty input returns an
			// empty table with no TYPE entry. TYPE is not on the whitelist, so the original
			// message type never reaches the ack.
			retValue.put(NotifyConstants.MSG_TYPE.TYPE.getValue(), ""+GenericConstants.TypeID.TID_ACK.getValue());
		}
		
		return retValue;
	}
	

	/**
     * Fill in the configuration hash map with the location information.
     * If no GPS location then put 0.0 against latitude and longitude variables
     * as well as accuracy, and mark the device GPS flag as off.
     * @param messageConfig
     */
    public static void setLocationData(HashMap<String, Object> messageConfig, Location location){
		
    	// A null map is ignored silently; a null location is handled below as having no fix.
    	if(messageConfig == null){
    		return;
    	}
    	
		if(location != null){
			

			// Values are stored as strings through concatenation: latitude 51.5 becomes "51.5",
			// and the fix time becomes epoch milliseconds written as text.
			messageConfig.put(NotifyConstants.MSG_TYPE.DEVICE_GPS.getValue(), "1");
			messageConfig.put(NotifyConstants.MSG_TYPE.GPS_LAT.getValue(), "" +location.getLatitude());
			messageConfig.put(NotifyConstants.MSG_TYPE.GPS_LNG.getValue(), "" +location.getLongitude());
			messageConfig.put(NotifyConstants.MSG_TYPE.GPS_ACC.getValue(), "" +location.getAccuracy());
			messageConfig.put(NotifyConstants.MSG_TYPE.GPS_TS.getValue(), "" +location.getTime());
		}
		else{
			// GPS_TS is not written in this branch, so a timestamp already in the map from an
			// earlier call stays in place.
			messageConfig.put(NotifyConstants.MSG_TYPE.DEVICE_GPS.getValue(), "0");
			messageConfig.put(NotifyConstants.MSG_TYPE.GPS_LAT.getValue(), "0.0");
			messageConfig.put(NotifyConstants.MSG_TYPE.GPS_LNG.getValue(), "0.0");
			messageConfig.put(NotifyConstants.MSG_TYPE.GPS_ACC.getValue(), "0.0");
		}
	}
	
	
	/**
	 * Turns a received message table into the values for an inbound history row, copying only keys
	 * found in MSG_IN_CONVERSION_TABLE. The source address is required: display_name is derived
	 * from remote_address, and if that value is missing, toUpperCase throws a
	 * NullPointerException.
	 */
	public static ContentValues convertIn2ContentValues(Hashtable<String, String> aTable){
		ContentValues cv = new ContentValues();
		String unique = null;
   		Enumeration<String> aEnum = aTable.keys();
   		while(aEnum.hasMoreElements()){
   			String key = aEnum.nextElement();
   			if(MSG_IN_CONVERSION_TABLE.containsKey(key)){
   				// Hashtable key order is not defined, so when both unique id keys are present
   				// either one could be written last. Remembering the inbox value here lets it be
   				// applied again after the loop.
   				if(key.equalsIgnoreCase(NotifyConstants.MSG_TYPE.REMOTE_INBOX_UNIQUE_ROWID.getValue())){
   					unique = aTable.get(key);
   				}
   				cv.put(MSG_IN_CONVERSION_TABLE.get(key), aTable.get(key));
   			}
   		}
		/**
		 * A unique remote id has been submitted but on inbound all of the
		 * same columns are used so set the unique extracted above.
		 */
	    if(unique != null)
	    	cv.put("unique_remote_id", unique);
	    
	    long type_id = NotifyConstants.getAsInteger(aTable, NotifyConstants.MSG_TYPE.TYPE);
	    // The display name is the remote address in upper case, so "ab12" is shown as "AB12";
	    // outbound rows keep the address as given.
	    cv.put("display_name", cv.getAsString("remote_address").toUpperCase());
	    // Direction 1 marks inbound rows; convertOut2ContentValues writes 0.
	    cv.put("direction", "1");
	    
	    TimeZone tz = TimeZone.getTimeZone("GMT");
	    GregorianCalendar gc = new GregorianCalendar();
	    // The GMT raw offset is zero, so this adds nothing and the stored value is the current
	    // epoch time in milliseconds.
	    gc.setTimeInMillis(System.currentTimeMillis() + tz.getRawOffset());
	    
        // Both timestamps get the same value, so a new inbound row starts with equal created and
        // updated times.
        cv.put("date_time_milli", gc.getTimeInMillis());
        cv.put("created_time_milli", gc.getTimeInMillis());
		return cv;
	}
	
	
	/**
	 * Turns an outgoing message table into row values through MSG_OUT_CONVERSION_TABLE, so
	 * REPLY_OPTIONS and the remote row ids are not copied. If DEST is absent, remote_address is
	 * missing and display_name is put as null instead of throwing.
	 */
	public static ContentValues convertOut2ContentValues(Hashtable<String, String> aTable){

		ContentValues cv = new ContentValues();
		
		/**
		 * Convert the message components to database columns for the outbound message
		 */
   		Enumeration<String> aEnum = aTable.keys();
   		while(aEnum.hasMoreElements()){
   			String key = aEnum.nextElement();
   			if(MSG_OUT_CONVERSION_TABLE.containsKey(key)){
   				cv.put(MSG_OUT_CONVERSION_TABLE.get(key), aTable.get(key));
   			}
   		}
   		 
		
   		/**
   		 * Calculate the display name and set up the remote contact display
   		 * string.
   		 */
	    cv.put("display_name", cv.getAsString("remote_address"));
	    cv.put("direction", "0");
	    
	    // A single read of the clock keeps the created and updated times identical.
	    long currentTime = System.currentTimeMillis();

	    cv.put("date_time_milli", currentTime);
	    cv.put("created_time_milli", currentTime);
	    return cv;
	}
	
	
	
}
