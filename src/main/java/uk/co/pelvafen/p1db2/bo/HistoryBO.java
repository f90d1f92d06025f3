/*
 * Gives history callers one entry point to DatabaseManager. Each method fetches
 * DatabaseManager.getInstance() on every call, passes its arguments through unchanged and returns
 * whatever the manager returns, so ordering, filtering and failure behaviour all come from that
 * manager. The only state is the static MESSAGE_LIMIT, which every HistoryBO instance shares. Some
 * methods reach the same manager call under different names and return types, such as save and
 * saveHistory.
 */
package uk.co.pelvafen.p1db2.bo;

import java.util.List;

import uk.co.pelvafen.entity.history.HistorySummaryBean;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;
import uk.co.pelvafen.p1db2.util.MessageResult;
import uk.co.pelvafen.p1db2.util.TXPart;

public class HistoryBO {

  

	public HistoryDB createHistory(HistoryDB histories) {
		return DatabaseManager.getInstance().insertHistory(histories);
	}

	/**
	 * Static, so there is one value for the whole class: it is 0 until set, and a set through any
	 * instance is seen by every instance and by direct HistoryBO.MESSAGE_LIMIT reads.
	 */
	public static int MESSAGE_LIMIT;

	public int getMESSAGE_LIMIT() {
		return MESSAGE_LIMIT;
	}

	/**
	 * An instance method that writes the static field, so calling it on one HistoryBO changes the
	 * limit every other instance reports.
	 */
	public void setMESSAGE_LIMIT(int mESSAGE_LIMIT) {
		MESSAGE_LIMIT = mESSAGE_LIMIT;
	}

	public long saveHistory(HistoryDB histories) {
		return DatabaseManager.getInstance().insertOrUpdateHistory(histories);
	}

	public void deleteHistory(HistoryDB histories) {
		DatabaseManager.getInstance().deleteHistory(histories);
	}

	public void deleteHistories() {
		DatabaseManager.getInstance().deleteHistories();

	}

	/**
	 * Makes the same insertOrUpdateHistory call as saveHistory but drops the returned long, so
	 * callers that need that result must use saveHistory.
	 */
	public void save(HistoryDB history) {
		DatabaseManager.getInstance().insertOrUpdateHistory(history);
	}

	/**
	 * Returns nothing to the caller; anyUnread is the method that hands a boolean back.
	 */
	public void hasUnread() {
		DatabaseManager.getInstance().hasUnread();

	}

	public int findLatestTxID(String displayName) {
		return DatabaseManager.getInstance().findLatestTxID(displayName);
	}

	public int deleteOldRows(String remoteAddress) {
		return DatabaseManager.getInstance().deleteOldRowsHistory(
				remoteAddress);

	}

	public List<HistoryDB> findBy_Dir_Tx_Par(String Direction, int TDXID) {
		return DatabaseManager.getInstance().findHistoriesby_Dir_Tx_Par(
				Direction, TDXID);
	}

	public List<HistoryDB> findByURID(String URID) {
		return DatabaseManager.getInstance().findHistoriesByURID(URID);
	}

	public HistoryDB findByRowID(int rowId) {
		return DatabaseManager.getInstance().findHistoryByRowID(rowId);
	}

	public long getTxID(String displayName) {
		return DatabaseManager.getInstance().getTxIDHistory(displayName);
	}

	/**
	 * This overload takes a row id and a display name; the single-int deleteRow further down
	 * reaches a different manager overload with only the row id.
	 */
	public void deleteRow(int history_id, String displayName) {
		DatabaseManager.getInstance().deleteRowHistory(history_id, displayName);
	}

	public void deleteRowbyDisplanameAndTdxID(int tdxid, String displayName) {
		DatabaseManager.getInstance().deleteRowbyDisplanameAndTdxIDHistory(
				tdxid, displayName);
	}

	public void deleteRowsbyRemoteAddressHistory(String remote_address) {
		DatabaseManager.getInstance().deleteRowsbyRemoteAddressHistory(
				remote_address);

	}

	public List<HistorySummaryBean> findSummary() {
	    
	    return DatabaseManager.getInstance().findHistorySummary();
	}

	public List<HistorySummaryBean> findConversationSummary() {
	    return DatabaseManager.getInstance().findHistoryConversationSummary();
	}

	/**
	 * Both address and ascdesc are passed on unchanged; nothing is checked here.
	 */
	public List<HistoryDB> findByRemoteAddress(String address, String ascdesc) {
		return DatabaseManager.getInstance().findHistoryByRemoteAdress(address,
				ascdesc);
	}

	/**
	 * rowID is a boxed Long, so a null can reach the manager, whereas findByDisplaynameAndTxID
	 * takes a primitive int.
	 */
	public List<HistoryDB> findByDisplaynameAndRowID(String displayName,
			Long rowID) {

		return DatabaseManager.getInstance()
				.findHistoryByDisplaynameAndRowID(displayName, rowID);
	}

	public List<HistoryDB> findByDisplaynameAndTxID(String displayName, int tdxID) {
		return DatabaseManager.getInstance()
				.findHistoryByDisplaynameAndTxID(displayName, tdxID);
	}

	/**
	 * tdxID is an Integer here, unlike the int taken by findByDisplaynameAndTxID, so a null is
	 * passed on rather than failing on unboxing.
	 */
	public TXPart findCurrentTXPart(String displayName, Integer tdxID) {
		return DatabaseManager.getInstance().findHistoryCurrentTXPart(
				displayName, tdxID);
	}

	public void deleteRow(int rowID) {
		DatabaseManager.getInstance().deleteRowHistory(rowID);

	}

	public void deleteRowsByDisplayname(String object) {
		DatabaseManager.getInstance().deleteHistoryRowsByDisplayname(object);
	}

	public int findUnReadMessageCount() {
		return DatabaseManager.getInstance().findUnReadMessageCount();
	}

	public void updateByRemoteLogId(MessageResult result) {
		DatabaseManager.getInstance().updateHistoryByRemoteLogId(result);
	}

	public List<HistoryDB> findAll() {
		return DatabaseManager.getInstance().findAllHistories();
	}

	/**
	 * The argument l goes straight to the manager's updateAckHistory, and its long result is
	 * returned unchanged.
	 */
	public long updateAckHistory(long l) {
		return DatabaseManager.getInstance().updateAckHistory(l);
	}

	public void updateStatusDelivered(String displayName,
			int MessageID, String status) {
		DatabaseManager.getInstance().updateStatusDelivered(displayName,
				 MessageID,status);
	}

	public HistoryDB findLastHistory() {
		return DatabaseManager.getInstance().findLastHistory();

	}

	public void checkDisplayNames() {
		DatabaseManager.getInstance().checkDisplayNames();

	}

	public int updateOtherMessagesToRead() {
		return DatabaseManager.getInstance().updateOtherMessagesToRead();
	}

	public HistoryDB findLastHistoryReicived() {

		return DatabaseManager.getInstance().findLastHistoryRecieved();

	}

	public void checkHistory() {
		DatabaseManager.getInstance().checkHistory();
		
	}

	public boolean anyUnread() {
		
		return DatabaseManager.getInstance().anyUnread();
	}

}
