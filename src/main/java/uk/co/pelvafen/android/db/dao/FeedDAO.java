/*
 * Loads and stores feed rows for an account through the shared DatabaseHelper. Every query goes
 * through getFeeds, which turns each cursor row into a DBFeed and drops rows without a name.
 * getSubscribed then surrounds the subscribed rows with two built-in feeds that are never saved.
 * save chooses between update and insert from the row id, and activateFeed, deActivateFeed and
 * createTestData all write through it.
 */
package uk.co.pelvafen.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.android.db.DatabaseHelper;
import uk.co.pelvafen.android.db.entity.DBAccount;
import uk.co.pelvafen.android.db.entity.DBFeed;

public class  FeedDAO {

	private DatabaseHelper dbHelper = null;
	
	public FeedDAO(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public List<DBFeed> getSubscribed(DBAccount acc) {
		List<DBFeed> listData = new ArrayList<DBFeed>();
		// The list from the previous line is replaced here. Only rows with subscribed = 1 for this
		// account are read, sorted by name and capped at 100.
		listData = getFeeds("select * from feed where account_id=? and subscribed= 1 order by name limit 100", new String[]{acc.getAccountID()});
		
		//Default Personalized feed for subscribed feeds
		DBFeed personalFeed = new DBFeed();
		personalFeed.setAccountID(acc.getAccountID());
		// Both built-in feeds take the current time on every call, because they are rebuilt each
		// time rather than read from the table.
		personalFeed.setLastCheckedAtMilli(System.currentTimeMillis());
		personalFeed.setMode(DBFeed.FeedMode.READ_ONLY);
		personalFeed.setName(acc.getUser());
		personalFeed.setDescription("Active User");
		personalFeed.setValue("*");
		personalFeed.setSubscribed(1);
		personalFeed.setDisplayType(DBFeed.DisplayTyple.TITLE);
		// The personal feed goes first and "Near me" is appended last. For example, two stored
		// subscribed feeds give four entries: the user's feed, the two stored feeds by name, then
		// "Near me".
		listData.add(0, personalFeed);
		
		
		//Default subscribed feed for near me
		DBFeed feed = new DBFeed();
		feed.setAccountID(acc.getAccountID());
		feed.setLastCheckedAtMilli(System.currentTimeMillis());
		feed.setMode(DBFeed.FeedMode.READ_ONLY);
		feed.setName("Near me");
		feed.setDescription("Events in my local area");
		feed.setValue("*");
		feed.setSubscribed(1);
		feed.setDisplayType(DBFeed.DisplayTyple.MANDATORY_FEED);
		listData.add(feed);		
		
		return listData;
	}
	
	public List<DBFeed> getAll(String acc) {
		List<DBFeed> listData = new ArrayList<DBFeed>();
		listData = getFeeds("select * from feed where account_id=? order by name limit 100", new String[]{acc});
		return listData;
	}
	
	private ArrayList<DBFeed> getFeeds(String query, String[] selector) {
		ArrayList<DBFeed> feedList = new ArrayList<DBFeed>();
		Cursor c = null;
		try {

			c = dbHelper.getReadableDatabase().rawQuery(query, selector);
			// Reads rows until the cursor is exhausted. An exception part way through keeps the
			// feeds already collected.
			while ((c != null) && c.moveToNext()) {

				DBFeed feed = new DBFeed(c);
				// We suppress feed items without names
				if ((feed.getName() != null) && !feed.getName().isEmpty())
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
	
	private void saveAll(List<DBFeed> listData ) {
		try {
			// save catches its own exceptions and returns false, so one failing feed does not stop
			// the rest from being written.
			for(DBFeed msg : listData)
    		save(msg);
    } catch (Exception e) {
    	Log.e("PageOne", "saveFeeds Exception", e);
    }
	}
	
	public boolean save(DBFeed feed) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// On insert, the new row id is stored back into the feed, so a later save updates that
			// row.
			if( feed.getRowID() >= 0) {
				db.update("feed", feed.toContentValues(), "_id = ? ", new String[] {Integer.toString(feed.getRowID())});
			} else {
				feed.setRowID((int) db.insert("feed", null, feed.toContentValues()));
			}			
		} catch (Exception e) {
			Log.e("PageOne", "saveFeed Exception", e);
			return false;
		}
		return true;
	}
	
	public boolean clear() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A null where clause deletes every feed row, whatever account it belongs to.
			db.delete("feed", null, null);				
		} catch (Exception e) {
			Log.e("PageOne", "clearFeeds Exception", e);
			return false;
		}
		
		return true;
	}
	
	public boolean activateFeed(DBFeed feed) {
		feed.setSubscribed(1);
		// The result of save is not passed on, so the caller gets true and a failed write shows
		// only in the log.
		save(feed);
		return true;
	}
	
	public boolean deActivateFeed(DBFeed feed) {
		feed.setSubscribed(0);
		save(feed);
		return true;
	}
	
	/**
	 * Builds three subscribed feeds for one account id, "Disruption", "Planned" and "News", and
	 * saves them. FeedMessageDAO's sample messages use the same names as channels.
	 */
	public void createTestData() {
		List<DBFeed> feeds = new ArrayList<DBFeed>();
		DBFeed feed = new DBFeed();
		feed.setAccountID("55002591");
		feed.setLastCheckedAtMilli(System.currentTimeMillis());
		feed.setMode(DBFeed.FeedMode.READ_ONLY);
		feed.setName("Disruption");
		feed.setDescription("Service Disruptions");
		feed.setValue("*");
		feed.setSubscribed(1);
		
		DBFeed feed1 = new DBFeed();
		feed1.setAccountID("55002591");
		feed1.setLastCheckedAtMilli(System.currentTimeMillis());
		feed1.setMode(DBFeed.FeedMode.READ_RESPONSE);
		feed1.setName("Planned");
		feed1.setDescription("Planned Work");
		feed1.setValue("London");
		feed1.setSubscribed(1);
		
		DBFeed feed2 = new DBFeed();
		feed2.setAccountID("55002591");
		feed2.setLastCheckedAtMilli(System.currentTimeMillis());
		feed2.setMode(DBFeed.FeedMode.READ_ONLY);
		feed2.setName("News");
		feed2.setDescription("News");
		feed2.setValue("*");
		feed2.setSubscribed(1);
		
		feeds.add(feed);
		feeds.add(feed1);
		feeds.add(feed2);
		saveAll(feeds);
	}
	
}
