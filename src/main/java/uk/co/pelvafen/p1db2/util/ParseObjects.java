/*
 * Converts a HistoryDB entity into Android ContentValues keyed by the history table's column
 * names.
 */
package uk.co.pelvafen.p1db2.util;

import android.content.ContentValues;

import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.HistoryDBDao;

public class ParseObjects {

	
	/**
	 * Copies each non-null field of the entity under its column name and skips null fields, so a
	 * partly filled entity produces values only for the fields it has. When these values are
	 * passed to an SQLite update, columns left out keep their stored values. _id is included
	 * whenever it is set. A null entity returns null rather than empty values, so callers must
	 * check the result.
	 */
	public static ContentValues parseHistoryDBtoContentValues(HistoryDB history){
		if(history != null){
			ContentValues cv = new ContentValues();
			if(history.getId() != null) cv.put("_id", history.getId());
			if(history.getRemote_id() != null) cv.put("remote_id", history.getRemote_id());
			if(history.getUnique_remote_id() != null) cv.put("unique_remote_id", history.getUnique_remote_id());
			if(history.getDirection() != null) cv.put("direction", history.getDirection());
			if(history.getType_id() != null) cv.put("type_id", history.getType_id());
			if(history.getLocal_address() != null) cv.put("local_address", history.getLocal_address());
			if(history.getRemote_address() != null) cv.put("remote_address", history.getRemote_address());
			if(history.getRemote_address_type() != null) cv.put("remote_address_type", history.getRemote_address_type());
			if(history.getRemote_address_name() != null) cv.put("remote_address_name", history.getRemote_address_name());
			if(history.getDisplay_name() != null) cv.put("display_name", history.getDisplay_name());
			if(history.getTransactionid() != null) cv.put("transactionid", history.getTransactionid());
			if(history.getMessagetext() != null) cv.put("messagetext", history.getMessagetext());
			if(history.getReply_options() != null) cv.put("reply_options", history.getReply_options());
			if(history.getSubject() != null) cv.put("subject", history.getSubject());
			if(history.getRead() != null) cv.put("read", history.getRead());
			if(history.getAcked() != null) cv.put("acked", history.getAcked());
			if(history.getLatitude() != null) cv.put("latitude", history.getLatitude());
			if(history.getLongitude() != null) cv.put("longitude", history.getLongitude());
			if(history.getStatus() != null) cv.put("status", history.getStatus());
			if(history.getStatusdescription() != null) cv.put("statusdescription", history.getStatusdescription());
			if(history.getDate_time_milli() != null) cv.put("date_time_milli", history.getDate_time_milli());
			if(history.getCreated_time_milli() != null) cv.put("created_time_milli", history.getCreated_time_milli());
			// Unlike the other fields, this column name comes from the DAO's property definition,
			// so renaming it there changes the key written here.
			if(history.getUname() != null)cv.put(HistoryDBDao.Properties.Uname.name, history.getUname());
			return cv;
		}
		else{
			return null;
		}
	}
	
}
