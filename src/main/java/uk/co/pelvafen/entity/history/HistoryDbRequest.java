/*
 * Serializable request record carrying a row id, a display name and a tdXID, where -1 and null
 * mark values that have not been set.
 */
package uk.co.pelvafen.entity.history;

import java.io.Serializable;

public class HistoryDbRequest implements Serializable 
{
	public int rowId = -1;
	public String displayName = null; 
	public int tdXID = -1;
	
	public int getTdXID() {
		return tdXID;
	}
	public void setTdXID(int tdXID) {
		this.tdXID = tdXID;
	}
	public int getRowId() {
		return rowId;
	}
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
}
