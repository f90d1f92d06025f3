/*
 * Declares a content provider that, when the class loads, builds a URI matcher and one column
 * projection map for each data set: accounts, message history, locations, contacts, smart devices
 * and templates. Every projection map sends each column name to the same name, so a requested
 * column passes through unchanged. The six overridden callbacks keep no state and read none of
 * these fields. Queries, type lookups and inserts give null, updates and deletes report zero rows,
 * and creation reports false. The subclasses in this package each add only their own authority
 * string and inherit all of this behaviour.
 */
package uk.co.pelvafen.p1db2.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

import uk.co.pelvafen.p1db2.messaging.P1Messaging;

public class P1MessagingContentProvider extends ContentProvider {
	/**
	 * Being static, it is shared by every instance. The static block below creates it once, when
	 * the class loads, before any instance callback can run.
	 */
	private static final UriMatcher sUriMatcher;

	// *****************************************//
	// Constants
	// Used to set the authority
	public static final String AUTHORITY = "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider";

	// URI Matchers
	private static final int ACCOUNT = 1;
	/**
	 * These are distinct integer codes for UriMatcher.match() to return for registered paths. Two
	 * equal values would make two paths impossible to tell apart.
	 */
	private static final int HISTORY = 2;
	private static final int HISTORY_LIST = 3;
	private static final int HISTORY_MAX_PART = 4;
	private static final int CONTACT = 5;
	private static final int CONTACT_LIST = 6;
	private static final int TEMPLATE = 7;
	private static final int LOCATION = 8;
	private static final int HISTORY_CONVERSATION_LIST = 9;
	private static final int HISTORY_UNREAD_COUNT = 11;
  private static final int SMART_DEVICE = 12;
	// *****************************************//
	// Projection maps
	private static HashMap<String, String> accountProjectionMap;
	private static HashMap<String, String> historyProjectionMap;
	private static HashMap<String, String> replyOptionsProjectionMap;
	private static HashMap<String, String> locationProjectionMap;
	private static HashMap<String, String> contactProjectionMap;
    private static HashMap<String, String> smartDeviceProjectionMap;
    private static HashMap<String, String> templateProjectionMap;

	// *****************************************//
	// Initialise the projection maps and uri matchers
	static {
		// NO_MATCH is the code that match() returns for a URI that fits no registered path. Here
		// it is given as the root node's code.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Account projections
		accountProjectionMap = new HashMap<String, String>();
		// Key and value are the same column name, so the map renames nothing. A column left out of
		// a map simply has no entry in it.
		accountProjectionMap.put("_id", "_id");
		accountProjectionMap.put("service", "service"); // Service name
		accountProjectionMap.put("uname", "uname"); // user name

		accountProjectionMap.put("pwd", "pwd"); // password
		accountProjectionMap.put("lone_worker", "lone_worker"); // Lone worker boolean
		accountProjectionMap.put("admin", "admin"); // Admin boolean
		accountProjectionMap.put("locate", "locate"); // Location boolean

		accountProjectionMap.put("responder", "responder"); // Responder boolean
		accountProjectionMap.put("sos", "sos"); // SOS boolean
		accountProjectionMap.put("device_location_shared", "device_location_shared"); // shared device location boolean

		accountProjectionMap.put("template_synched_at", "template_synched_at"); // when the templates sync was last run
		accountProjectionMap.put("message_synched_at", "message_synched_at"); // when the messages sync was last run
		accountProjectionMap.put("contact_synched_at", "contact_synched_at"); // when the contacts sync was last run
		accountProjectionMap.put("login_completed_at", "login_completed_at"); // when the login was completed
		accountProjectionMap.put("message_last_sync_row_id", "message_last_sync_row_id"); // row id of the last synced message
		accountProjectionMap.put("lwScheduledTime", "lwScheduledTime"); // scheduled lone worker time

		// History projections
		historyProjectionMap = new HashMap<String, String>();
		// History holds message rows. Each map is a separate object, so names such as _id or
		// date_time_milli can appear in several maps without clashing.
		historyProjectionMap.put("_id", "_id");
		historyProjectionMap.put("remote_id", "remote_id");
		historyProjectionMap.put("unique_remote_id", "unique_remote_id");
		historyProjectionMap.put("direction", "direction");

		historyProjectionMap.put("type_id", "type_id");
		historyProjectionMap.put("direction", "direction");
		historyProjectionMap.put("local_address", "local_address");
		historyProjectionMap.put("remote_address", "remote_address");
		historyProjectionMap.put("remote_address_type", "remote_address_type");

		historyProjectionMap.put("remote_address_name", "remote_address_name");
		historyProjectionMap.put("display_name", "display_name");
		historyProjectionMap.put("messagetext", "messagetext");
		historyProjectionMap.put("reply_options", "reply_options");
		historyProjectionMap.put("subject", "subject");

		historyProjectionMap.put("transactionid", "transactionid");
		historyProjectionMap.put("part", "part");
		historyProjectionMap.put("read", "read");
		historyProjectionMap.put("acked", "acked");
		historyProjectionMap.put("latitude", "latitude");
		historyProjectionMap.put("longitude", "longitude");
		historyProjectionMap.put("status", "status");
		historyProjectionMap.put("statusdescription", "statusdescription");
		historyProjectionMap.put("date_time_milli", "date_time_milli");
		historyProjectionMap.put("created_time_milli", "created_time_milli");

		// Location projections
		locationProjectionMap = new HashMap<String, String>();
		// Every key in the location map is also a key in the history map, including latitude and
		// longitude.
		locationProjectionMap.put("_id", "_id");
		locationProjectionMap.put("remote_id", "remote_id");
		locationProjectionMap.put("direction", "direction");

		locationProjectionMap.put("type_id", "type_id");
		locationProjectionMap.put("type_id", "type_id");
		locationProjectionMap.put("remote_address", "remote_address");
		locationProjectionMap.put("remote_address_name", "remote_address_name");
		locationProjectionMap.put("display_name", "display_name");

		locationProjectionMap.put("messagetext", "messagetext");
		locationProjectionMap.put("transactionid", "transactionid");
		locationProjectionMap.put("latitude", "latitude");
		locationProjectionMap.put("longitude", "longitude");
		locationProjectionMap.put("date_time_milli", "date_time_milli");

		// Contact projections
		contactProjectionMap = new HashMap<String, String>();
		// Contact columns cover names, a pager field, three phone fields, email, im, a smart
		// field, billing and service data, status and a timestamp.
		contactProjectionMap.put("_id", "_id");
		contactProjectionMap.put("group_id", "group_id");
		contactProjectionMap.put("first_name", "first_name");
		contactProjectionMap.put("last_name", "last_name");
        contactProjectionMap.put("pager", "pager");
		contactProjectionMap.put("phone1", "phone1");
		contactProjectionMap.put("phone2", "phone2");
		contactProjectionMap.put("phone3", "phone3");
		contactProjectionMap.put("email", "email");
		contactProjectionMap.put("im", "im");
		contactProjectionMap.put("smart", "smart");
		contactProjectionMap.put("billing_ref", "billing_ref");
		contactProjectionMap.put("service_type", "service_type");
		contactProjectionMap.put("status", "status");
		contactProjectionMap.put("date_time_milli", "date_time_milli");

        // SmartDevice projections
        smartDeviceProjectionMap = new HashMap<>();
        // The keys come from P1Messaging.SmartDevice.ALL_COLS, so a column added to that array
        // appears here without editing this class. An empty array gives an empty map.
        for(String s : P1Messaging.SmartDevice.ALL_COLS){
            smartDeviceProjectionMap.put(s,s);
        }

        // Template projections
        templateProjectionMap = new HashMap<>();
        // The template map is filled the same way from P1Messaging.Template.ALL_COLS, one identity
        // entry per listed column.
        for(String s : P1Messaging.Template.ALL_COLS){
            templateProjectionMap.put(s,s);
        }

	}

	/**
	 * Removes nothing and reports zero affected rows for any uri, whatever the selection and its
	 * arguments.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * A null result tells callers that no MIME type is known for the uri.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Stores nothing. A null result means no uri is returned for the inserted values.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		return null;
	}

	/**
	 * ContentProvider reads the returned boolean as whether the provider loaded successfully.
	 * False is returned without any setup; the static maps already exist by this point because
	 * class loading comes before this call.
	 */
	@Override
	public boolean onCreate() {
		return false;
	}

	/**
	 * Every call returns a null Cursor whatever the uri, projection, selection or sort order, so
	 * none of the projection maps above is consulted.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	/**
	 * Changes nothing and reports zero updated rows for any uri and values.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
