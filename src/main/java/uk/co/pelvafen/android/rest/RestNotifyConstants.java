/*
 * Defines the string keys used in REST message maps, tables that rename those keys to
 * content-provider column names, and helpers that turn a key map into ContentValues or into an
 * acknowledgement map. Received maps pass through convertIn2ContentValues, which renames keys with
 * MSG_IN_CONVERSION_TABLE, fills in fixed sender and text for lone-worker and SOS command types,
 * and stamps direction and timestamps. Outgoing Hashtables pass through convertOut2ContentValues
 * with MSG_OUT_CONVERSION_TABLE instead. All tables are static and filled by static initialisers
 * when the class loads, in the order they appear, so every caller shares the same instances.
 */
package uk.co.pelvafen.android.rest;

import android.content.ContentValues;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimeZone;

import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.util.GenericConstants;

public class RestNotifyConstants {

  public static final String READ_IDS =  "read.ids";
  public static final String READ_UIDS =  "read.urrids";
	// Rest Message Responses
	public static final String MSG_DEVICE_ID = "device.id";
	public static final String MSG_DEVICE_TS = "device.timestamp";
	public static final String MSG_DEVICE_FW = "device.fw";
	public static final String MSG_DEVICE_OS = "device.os";
	public static final String MSG_DEVICE_GPS = "device.gps";
	public static final String MSG_DEVICE_ADDR = "device.addr";
	public static final String MSG_DEVICE_BAT = "device.battery";
	public static final String MSG_DEVICE_ROWID = "msg.lid";
	public static final String MSG_DEVICE_REMOTE_ROWID = "msg.rid";
	public static final String MSG_REMOTE_UNIQUE_ROWID = "msg.urrid";
	public static final String MSG_REMOTE_INBOX_UNIQUE_ROWID = "msg.uirid";
	public static final String MSG_TXT_TRUNCATED = "msg.truncated";

	public static final String MSG_SRC = "msg.source";
	public static final String MSG_DEST = "msg.destination";
	public static final String MSG_SRC_FN = "msg.source.fn";
	public static final String MSG_SRC_SN = "msg.source.sn";
	public static final String MSG_TXT = "msg.text";
	public static final String MSG_TYPE = "msg.type";
	public static final String MSG_PART = "msg.part";
	public static final String MSG_TX = "msg.tx";
	public static final String MSG_GPS_ID = "gps.id";
	public static final String MSG_GPS_TS = "gps.timestamp";
	public static final String MSG_GPS_LAT = "gps.lat";
	public static final String MSG_GPS_LNG = "gps.lng";
	public static final String MSG_GPS_ACC = "gps.accuracy";
	public static final String MSG_LW_INTERVAL = "lw.interval";
	public static final String MSG_REMOTE_URL = "remote.url";
	public static final String MSG_REMOTE_LOCATION_SWITCH = "remote.location.enabled";

	public static final String MSG_REPLY_OPTIONS = "msg.reply.options";

	public static final String MSG_READ = "msg.read";
	public static final String MSG_PREFIX = "msg.prefix";

	// Used for synchronisation
	public static final String MSG_SYNC_DIRECTION = "dir";
	public static final String MSG_SYNC_TX = "tx";
	public static final String MSG_SYNC_REMOTE_LOG_ID = "rid";
	public static final String MSG_SYNC_UNIQUE_REMOTE_LOG_ID = "urrid";
	public static final String MSG_SYNC_LOCAL_LOG_ID = "lid";
	public static final String MSG_SYNC_DISPLAY_NAME = "displayname";
	public static final String MSG_SYNC_REMOTE_ADDR = "addr.remote";
	public static final String MSG_SYNC_REMOTE_ADDR_TYPE = "addr.remote.type";
	public static final String MSG_SYNC_LOCAL_ADDR = "addr.local";
	public static final String MSG_SYNC_MSG_TXT = "txt";
	public static final String MSG_SYNC_LAT = "lat";
	public static final String MSG_SYNC_LNG = "lng";
	public static final String MSG_SYNC_TYPE = "type";
	public static final String MSG_SYNC_STATUS = "status";
	public static final String MSG_SYNC_PART = "part";
	public static final String MSG_SYNC_TS = "ts";
	public static final String MSG_SYNC_UP_TS = "uts";
	public static final String MSG_SYNC_READ = "read";
	public static final String MSG_SYNC_DELETED = "deleted";
	public static final String MSG_SYNC_STATUS_DSC = "status.desc";
	public static final String MSG_SYNC_DELIVERED = "delivered";

	/**
	 * Keys of a message map, kept in a fixed order; MSG_COLS_LIST below holds the same keys in the
	 * same order.
	 */
	public static final String[] MSG_ALL_COLS = {
		MSG_DEST,
		MSG_TX,
		MSG_DEVICE_BAT,
		MSG_DEVICE_FW,
		MSG_DEVICE_GPS,
		MSG_DEVICE_ID,
		MSG_DEVICE_OS,
		MSG_DEVICE_TS,
		MSG_GPS_ACC,
		MSG_GPS_ID,
		MSG_GPS_LAT,
		MSG_GPS_LNG,
		MSG_GPS_TS,
		MSG_PART,
		MSG_SRC,
		MSG_TXT,
		MSG_TYPE,
		MSG_SRC_FN,
		MSG_SRC_SN,
		MSG_LW_INTERVAL,
		MSG_REMOTE_URL,
		MSG_REPLY_OPTIONS,
		MSG_READ,
		MSG_DEVICE_ROWID
	};

	/**
	 * The array above is already initialised when this block runs, because static initialisers
	 * execute in textual order.
	 */
	public static final ArrayList<String> MSG_COLS_LIST = new ArrayList<String>();

	static {
		for (int i = 0; i < MSG_ALL_COLS.length; i++) {
			MSG_COLS_LIST.add(MSG_ALL_COLS[i]);
		}
	}

	/**
	 * Column names for messages sent from the device: MSG_SRC maps to local_address and MSG_DEST
	 * to remote_address, the reverse of MSG_IN_CONVERSION_TABLE.
	 */
	public static final Hashtable<String, String> MSG_OUT_CONVERSION_TABLE = new Hashtable<String, String>();

	static {
		MSG_OUT_CONVERSION_TABLE.put(MSG_TXT, "messagetext");
		MSG_OUT_CONVERSION_TABLE.put(MSG_GPS_LAT, "latitude");
		MSG_OUT_CONVERSION_TABLE.put(MSG_GPS_LNG, "longitude");
		MSG_OUT_CONVERSION_TABLE.put(MSG_TYPE, "type_id");
		MSG_OUT_CONVERSION_TABLE.put(MSG_PART, "part");
		MSG_OUT_CONVERSION_TABLE.put(MSG_TX, "transactionid");
		MSG_OUT_CONVERSION_TABLE.put(MSG_SRC, "local_address");
		MSG_OUT_CONVERSION_TABLE.put(MSG_DEST, "remote_address");
	}

	/**
	 * Both unique-row-id keys map to the same unique_remote_id column, so which one survives the
	 * loop would depend on HashMap order; convertIn2ContentValues writes the inbox id again
	 * afterwards so that it takes precedence.
	 */
	public static final Hashtable<String, String> MSG_IN_CONVERSION_TABLE = new Hashtable<String, String>();

	static {
		MSG_IN_CONVERSION_TABLE.put(MSG_REMOTE_UNIQUE_ROWID, "unique_remote_id");
		MSG_IN_CONVERSION_TABLE.put(MSG_REMOTE_INBOX_UNIQUE_ROWID, "unique_remote_id");
		MSG_IN_CONVERSION_TABLE.put(MSG_DEVICE_REMOTE_ROWID, "remote_id");
		MSG_IN_CONVERSION_TABLE.put(MSG_TXT, "messagetext");
		MSG_IN_CONVERSION_TABLE.put(MSG_REPLY_OPTIONS, "reply_options");
		MSG_IN_CONVERSION_TABLE.put(MSG_GPS_LAT, "latitude");
		MSG_IN_CONVERSION_TABLE.put(MSG_GPS_LNG, "longitude");
		MSG_IN_CONVERSION_TABLE.put(MSG_TYPE, "type_id");
		MSG_IN_CONVERSION_TABLE.put(MSG_SRC, "remote_address");
		MSG_IN_CONVERSION_TABLE.put(MSG_DEST, "local_address");
		MSG_IN_CONVERSION_TABLE.put(MSG_TX, "transactionid");
		MSG_IN_CONVERSION_TABLE.put(MSG_PART, "part");
	}

	/**
	 * Only these keys are copied into an acknowledgement; every other key is dropped by
	 * convert2AckTable.
	 */
	private static final ArrayList<String> ACK_CONVERSION = new ArrayList<String>();

	static {
		ACK_CONVERSION.add(MSG_DEST);
		ACK_CONVERSION.add(MSG_TX);
		ACK_CONVERSION.add(MSG_PART);
		ACK_CONVERSION.add(MSG_SRC);
		ACK_CONVERSION.add(MSG_LW_INTERVAL);
		ACK_CONVERSION.add(MSG_REMOTE_UNIQUE_ROWID);
		ACK_CONVERSION.add(MSG_DEVICE_REMOTE_ROWID);
	}

	/**
	 * Maps the short synchronisation keys to column names; MSG_SYNC_DELETED and
	 * MSG_SYNC_STATUS_DSC have no entry here, while MSG_REPLY_OPTIONS reuses the full message key.
	 */
	public static final Hashtable<String, String> SYN_MSG_TABLE = new Hashtable<String, String>();

	static {
		SYN_MSG_TABLE.put(MSG_SYNC_DIRECTION, "direction");
		SYN_MSG_TABLE.put(MSG_SYNC_TX, "transactionid");
		SYN_MSG_TABLE.put(MSG_SYNC_REMOTE_LOG_ID, "remote_id");
		SYN_MSG_TABLE.put(MSG_SYNC_UNIQUE_REMOTE_LOG_ID, "unique_remote_id");
		SYN_MSG_TABLE.put(MSG_SYNC_LOCAL_LOG_ID, "_id");
		SYN_MSG_TABLE.put(MSG_SYNC_DISPLAY_NAME, "display_name");
		SYN_MSG_TABLE.put(MSG_SYNC_REMOTE_ADDR, "remote_address");
		SYN_MSG_TABLE.put(MSG_SYNC_REMOTE_ADDR_TYPE, "remote_address_type");
		SYN_MSG_TABLE.put(MSG_SYNC_LOCAL_ADDR, "local_address");
		SYN_MSG_TABLE.put(MSG_SYNC_MSG_TXT, "messagetext");
		SYN_MSG_TABLE.put(MSG_REPLY_OPTIONS, "reply_options");
		SYN_MSG_TABLE.put(MSG_SYNC_LAT, "latitude");
		SYN_MSG_TABLE.put(MSG_SYNC_LNG, "longitude");
		SYN_MSG_TABLE.put(MSG_SYNC_TYPE, "type_id");
		SYN_MSG_TABLE.put(MSG_SYNC_STATUS, "status");
		SYN_MSG_TABLE.put(MSG_SYNC_PART, "part");
		SYN_MSG_TABLE.put(MSG_SYNC_TS, "created_time_milli");
		SYN_MSG_TABLE.put(MSG_SYNC_UP_TS, "date_time_milli");
		SYN_MSG_TABLE.put(MSG_SYNC_READ, "read");
		SYN_MSG_TABLE.put(MSG_SYNC_DELIVERED, "acked");
	}

	/**
	 * Builds an ack from a received map: keeps listed keys with non-null values, swaps source and
	 * destination, and sets the ack type. Example: {msg.source:A, msg.destination:B, msg.text:hi,
	 * msg.tx:7} becomes {msg.destination:A, msg.source:B, msg.tx:7, msg.type:ack id}. A listed
	 * value that is not a String throws ClassCastException.
	 */
	public static HashMap<String, Object> convert2AckTable(HashMap<String, Object> columns) {
		HashMap<String, Object> data = new HashMap<String, Object>(columns.size());
		Enumeration<String> keys = Collections.enumeration(columns.keySet());
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (ACK_CONVERSION.contains(key)) {
				// Source and destination are swapped so the ack goes back to the sender
				String realKey = key;
				if (key.equalsIgnoreCase(MSG_DEST)) {
					realKey = MSG_SRC;
				} else if (key.equalsIgnoreCase(MSG_SRC)) {
					realKey = MSG_DEST;
				}
				String value = (String) columns.get(key);
				if (value != null) {
					data.put(realKey, value);
				}
			}
			// Runs once per key, so an empty input map returns an empty result without a type.
			data.put(MSG_TYPE, "" + GenericConstants.TypeID.TID_ACK.getValue());
		}
		return data;
	}

	/**
	 * A null map is ignored; with a location all fields are stored as strings, and without one
	 * only the flag "0" is written, leaving any earlier GPS keys in place.
	 */
	public static void setLocationData(HashMap<String, Object> data, Location loc) {
		if (data == null) {
			return;
		}
		if (loc != null) {
			data.put(MSG_DEVICE_GPS, "1");
			data.put(MSG_GPS_LAT, loc.getLatitude() + "");
			data.put(MSG_GPS_LNG, loc.getLongitude() + "");
			data.put(MSG_GPS_ACC, loc.getAccuracy() + "");
			data.put(MSG_GPS_TS, loc.getTime() + "");
		} else {
			data.put(MSG_DEVICE_GPS, "0");
		}
	}

	/**
	 * Produces the row for a received message; the input values are cast to String, so a
	 * non-String value for a mapped key throws ClassCastException.
	 */
	public static ContentValues convertIn2ContentValues(HashMap<String, Object> columns) {
		ContentValues values = new ContentValues();
		Enumeration<String> keys = Collections.enumeration(columns.keySet());
		String uirid = null;
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (MSG_IN_CONVERSION_TABLE.containsKey(key)) {
				// Held until after the loop so the inbox id is written last.
				if (key.equalsIgnoreCase(MSG_REMOTE_INBOX_UNIQUE_ROWID)) {
					uirid = (String) columns.get(key);
				}
				values.put(MSG_IN_CONVERSION_TABLE.get(key), (String) columns.get(key));
			}
		}

		if (uirid != null) {
			values.put("unique_remote_id", uirid);
		}

		// getAsInteger yields -1 when the type is missing or not numeric, so such a map takes
		// neither command branch.
		int typeID = getAsInteger(columns, MSG_TYPE);

		// Command types replace the sender and any received text with fixed values; the final else
		// covers every other lone-worker type.
		if (RestProviderClient.isLoneWorkerCommmand(typeID)) {
			values.put("display_name", "LONEWORKER");
			values.put("remote_address", "LONEWORKER");

			if (typeID == GenericConstants.TypeID.TID_LW_START.getValue()) {
				values.put("messagetext", "Remotely started");
			} else if (typeID == GenericConstants.TypeID.TID_LW_STOP.getValue()) {
				values.put("messagetext", "Remotely stopped");
			} else {
				values.put("messagetext", "Update requested");
			}
		} else if (RestProviderClient.isSosCommmand(typeID)) {
			values.put("display_name", "SOS CENTRE");
			values.put("remote_address", "SOS CENTRE");

			if (typeID == GenericConstants.TypeID.TID_SOS_UPDATE.getValue()) {
				values.put("messagetext", "Remote SOS Update Requested");
			} else if (typeID == GenericConstants.TypeID.TID_SOS.getValue()) {
				values.put("messagetext", "Remote SOS Initiated");
			} else {
				values.put("messagetext", "Remote Test Message");
			}
		}

		// Requires remote_address to be set, either from MSG_SRC or by a command branch; if it is
		// absent, getAsString returns null and toUpperCase throws NullPointerException.
		values.put("display_name", values.getAsString("remote_address").toUpperCase());

		// Direction "1" here and "0" in convertOut2ContentValues distinguish rows built by the two
		// paths.
		values.put("direction", "1");
		GregorianCalendar gc = new GregorianCalendar();
		// GMT's raw offset is zero, so the stored value equals the current epoch milliseconds, and
		// both timestamps get the same value.
		gc.setTimeInMillis(System.currentTimeMillis() + TimeZone.getTimeZone("GMT").getRawOffset());

		values.put("date_time_milli", gc.getTimeInMillis());
		values.put("created_time_milli", gc.getTimeInMillis());
		return values;
	}

	/**
	 * Produces the row for an outgoing message; display_name copies remote_address as is, and
	 * stores null when MSG_DEST was absent instead of throwing.
	 */
	public static ContentValues convertOut2ContentValues(Hashtable<String, String> columns) {
		ContentValues values = new ContentValues();
		Enumeration<String> keys = columns.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (MSG_OUT_CONVERSION_TABLE.containsKey(key)) {
				values.put(MSG_OUT_CONVERSION_TABLE.get(key), columns.get(key));
			}
		}
		values.put("display_name", values.getAsString("remote_address"));
		values.put("direction", "0");

		long dateTime = System.currentTimeMillis();
		values.put("date_time_milli", dateTime);

		values.put("created_time_milli", dateTime);
		return values;
	}

	/**
	 * Returns -1 when the key is missing (parseInt(null) throws NumberFormatException), when the
	 * value is not numeric, or when it is not a String, logging the error to standard error. A
	 * stored value of "-1" therefore cannot be told apart from a failure.
	 */
	public static Integer getAsInteger(HashMap<String, Object> columns, String key) {
		int result = -1;
		try {
			result = Integer.parseInt((String) columns.get(key));
		} catch (Exception e) {
			System.err.println("Error [" + key + "] = " + e.getMessage());
			result = -1;
		}
		return result;
	}

	/**
	 * Same contract as getAsInteger for Hashtable maps; a null key makes Hashtable.get throw
	 * NullPointerException, which is also caught and turned into -1.
	 */
	public static Long getAsLong(Hashtable<String, String> columns, String key) {
		long result = -1;
		try {
			result = Long.parseLong(columns.get(key));
		} catch (Exception e) {
			System.err.println("Error [" + key + "] = " + e.getMessage());
			result = -1;
		}
		return result;
	}
}
