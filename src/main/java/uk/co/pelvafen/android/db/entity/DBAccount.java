/*
 * Maps one row of the "account" table to a Java object and back. populate reads a row from a
 * Cursor into the fields by column name, and toContentValues writes every field out under the same
 * names. The Cursor constructor simply runs populate. Fields not loaded or set keep their
 * defaults: -1 for the row id and both timestamps, 1 for location sharing and 0 for auto logon.
 */
package uk.co.pelvafen.android.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public class DBAccount {

	public static final String ROW_ID = BaseColumns._ID;
	/** String */
	public static final String ACCOUNT_ID = "account_id";
	/** String - service this account is associated with */
	public static final String SERVICE = "service";
	/** int flag - did this user share their location data? */
	public static final String LOCATION_SHARED = "device_location_shared";
	/** Long - time stamp in milliseconds of the login check */
	public static final String LOGIN_REMOTE_CHECKED_AT = "login_completed_at";
	/** Long - time stamp in milliseconds of the last data sync */
	public static final String DATA_SYNCHED_AT = "data_synched_at";
	/** String cached username */
	public static final String UNAME = "uname";
	/** String cached password */
	public static final String PWD = "pwd";
	/** auto login to this account */
	public static final String AUTO_LOGON = "auto_logon";

	/**
	 * Projection of all nine columns; populate looks columns up by name and does not depend on
	 * this order.
	 */
	public static final String[] ALL_COLS = new String[] {ROW_ID, ACCOUNT_ID, SERVICE, DATA_SYNCHED_AT, LOGIN_REMOTE_CHECKED_AT, UNAME, PWD, LOCATION_SHARED, AUTO_LOGON};
	public static final ArrayList<String> ALL_COLS_LIST = new ArrayList<String>();
	static {
			for (int i=0;i<ALL_COLS.length;i++){
				ALL_COLS_LIST.add(ALL_COLS[i]);
			}
	}
	
	public static final int COL_INT      = 0;
	public static final int COL_STRING   = 1;
	public static final int COL_DATELONG = 2;
	
	public static final String AUTHORITY = "uk.co.pelvafen.android.db.provider.P1MessagingContentProvider";
	public static final String ACCOUNT_TABLE_NAME = "account"; 
	
	private String user = null;
	private String pwd = null;
	/**
	 * -1 marks an account not yet stored; toContentValues omits the id until it is positive.
	 */
	private int rowID = -1;
	private String accountID = null;
	private String service = null;
	private int locationShared = 1;
	private long loginCheckedAtMilli = -1;
	private long dataSynchedAtMilli = -1;
	private int auto_logon = 0;
	
	public DBAccount(){ }
	
	public DBAccount (Cursor cursor){
		this.populate(cursor);
	}
	
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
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
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public int getLocationShared() {
		return locationShared;
	}
	public void setLocationShared(int locationShared) {
		this.locationShared = locationShared;
	}
	public int getAutoLogon() {
		return auto_logon;
	}
	public void setAutoLogon(int auto_logon) {
		this.auto_logon = auto_logon;
	}
	public long getLoginNextCheckTimetMilli() {
		return loginCheckedAtMilli;
	}
	public void setLoginNextCheckTime(long loginCheckedAtMilli) {
		this.loginCheckedAtMilli = loginCheckedAtMilli;
	}
	
	public long getDataSynchedAtMilli() {
		return dataSynchedAtMilli;
	}
	public void setDataSynchedAtMilli(long dataSynchedAtMilli) {
		this.dataSynchedAtMilli = dataSynchedAtMilli;
	}
	public ContentValues toContentValues (){
		ContentValues cv = new ContentValues();
		// Only a positive id is written: rowID 7 puts _id=7, while the default -1 (or 0) puts no
		// _id at all.
		if (rowID > 0){
			cv.put(ROW_ID, rowID);
		}
		cv.put(AUTO_LOGON, auto_logon);
		cv.put(UNAME, this.user);
		cv.put(PWD, this.pwd);
		cv.put(ACCOUNT_ID, this.accountID);
		cv.put(SERVICE, this.service);
		cv.put(LOCATION_SHARED, this.locationShared);
		// Timestamps are written as they are, so an account never checked or synced stores -1.
		cv.put(LOGIN_REMOTE_CHECKED_AT, loginCheckedAtMilli);
		cv.put(DATA_SYNCHED_AT, dataSynchedAtMilli);
		return cv;
	}

	public void populate(Cursor cursor) {
		try {
			if (cursor != null){
				// moveToNext advances from the current position, so a fresh query cursor yields
				// its first row and each later call reads the next row. An empty or exhausted
				// cursor leaves every field untouched.
				if (cursor.moveToNext()){
					// getColumnIndex gives -1 for a column the query did not select; that field
					// keeps its current value, so a narrower projection still works.
					int index = cursor.getColumnIndex(PWD);
					if (index != -1){
						this.setPwd(cursor.getString(index)); 
					}
					
					index = cursor.getColumnIndex(UNAME);
					if (index != -1){
						this.setUser(cursor.getString(index)); 
					}

					index = cursor.getColumnIndex(ACCOUNT_ID);
					if (index != -1){
						this.setAccountID(cursor.getString(index)); 
					}

					index = cursor.getColumnIndex(ROW_ID);
					if (index != -1){
						this.setRowID(cursor.getInt(index)); 
					}
					
					index = cursor.getColumnIndex(LOCATION_SHARED);
					if (index != -1){
						this.setLocationShared(cursor.getInt(index)); 
					}

					index = cursor.getColumnIndex(AUTO_LOGON);
					if (index != -1){
						this.setAutoLogon(cursor.getInt(index)); 
					}

					index = cursor.getColumnIndex(LOGIN_REMOTE_CHECKED_AT);
					if (index != -1){
						this.setLoginNextCheckTime(cursor.getLong(index)); 	
					}
					
					index = cursor.getColumnIndex(DATA_SYNCHED_AT);
					if (index != -1){
						this.setDataSynchedAtMilli(cursor.getLong(index)); 	
					}
					
					index = cursor.getColumnIndex(SERVICE);
					if (index != -1){
						this.setService(cursor.getString(index)); 
					}
				}
			}
		} catch (Exception e){
			Log.e("PageOne", "addAccount Exception",e);
		}
	}

	@Override
	public String toString() {
		return String
				.format("DBAccount [rowid=%s, user=%s, pwd=%s, accountID=%s, service=%s, locationShared=%s, loginCheckedAtMilli=%s, dataSynchedAtMilli=%s]",
						rowID, user, pwd, accountID, service, locationShared,
						loginCheckedAtMilli, dataSynchedAtMilli);
	}

}
