/*
 * Tracks a transaction id and the highest part number read for it, so that the next part of a
 * multi-part message can be numbered.
 */
package uk.co.pelvafen.p1db2.util;

import android.database.Cursor;

public class TXPart {
	private int part = 0;
	private long transactionID = -1;
	
	/**
	 * Reads only the columns the cursor has. getColumnIndex returns -1 for a missing column, and
	 * then the field keeps its previous value (0 for part and -1 for the transaction id on a new
	 * object). The cursor must already be positioned on a row.
	 */
	public void parseCursor(Cursor aCursor){
		int txColumn = aCursor.getColumnIndex("transactionid");
		if(txColumn != -1){
			transactionID = aCursor.getLong(txColumn);
		}
		txColumn = aCursor.getColumnIndex("maxPart");
		if(txColumn != -1){
			part = aCursor.getInt(txColumn);
		}
	}
	
	public void setPart(int aPart){
		this.part = aPart;
	}
	public int getPart(){
		return this.part;
	}
	/**
	 * With no part read the result is 1; after reading a maxPart of 3 it is 4.
	 */
	public int getNextPart(){
		return this.part + 1;
	}
	
	public void setTransactionID(long aTx){
		this.transactionID = aTx;
	}
	public long getTransactionID(){
		return this.transactionID;
	}
	@Override
	public String toString(){
		return "WTF!";
	}
}
