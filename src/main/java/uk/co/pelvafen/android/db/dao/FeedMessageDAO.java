/*
 * Reads, writes and deletes rows of feed_message through the shared DatabaseHelper. getMessages
 * builds one of three queries, depending on whether a user name and a feed name are given. Each
 * query returns the highest _id rows first, up to a limit. save chooses between update and insert
 * from the row id, and createTestData writes four sample messages through saveAll.
 */
package uk.co.pelvafen.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.android.db.DatabaseHelper;
import uk.co.pelvafen.android.db.entity.DBFeedMessage;

public class FeedMessageDAO {

	private DatabaseHelper dbHelper = null;
	
	public FeedMessageDAO(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	
	public List<DBFeedMessage> getMessages( String feedName, int limit) {
		// A null user name selects the queries that ignore account_id.
		return getMessages(null, feedName, limit);
	}
	
	public List<DBFeedMessage> getMessages(String userName, String feedName, int limit) {
		List<DBFeedMessage> feedList = new ArrayList<DBFeedMessage>();
		Cursor c = null;
		try {
			String selector[] = null;
			String query = null;
			if(userName == null){
				// With no feed name every channel is read. For example, feedName "News" and limit
				// 20 give "select * from feed_message where channel=? order by _id desc limit 20".
				// The limit is joined in as an int, and under SQLite's rules a negative limit
				// means no upper bound.
				query = "select * from feed_message" + (feedName == null ? "" : " where channel=?") + " order by _id desc limit " + limit;					
				// The selector is null exactly when the query has no placeholder, so the argument
				// count matches.
				selector = feedName == null ? null : new String[] { feedName };
			} else {
				// The user name is matched against account_id. The arguments keep the order of the
				// two placeholders: channel first, then account.
				selector = new String[] { feedName, userName };
				query = "select * from feed_message where channel=? AND account_id=? order by _id desc limit " + limit;
			}
			
			c = dbHelper.getReadableDatabase().rawQuery(query, selector);
			while ((c != null) && c.moveToNext()) {
				// Each row becomes a DBFeedMessage. Rows are added in cursor order, so the list
				// stays newest first.
				DBFeedMessage feed = new DBFeedMessage(c);
				feedList.add(feed);				
			}
		} catch (Exception e) {
			Log.e("PageOne", "FeedDAO getFeeds Exception", e);
		} finally {
			if (c != null)
				c.close();
		}
		return feedList;
	}
	
	
	private void saveAll(ArrayList<DBFeedMessage> listData ) {
		try {
			// save catches its own exceptions, so one failing message does not stop the rest.
			for(DBFeedMessage msg : listData)
    		save(msg);
    } catch (Exception e) {
    	Log.e("PageOne", "saveFeedMessages Exception", e);
    }
	}
	
	public boolean save(DBFeedMessage feedMessage) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A row id of 0 or more updates that row. Otherwise the row is inserted and the new id
			// is stored back into the message.
			if( feedMessage.getRowID() >= 0) {
				db.update("feed_message", feedMessage.toContentValues(), "_id = ? ", new String[] {Integer.toString(feedMessage.getRowID())});
			} else {
				feedMessage.setRowID((int) db.insert("feed_message", null, feedMessage.toContentValues()));
			}			
		} catch (Exception e) {
			Log.e("PageOne", "saveFeedMessage Exception", e);
			return false;
		}
		return true;
	}
	
	public boolean delete(DBFeedMessage feedMessage) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The row id is turned into text for the _id match. A message whose id matches no row
			// deletes nothing and still returns true.
			db.delete("feed_message", "_id=?", new String[] {feedMessage.getRowID()+""});
			return true;
		} catch (Exception e) {
			Log.e("PageOne", "clearFeeds Exception", e);
			return false;
		}
	}
	
	public boolean clear() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A null where clause deletes every message for every account.
			db.delete("feed_message", null, null);				
		} catch (Exception e) {
			Log.e("PageOne", "clearFeedMessages Exception", e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds four sample messages for the same account id that FeedDAO's sample feeds use. Their
	 * channels, "Disruption" twice, "Planned" and "News", match those feed names, so channel
	 * queries find them.
	 */
	public void createTestData() {
		ArrayList<DBFeedMessage> feedMessages = new ArrayList<DBFeedMessage>();
		DBFeedMessage feedMessage = new DBFeedMessage();
		feedMessage.setAccountID("55002591");
		feedMessage.setChannel("Disruption");
		feedMessage.setCreated(System.currentTimeMillis());
		feedMessage.setDescription("Northern line ");
		feedMessage.setLatitude(50.1);
		feedMessage.setLatitude(1.00);
		feedMessage.setRadius(1);
		feedMessage.setText("Northern line closed between Stockwell and Euston");
		
		DBFeedMessage feedMessage2 = new DBFeedMessage();
		feedMessage2.setAccountID("55002591");
		feedMessage2.setChannel("Disruption");
		feedMessage2.setCreated(System.currentTimeMillis());
		feedMessage2.setDescription("Victoria line");
		feedMessage2.setLatitude(50.1);
		feedMessage2.setLatitude(1.00);
		feedMessage2.setRadius(1);
		feedMessage2.setText("Drunk on the line");
		
		DBFeedMessage feedMessage3 = new DBFeedMessage();
		feedMessage3.setAccountID("55002591");
		feedMessage3.setChannel("Planned");
		feedMessage3.setCreated(System.currentTimeMillis());
		feedMessage3.setDescription("Camden Town");
		feedMessage3.setLatitude(50.1);
		feedMessage3.setLatitude(1.00);
		feedMessage3.setRadius(1);
		feedMessage3.setText("Station close for repair");
		
		DBFeedMessage feedMessage4 = new DBFeedMessage();
		feedMessage4.setAccountID("55002591");
		feedMessage4.setChannel("News");
		feedMessage4.setCreated(System.currentTimeMillis());
		feedMessage4.setDescription("Camden Town");
		feedMessage4.setLatitude(50.1);
		feedMessage4.setLatitude(1.00);
		feedMessage4.setRadius(1);
		feedMessage4.setText("New air conditioned platforms open thursday");
		
		feedMessages.add(feedMessage);
		feedMessages.add(feedMessage2);
		feedMessages.add(feedMessage3);
		feedMessages.add(feedMessage4);
		saveAll(feedMessages);
	}
}
