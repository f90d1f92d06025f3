/*
 * Maps one row of the "feed" table to a Java object and back. populate copies values from the
 * cursor's current row by column name, and toContentValues writes the fields under the same names.
 * FeedMode is persisted as its int value in the mode column. DisplayTyple lives only in memory: it
 * is neither written nor read, so a loaded feed has the FEED display type until a caller sets
 * another. Unlike DBAccount, populate does not move the cursor, so callers must position it on a
 * row first.
 */
package uk.co.pelvafen.android.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public class DBFeed {

	/**
	 * Display categories held in memory only; toContentValues and populate never touch them.
	 */
	public enum DisplayTyple {
		ACCOUNT,
		TITLE,
		FEED,
		MANDATORY_FEED
	};

	/** Enum : 
	 * 0: Read Only - The client can read, but not respond to the feed.
	 * 1: Read Response - The client can read and respond to the feed. */
	public enum FeedMode {
		/**
		 * The int in parentheses is what the mode column stores and what populate compares
		 * against.
		 */
		READ_ONLY		(0),
		READ_RESPONSE	(1);

		public int value = 0;

		FeedMode(int value){
			this.value = value;
		}

	};

	/** String */
	public static final String CL_ACCOUNT_ID = "account_id";
	/** int : local only */
	public static final String CL_ROW_ID = BaseColumns._ID;
	/** String : name of the feed. */
	public static final String CL_NAME = "name";
	/** String : description of the feed. */
	public static final String CL_DESCRIPTION = "description";
	/** Int : FeedMode value of the feed. */
	public static final String CL_MODE = "mode";
	/** String - The feeds value. */
	public static final String CL_VALUE = "value";
	/** Long - time stamp - last time this feed was checked. */
	public static final String CL_LAST_REMOTE_CHECKED_AT = "feed_updated_at";
	/** int flag (1 or 0) - 1 : subscribed to this feed. */
	public static final String CL_SUBSCRIBED = "subscribed";

	/**
	 * Projection of all eight columns; populate finds columns by name and does not depend on this
	 * order.
	 */
	public static final String[] ALL_COLS = new String[] {CL_ROW_ID,CL_ACCOUNT_ID, CL_LAST_REMOTE_CHECKED_AT, CL_NAME, CL_VALUE, CL_DESCRIPTION, CL_MODE, CL_SUBSCRIBED};
	public static final ArrayList<String> ALL_COLS_LIST = new ArrayList<String>();
	static {
			for (int i=0;i<ALL_COLS.length;i++){
				ALL_COLS_LIST.add(ALL_COLS[i]);
			}
	}
	
	public static final int COL_INT      = 0;
	public static final int COL_STRING   = 1;
	public static final int COL_DATELONG = 2;
	
	public static final String FEED_TABLE_NAME = "feed"; 

	
	private int rowID = -1;
	private String accountID = null;
	private String name = null;
	/**
	 * "*" stays the value of a feed whose value column has not been read or set.
	 */
	private String value = "*";
	private DisplayTyple displayType = DisplayTyple.FEED;
	private String description = null;
	private FeedMode mode = FeedMode.READ_ONLY;
	private int subscribed = 0;
	private long lastCheckedAtMilli = -1;

	
	
	public DBFeed(){ }
	
	public DBFeed (Cursor cursor){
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


	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}


	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getDescription(){
		return description;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public FeedMode getMode(){
		return mode;
	}

	public void setMode(FeedMode mode){
		this.mode = mode;
	}

	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}


	public int getSubscribed() {
		return subscribed;
	}


	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
	}


	public long getLastCheckedAtMilli() {
		return lastCheckedAtMilli;
	}


	public void setLastCheckedAtMilli(long lastCheckedAtMilli) {
		this.lastCheckedAtMilli = lastCheckedAtMilli;
	}

	public DisplayTyple getDisplayType() {
		return displayType;
	}


	public void setDisplayType(DisplayTyple displayType) {
		this.displayType = displayType;
	}


	public ContentValues toContentValues (){
		ContentValues cv = new ContentValues();
		// Only a positive id is written, so a feed not yet stored (-1) yields values without an
		// _id column.
		if (rowID > 0){
			cv.put(CL_ROW_ID, rowID);
		}
		cv.put(CL_ACCOUNT_ID, accountID);
		cv.put(CL_DESCRIPTION, description);
		// Stored as the enum's int: READ_ONLY as 0, READ_RESPONSE as 1.
		cv.put(CL_MODE, mode.value);
		cv.put(CL_NAME, name);
		cv.put(CL_VALUE, value);
		cv.put(CL_DESCRIPTION, description);
		cv.put(CL_LAST_REMOTE_CHECKED_AT, lastCheckedAtMilli);
		cv.put(CL_SUBSCRIBED, subscribed);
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
			index = cursor.getColumnIndex(CL_DESCRIPTION);
			if (index != -1){
				this.setDescription(cursor.getString(index)); 
			}
			index = cursor.getColumnIndex(CL_LAST_REMOTE_CHECKED_AT);
			if (index != -1){
				this.setLastCheckedAtMilli(cursor.getLong(index));
			}
			index = cursor.getColumnIndex(CL_MODE);
			if (index != -1){
				// Any stored value other than 0 becomes READ_RESPONSE, so both 1 and, say, 5 load
				// as READ_RESPONSE.
				if (cursor.getInt(index) == FeedMode.READ_ONLY.value){
					this.setMode(FeedMode.READ_ONLY);
				} else {
					this.setMode(FeedMode.READ_RESPONSE);
				}
			}
			index = cursor.getColumnIndex(CL_NAME);
			if (index != -1){
				this.setName(cursor.getString(index));
			}
			index = cursor.getColumnIndex(CL_VALUE);
			if (index != -1){
				this.setValue(cursor.getString(index));

			}
			index = cursor.getColumnIndex(CL_ROW_ID);
			if (index != -1){
				this.setRowID(cursor.getInt(index)); 
			}
			index = cursor.getColumnIndex(CL_SUBSCRIBED);
			if (index != -1){
				this.setSubscribed(cursor.getInt(index)); 
			}
		} catch (Exception e){
			Log.e("PageOne", "addAccount Exception",e);
		}
	}

	@Override
	public String toString() {
		return String
				.format("DBFeeds [rowID=%s, accountID=%s, name=%s, description=%s, mode=%s, subscribed=%s, lastCheckedAtMilli=%s]",
						rowID, accountID, name, description, mode, subscribed,
						lastCheckedAtMilli);
	}


}
