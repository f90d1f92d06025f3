/*
 * Holds one page of a message history query: history rows and location rows keyed by string, the
 * set of display names seen, and paging counters. A caller sets the total count and the batch
 * size, and hasMore compares the two to decide whether another page exists. lastMessageID stays at
 * -1 until it is set.
 */
package uk.co.pelvafen.p1db2.util;

import java.io.Serializable;
import java.util.HashSet;
import java.util.TreeMap;

import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.LocationDB;

public class MessageResult implements Serializable{
	private long lastMessageID = -1;
	private long totalMessages = 0;
	private int batchSize = 100;
	
	private TreeMap<String, HistoryDB> resultTable = null;
	private TreeMap<String, LocationDB> locationTable = null;
	private HashSet<String> displayNameSet = null;
	

	/**
	 * True only when the batch size is positive and the total is larger than it. A total of 150
	 * with a batch of 100 gives true, while a total of exactly 100, or any total with a batch of
	 * 0, gives false.
	 */
	public boolean hasMore(){
		if(totalMessages > 0 && (totalMessages > batchSize && batchSize > 0)){
			return true;
		}
		else {
			return false;
		}
	}

	public void setNameSet(HashSet<String> displayNameSet){
		this.displayNameSet = displayNameSet;
	}
	/**
	 * Unlike the table getters, this returns null until a set has been given.
	 */
	public HashSet<String> getNameSet(){
		return displayNameSet;
	}
	
	public long getLastMessageID() {
		return lastMessageID;
	}

	public void setLastMessageID(long lastMessageID) {
		this.lastMessageID = lastMessageID;
	}

	public long getTotalMessages() {
		return totalMessages;
	}

	public void setTotalMessages(long totalMessages) {
		this.totalMessages = totalMessages;
	}

	public int getBatchSize() {
		return batchSize;
	}
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
	/**
	 * Creates an empty map on first use, so it never returns null, even after
	 * setResultTable(null); getLocationTable works the same way.
	 */
	public TreeMap<String, HistoryDB> getResultTable(){
		if(resultTable == null){
			resultTable = new TreeMap<String, HistoryDB>();
		}
		return resultTable;
	}
	public void setResultTable(TreeMap<String, HistoryDB> resultTable){
		this.resultTable = resultTable;
	}
	public TreeMap<String, LocationDB> getLocationTable() {
		if(locationTable == null){
			this.locationTable = new TreeMap<String, LocationDB>();
		}
		return locationTable;
	}
	public void setLocationTable(TreeMap<String, LocationDB> locationTable) {
		this.locationTable = locationTable;
	}
}
