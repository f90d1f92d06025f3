/*
 * Reads and writes rows of the account table through the shared DatabaseHelper. saveAccount
 * chooses between update and insert from the row id. Both lookups fetch the lowest-_id matching
 * row and build a DBAccount from the cursor. Any exception is logged, leaving the save undone or
 * the result null.
 */
package uk.co.pelvafen.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import uk.co.pelvafen.android.db.DatabaseHelper;
import uk.co.pelvafen.android.db.entity.DBAccount;

public class AccountDAO {

	private DatabaseHelper dbHelper = null;
	
	public AccountDAO(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public void saveAccount(DBAccount account) {
		
		try {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A row id of 0 or more updates that row by _id. A negative one inserts a new row and
		// stores the new id back, so saving the same object again updates rather than duplicates.
		if( account.getRowID() >= 0) {
			db.update("account", account.toContentValues(), "_id = ? ", new String[] {Integer.toString(account.getRowID())});
		} else {
			account.setRowID((int) db.insert("account", null, account.toContentValues()));
		}
		
		} catch (Exception e) {
			Log.e("PageOne", "addAccount Exception", e);
		}
	}

	public DBAccount findByUser( String userName) {
		DBAccount acc = null;
		Cursor c = null;
		try {
			String[] selector = {userName};
			c = dbHelper.getReadableDatabase().rawQuery("select * from account where uname=? order by _id limit 1", selector);
			
			if( c != null)
			{
				acc = new DBAccount(c);
			}

		} catch (Exception e) {
			Log.e("PageOne", "Account FindByUser Exception", e);
		} finally {
			// The cursor is closed right after DBAccount is built, so its constructor has to read
			// every column it needs at that point.
			if( c != null )
				c.close();
		}
		return acc;
	}
	
	public DBAccount authenticate(String userName, String pwd) {
		DBAccount acc = null;
		Cursor c = null;
		try {
			String[] selector = {userName, pwd};
			// The password is matched against the stored pwd column as exact text, alongside the
			// user name.
			c = dbHelper.getReadableDatabase().rawQuery("select * from account where uname=? and pwd=? order by _id limit 1", selector);
			
			if( c != null)
			{
				acc = new DBAccount(c);
			}

		} catch (Exception e) {
			Log.e("PageOne", "Account FindByUser Exception", e);
		} finally {
			if( c != null )
				c.close();
		}
		return acc;
	}
}
