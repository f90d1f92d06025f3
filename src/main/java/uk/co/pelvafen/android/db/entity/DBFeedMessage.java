/*
 * Maps one row of the "feed_message" table, a feed message with a circular zone given by lat, lng
 * and radius, to a Java object and back. populate copies columns from the cursor's current row by
 * name without moving the cursor, and toContentValues writes the fields under the same names. The
 * mode reuses DBFeed.FeedMode and is stored as its int value. The creation time is assigned
 * lazily. The first call to getCreated, including the one inside toContentValues, stamps the
 * current clock time if none was set or loaded, and that time then stays fixed.
 */
package uk.co.pelvafen.android.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public class DBFeedMessage {

	public static final String CL_ROW_ID = BaseColumns._ID;
	/** String */
	public  static final String CL_ACCOUNT_ID = "account_id";
	/** Long : unique message id */
	public static final String CL_UFEED_ID = "umessage_id";
	/* Enum : 0: Read Only - The client can read, but not respond to the feed. 1: Read Response - The client can read and respond to the feed.*/
	public static final String CL_MODE = "mode";
	/* Long - time in milliseconds when this message was created.*/
	public static final String CL_CREATED = "created";
	/* String - The channel name.*/
	public static final String CL_CHANNEL_NAME = "channel";
	/* String - image */
	public static final String CL_IMAGE = "image";
	/* String - description */
	public static final String CL_DESCRIPTION = "description";
	/* String - message text */
    public static final String CL_TEXT = "text";
	/* Int (enum): The message type*/
    public static final String CL_TYPE = "type";
	/** REAL - Latitude of the centre of the alert zone in decimal degrees. */
	public static final String CL_LAT = "lat";
	/** REAL - Longitude of the centre of the alert zone in decimal degrees. */
	public static final String CL_LNG = "lng";
	/** INT - The radius of the circular boundary in metres. */
	public static final String CL_RADIUS = "radius";

	/**
	 * Projection of all thirteen columns; populate finds columns by name and does not depend on
	 * this order.
	 */
	public static final String[] ALL_COLS = new String[] {CL_ROW_ID, CL_UFEED_ID, CL_MODE, CL_ACCOUNT_ID, CL_CHANNEL_NAME, CL_DESCRIPTION, CL_IMAGE, CL_TEXT, CL_TYPE, CL_LAT, CL_LNG, CL_RADIUS, CL_CREATED};
	public static final ArrayList<String> ALL_COLS_LIST = new ArrayList<String>();
	static {
			for (int i=0;i<ALL_COLS.length;i++){
				ALL_COLS_LIST.add(ALL_COLS[i]);
			}
	}
	
	
	public static final int COL_INT      = 0;
	public static final int COL_STRING   = 1;
	public static final int COL_DATELONG = 2;
	
	public static final String FEED_MESSAGE_TABLE_NAME = "feed_message"; 
	
	
	
	/**
	 * -1 marks a message not yet stored; toContentValues omits the id until it is positive.
	 */
	private int rowID = -1;
	/**
	 * Holds the umessage_id column; -1 until loaded or set.
	 */
	private long uniqueFeedID = -1;
	private String accountID = null;
	private DBFeed.FeedMode mode = DBFeed.FeedMode.READ_ONLY;
	private String channel = null;
	private String description = null;
	private String text = null;
	private int type = 0;
	/**
	 * Latitude, longitude and radius stay 0 until a row or setter supplies them.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private int radius = 0;
	/**
	 * -1 means no creation time yet; getCreated replaces it on first read.
	 */
	private long created = -1;
	
	
	public DBFeedMessage(){ }
	
	public DBFeedMessage (Cursor cursor){
		this.populate(cursor);
	}
	
	public int getRowID() {
		return rowID;
	}

	public void setRowID(int rowID) {
		this.rowID = rowID;
	}

	public String getAccountID() {
		return accountID;
	}
	
	public void setAccountID(String accounID) {
		this.accountID = accounID;
	}

	public long getUniqueFeedID() {
		return uniqueFeedID;
	}

	public void setUniqueFeedID(long uniqueID) {
		this.uniqueFeedID = uniqueID;
	}

	public DBFeed.FeedMode getMode() {
		return mode;
	}

	public void setMode(DBFeed.FeedMode mode) {
		this.mode = mode;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public long getCreated() {
		// Suppose a new message is first saved at clock time T: created becomes T, and saving it
		// again later still writes T because the field is no longer -1. A value of -1 that was
		// loaded or set is replaced the same way.
		if (created == -1){
			created = System.currentTimeMillis();
		}
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}
	
	
	public ContentValues toContentValues (){
		ContentValues cv = new ContentValues();
		// Only a positive id is written, so an unsaved message carries no _id value.
		if (rowID > 0){
			cv.put(CL_ROW_ID, rowID);
		}
		cv.put(CL_ACCOUNT_ID, accountID);
		cv.put(CL_UFEED_ID, uniqueFeedID);
		cv.put(CL_CHANNEL_NAME, channel);
		cv.put(CL_DESCRIPTION, description);
		// Goes through getCreated rather than the field, so a message never given a time is stored
		// with the current time instead of -1.
		cv.put(CL_CREATED, getCreated());
		// The mode is stored as its int: READ_ONLY as 0, READ_RESPONSE as 1.
		cv.put(CL_MODE, mode.value);
		cv.put(CL_TEXT, text);
		cv.put(CL_LAT, latitude);
		cv.put(CL_LNG, longitude);
		cv.put(CL_RADIUS, radius);
		cv.put(CL_TYPE, type);
		return cv;
	}

	public void populate(Cursor cursor) {
		try {

			int index = cursor.getColumnIndex(CL_ACCOUNT_ID);
			// A column missing from the projection gives -1 here, so that field keeps its current
			// value.
			if (index != -1){
				this.setAccountID(cursor.getString(index)); 
			}
			index = cursor.getColumnIndex(CL_UFEED_ID);
			if (index != -1){
				this.setUniqueFeedID(cursor.getLong(index));
			}
			index = cursor.getColumnIndex(CL_CHANNEL_NAME);
			if (index != -1){
				this.setChannel(cursor.getString(index));
			}
			index = cursor.getColumnIndex(CL_DESCRIPTION);
			if (index != -1){
				this.setDescription(cursor.getString(index)); 
			}
			index = cursor.getColumnIndex(CL_CREATED);
			if (index != -1){
				// A loaded time replaces any time getCreated assigned earlier.
				this.setCreated(cursor.getLong(index));
			}
			index = cursor.getColumnIndex(CL_MODE);
			if (index != -1){
				// Any stored value other than 0 loads as READ_RESPONSE.
				if (cursor.getInt(index) == DBFeed.FeedMode.READ_ONLY.value){
					this.setMode(DBFeed.FeedMode.READ_ONLY);
				} else {
					this.setMode(DBFeed.FeedMode.READ_RESPONSE);
				}
			}
			index = cursor.getColumnIndex(CL_ROW_ID);
			if (index != -1){
				this.setRowID(cursor.getInt(index)); 
			}
			
			index = cursor.getColumnIndex(CL_TEXT);
			if (index != -1){
				this.setText(cursor.getString(index)); 
			}
			
			index = cursor.getColumnIndex(CL_TYPE);
			if (index != -1){
				this.setType(cursor.getInt(index)); 
			}
			index = cursor.getColumnIndex(CL_RADIUS);
			if (index != -1){
				this.setRadius(cursor.getInt(index));
			}
			index = cursor.getColumnIndex(CL_LAT);
			if (index != -1){
				this.setLatitude(cursor.getDouble(index));
			}
			index = cursor.getColumnIndex(CL_LNG);
			if (index != -1){
				this.setLongitude(cursor.getDouble(index));
			}
		} catch (Exception e){
			Log.e("PageOne", "addAccount Exception",e);
		}
	}

	@Override
	public String toString() {
		return String
				.format("DBFeedMessage [rowID=%s, accountID=%s, channel=%s, description=%s, text=%s, type=%s, created=%s]",
						rowID, accountID, channel, description, text, type,
						created);
	}
	
	
}
