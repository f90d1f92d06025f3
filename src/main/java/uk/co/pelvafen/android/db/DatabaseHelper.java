/*
 * Creates the SQLite schema of three tables, account, feed and feed_message, and hands out one DAO
 * of each kind, each bound to this helper. SQLiteOpenHelper runs onCreate when the database is
 * first opened without a file, and that sets an in-memory flag. addTestData reads the flag, so
 * sample rows go in only once after a fresh creation. onUpgrade drops all three tables and calls
 * onCreate again, which discards the stored data.
 */
package uk.co.pelvafen.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import uk.co.pelvafen.android.db.dao.AccountDAO;
import uk.co.pelvafen.android.db.dao.FeedDAO;
import uk.co.pelvafen.android.db.dao.FeedMessageDAO;

/**
 * DatabaseHelper extends a SQLLite Open Helper.
 *
 * The SQLLiteOpenHelper is an enhancement of the standard Android DB components
 * and is responsible for maintaining a database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The db file name
	 */
	private static final String DATABASE_NAME = "p1Event.db";

  /**
   * The current database version
   *
   * DATABASE_VERSION Should be increased every time a schema change occurs. The
   * upgrade process drops all tables and rebuilds the schema
   * as long as the version number has increased.
   */
  private static final int DATABASE_VERSION = 1;

  // Data Access Objects
  private AccountDAO accountDAO = null;
  private FeedMessageDAO feedMessageDAO = null;
  private FeedDAO  feedDAO = null;
  
  /**
   * Set only by onCreate, which onUpgrade also calls, and cleared by addTestData. It is not
   * persisted, so a helper opened on an existing file starts with false.
   */
  private boolean newDBCreated = false;





  /**
   * Create a new DatabaseHelper
   */
  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);

  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  	// Flags the fresh schema so that the next addTestData call inserts sample rows.
  	newDBCreated = true;
      // Under SQLite's type-affinity rules, VARCHAR lengths are not enforced and the LONG columns
      // get numeric affinity. auto_logon defaults to 1 and device_location_shared to 0 when an
      // insert leaves them out.
      String CREATE_SEGMENT =
      		"CREATE TABLE account ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "account_id VARCHAR(55)," 
            + "service VARCHAR(55),"
            + "uname VARCHAR(255),"            
            + "pwd VARCHAR(255), "
            + "device_location_shared INTEGER DEFAULT 0,"
            + "auto_logon INTEGER DEFAULT 1,"
            + "login_completed_at LONG, "
            + "data_synched_at LONG "
            + ");";
        Log.d("PageOne", "CREATE ACCOUNT :: " + CREATE_SEGMENT);
        db.execSQL(CREATE_SEGMENT);
              
      
      // Rows belong to an account through the account_id text, with no foreign key. FeedDAO
      // filters on subscribed = 1 and sorts by name.
      String CREATE_FEED =
      		"CREATE TABLE feed ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "account_id VARCHAR(55),"
            + "name VARCHAR(255),"
            + "value VARCHAR(50),"
            + "description VARCHAR(255),"
            + "feed_updated_at LONG,"
            + "mode INTEGER DEFAULT 0, "
            + "subscribed INTEGER DEFAULT 0"   
            + ");";
        Log.d("PageOne", "CREATE FEED :: " + CREATE_FEED);
        db.execSQL(CREATE_FEED);
        
        // channel holds the feed name that FeedMessageDAO filters on. Ordering by the
        // autoincrement _id is what gives its newest-first results.
        String CREATE_FEED_MESSAGE =
        		"CREATE TABLE feed_message ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"             
                + "account_id VARCHAR(55),"
                + "umessage_id LONG,"
                + "mode INTEGER DEFAULT 0, "
                + "channel VARCHAR(100),"
                + "lat REAL,"
                + "lng REAL,"
                + "radius INTEGER,"
                + "created LONG, "
                + "description VARCHAR(255),"
                + "image BLOB,"
                + "text TEXT, "
                + "type INTEGER DEFAULT 0"   
              + ");";
            Log.d("PageOne", "CREATE FEED MESSAGE :: " + CREATE_FEED_MESSAGE);
            db.execSQL(CREATE_FEED_MESSAGE);
  }

  public void addTestData() {
  	// If this runs before any database has been opened, onCreate has not run yet, the flag is
  	// false, and nothing is inserted.
  	if(newDBCreated) {
    	getFeedDAO().createTestData();
	    getFeedMessageDAO().createTestData();
    	// Cleared afterwards so that a second call inserts no duplicate sample rows.
    	newDBCreated = false;
    }
  }
  
  public AccountDAO getAccountDAO() {
  	// Each DAO is created on first request and then reused for the life of this helper.
  	if(accountDAO == null) {
  		accountDAO = new AccountDAO(this);
  	}
  	return accountDAO;
  }
  
  public  FeedDAO getFeedDAO() {
  	if(feedDAO == null) {
  		feedDAO = new FeedDAO(this);
  	}
  	return feedDAO;
  }
  
  public FeedMessageDAO getFeedMessageDAO() {
  	if(feedMessageDAO == null)
  		feedMessageDAO = new FeedMessageDAO(this);
  	return feedMessageDAO;
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w("PageOne", "Upgrading database from version " + oldVersion
        + " to " + newVersion + ", which will destroy all old data");
    // IF EXISTS keeps the upgrade from failing when a table is already missing.
    db.execSQL("DROP TABLE IF EXISTS account");
    db.execSQL("DROP TABLE IF EXISTS feed");
    db.execSQL("DROP TABLE IF EXISTS feed_message");
    // onCreate sets newDBCreated, so addTestData also inserts sample rows after an upgrade.
    onCreate(db);
  }

  
}
