/*
 * Pulls message history from the REST service for one user, converts it into history and location
 * rows, and hands them to the database clients. syncMessages is the entry point: it requests pages
 * of up to 100 messages covering the last 72 hours, and passes each page to processRestResponse.
 * processRestResponse maps each message's fields into a HistoryDB and a LocationDB, fills in
 * missing values and normalises status, then returns them in a MessageResult. Display names are
 * resolved against contact, group and filter lists that are fetched once per instance and cached
 * in fields. When all pages have been stored, a REFRESH_LIST event is posted on the default
 * EventBus.
 */
package uk.co.pelvafen.android.sync.platform;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.rest.RestNotifyConstants;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.message.GetMessageRequest;
import uk.co.pelvafen.gson.SimpleField;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.MessageDetail;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.p1db2.messaging.P1Messaging;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.MessageResult;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.rest.service.RestSynProviderClient;

public class MessageManager {

	private static final String TAG = "PageOne";
	public static final String CUSTOM_IM_PROTOCOL = "P1MessageSyncAdapter";
	/**
	 * These initialisers call the lazy getters while each field is still null, so all three lists
	 * are fetched when the object is built; a list is fetched again later only if that first fetch
	 * returned null.
	 */
	private ArrayList<ContactDB> contactList = getContactList();
	private ArrayList<GroupDB> groupList = getGroupList();;
	private ArrayList<FilterDB> filterList = getFilterList();;
	private static long lastRunTime = -1;
	/**
	 * Maps each field name accepted from the server to a MapType; only names found here are copied
	 * into history or location rows, and all other fields are ignored.
	 */
	private static Hashtable<String, MapType> contentMapTable = new Hashtable<String, MapType>();
	static {
		contentMapTable.put("direction",
				new MapType("direction", 3));
		contentMapTable.put("transactionid",
				new MapType("transactionid", 1));
		contentMapTable.put("_id", new MapType("_id", 1));
		contentMapTable.put("remote_id", new MapType("remote_id", 1));
		contentMapTable.put("unique_remote_id",
				new MapType("unique_remote_id", 1));
		contentMapTable.put("display_name", new MapType("display_name",
				1));
		contentMapTable.put("remote_address", new MapType("remote_address",
				1));
		contentMapTable.put("reply_options", new MapType("reply_options",
				1));
		contentMapTable.put("remote_address_type", new MapType(
				"remote_address_type", 1));
		contentMapTable.put("local_address", new MapType("local_address",
				1));
		contentMapTable.put("messagetext", new MapType("messagetext",
				1));
		contentMapTable.put("latitude", new MapType("latitude", 1));
		contentMapTable
				.put("longitude", new MapType("longitude", 1));
		contentMapTable.put("type_id", new MapType("type_id", 3));
		contentMapTable.put("status", new MapType("status", 3));
		contentMapTable.put("statusdescription", new MapType(
				"statusdescription", 1));
		contentMapTable.put("account", new MapType("account", 1,
				false));
		contentMapTable.put("sender_account", new MapType("sender_account",
				1, false));
		contentMapTable.put("created_time_milli", new MapType(
				"created_time_milli", 2));
		contentMapTable.put("date_time_milli", new MapType("date_time_milli",
				2));
		contentMapTable.put("acked", new MapType("acked", 3));
		contentMapTable.put("read", new MapType("read", 3));
	}

	/**
	 * Allows a run at most once per 60 seconds, shared by every instance because lastRunTime is
	 * static. The first call always passes and records the time. For example, a call made 59
	 * seconds after the last accepted call returns false and leaves the stored time unchanged.
	 */
	private boolean canRun() {
		if (lastRunTime != -1) {
			long timeDifference = System.currentTimeMillis() - lastRunTime;
			if (timeDifference >= (60 * 1000)) {
				lastRunTime = System.currentTimeMillis();
				return true;
			} else {
				return false;
			}
		} else {
			lastRunTime = System.currentTimeMillis();
			return true;
		}
	}
	
	/**
	 * Fetches the contacts on first use and caches them. If the fetch returns null, the next call
	 * tries again.
	 */
	public ArrayList<ContactDB> getContactList(){
		if(contactList == null){
			contactList = (ArrayList<ContactDB>)ServiceUtil.getExistingInstance().getContacts();
			if(contactList == null){
				Log.d (TAG, "Contact List is null in MessageManager" );
			}
		}
		return contactList;
	}
	
	public ArrayList<GroupDB> getGroupList(){
		if(groupList == null){
			groupList = (ArrayList<GroupDB>)ServiceUtil.getExistingInstance().getGroups();
			if(groupList == null){
				Log.d (TAG, "Group List is null in MessageManager" );
			}
		}
		return groupList;
	}
	
	public ArrayList<FilterDB> getFilterList(){
		if(filterList == null){
			filterList = (ArrayList<FilterDB>)ServiceUtil.getExistingInstance().getFilters();
			if( filterList == null){
				Log.d (TAG, "Filter List is null in MessageManager" );
			}
		}
		return filterList;
	}

	/**
	 * Synchronized so that two syncs on the same instance cannot interleave their page offsets or
	 * their saves to the account. Any exception, including a NumberFormatException from a
	 * malformed field, ends the whole sync after logging it; pages already stored stay stored, and
	 * no refresh event is posted.
	 */
	public synchronized void syncMessages(String username) {
		int rowOffset = 0;
		int totalMessages = 100;
		Long lastMessageID = 0L;
		long utm;
		try {
			Long syncTime = System.currentTimeMillis();
			Context context = P1BaseApplication.getInstance().getApplicationContext();
			
			GregorianCalendar now = new GregorianCalendar();
			// The window starts 72 hours before now. It is sent in seconds (utm / 1000), not
			// milliseconds.
			now.add(GregorianCalendar.HOUR, -72);
			Log.d("PageOne SYNC", "Sync From = " + now.getTime());
			utm = now.getTimeInMillis();

			AccountDB account = DbProviderClientSyn.getInstance().findAccountByUsername(username);

			if (account.getMessage_last_sync_row_id() != null) {
				lastMessageID = account.getMessage_last_sync_row_id();
			}

			boolean next = true;
			int i = 0;

			while (next) {
				Log.d(TAG, "Inside MessageSync [" + i + "]");
				i = i + 1;
				GetMessageRequest getMessagesRequest = RestRequestFactory
						.getInstance().getMessagesRequest(context, username,
								(int) (utm / 1000), rowOffset, totalMessages);
				GetMessages messages = RestSynProviderClient.getInstance()
						.getMessages(getMessagesRequest);

				// A null response ends the sync at once, without the final account save or the
				// refresh event.
				if (messages == null) {
					return;
				}

				MessageResult mResults = processRestResponse(messages, username);
				
				getContactList();
				if (mResults.getResultTable().size() > 0) {
					DbProviderClientAsyn.getInstance().updateHistoryByURemoteLogID(
							mResults);
				}
				if (mResults.getLocationTable().size() > 0) {
					DbProviderClientAsyn.getInstance().updateLocations(mResults);
				}

				// processRestResponse returns -1 when the page's last message carried no unique
				// remote id, and in that case the account is not saved.
				if (mResults.getLastMessageID() != -1) {
					account.setMessage_last_sync_row_id(mResults
							.getLastMessageID());
					DbProviderClientSyn.getInstance().saveAccount(account);
				}

				// Paging stops once the offset passes the server's total. With 250 records, pages
				// start at 0, 100 and 200, and the offset then reaches 300, which stops the loop.
				// With exactly 200 records, a third request is still made at offset 200.
				rowOffset = rowOffset + totalMessages;
				next = rowOffset <= messages.getTotalRecords();
				
			}
			account.setMessage_last_sync_row_id(syncTime);
			DbProviderClientSyn.getInstance().saveAccount(account);
			
			EventBus.getDefault().post(
					new P1RestEvent(RestEventType.REFRESH_LIST, "", 200));

		} catch (Exception e) {
			Log.e(TAG, "MessageSync Error", e);
		}

	}

	/**
	 * Each response field id is first translated through SYN_MSG_TABLE, then looked up in
	 * contentMapTable. A first chain of checks rewrites some values in place: display names are
	 * trimmed, text is URL-decoded, and direction is reduced to 1 or 0. A second chain stores the
	 * rewritten value on the history row, so the two chains must stay in this order. Rows are
	 * keyed by remote id, so a duplicate remote id in one page keeps only the later message.
	 */
	private MessageResult processRestResponse(GetMessages messageResponse,
			String username) {

		HashSet<String> nameSet = new HashSet<String>();
		TreeMap<String, HistoryDB> tableMap = new TreeMap<String, HistoryDB>();
		TreeMap<String, LocationDB> locationMap = new TreeMap<String, LocationDB>();
		ArrayList<String> finalResults = new ArrayList<String>();
		ArrayList<ContentValues> finalResultsVal = new ArrayList<ContentValues>();
		long currentMessageID = -1;

		for (MessageDetail msgDetail : messageResponse.getMessageDetails()) {
			HistoryDB history = new HistoryDB();
			history.setUname(username);
			LocationDB location = new LocationDB();
			location.setUname(username);
			
			for (SimpleField simpleField : msgDetail.getField()) {
				// A missing id becomes the literal string "null", so that the map lookups below do
				// not receive null.
				if (simpleField.getId() == null) {
					simpleField.setId("null");
				}
				if (RestNotifyConstants.SYN_MSG_TABLE.containsKey(simpleField
						.getId())) {
					simpleField.setId(RestNotifyConstants.SYN_MSG_TABLE
							.get(simpleField.getId()));
				}
				
				if (contentMapTable.containsKey(simpleField.getId())) {

					MapType dbAlias = contentMapTable.get(simpleField.getId());

					if ((dbAlias.getKey()).equalsIgnoreCase("display_name")) {
							// The trimmed raw value goes into nameSet, while the history row gets
							// the resolved name from getContactDisplayName.
							simpleField.set$(simpleField.get$().trim());
							history.setDisplay_name(getContactDisplayName(simpleField.get$()));
							nameSet.add(simpleField.get$());
					}else if ((dbAlias.getKey()).equalsIgnoreCase("messagetext") || (dbAlias.getKey()).equalsIgnoreCase("reply_options")) {
						try {
							simpleField.set$(URLDecoder.decode(simpleField.get$(),"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							Log.d(TAG, "URLEncoder", e);
						}
					}else
						if ((dbAlias.getKey()).equalsIgnoreCase("direction")) {
							// Direction is rewritten to "1" or "0" here so that the
							// Integer.valueOf used for the location row below cannot fail. For
							// example, "TRUE" becomes 1 and "no" becomes 0.
							if (simpleField.get$().equalsIgnoreCase("true")
									|| simpleField.get$().equalsIgnoreCase("1")) {
								simpleField.set$("1");
								history.setDirection(1);
							} else {
								simpleField.set$("0");
								history.setDirection(0);
							}
						}					
					if ((dbAlias.getKey())
							.equalsIgnoreCase("transactionid")) {
						history.setTransactionid(Long.valueOf(simpleField.get$()));
					} 
					else if ((dbAlias.getKey()).equalsIgnoreCase("_id")) {
						history.setId(Long.valueOf(simpleField.get$()));
					} 
					else if ((dbAlias.getKey()).equalsIgnoreCase("remote_id")) {
						history.setRemote_id(Integer.valueOf(simpleField.get$()));
					} 
					else if ((dbAlias.getKey()).equalsIgnoreCase("unique_remote_id")) {
						history.setUnique_remote_id(Integer.valueOf(simpleField.get$()));
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("reply_options")) {
						history.setReply_options(simpleField.get$());
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("remote_address_type")) {
						history.setRemote_address_type(simpleField.get$());
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("local_address")) {
						history.setLocal_address(simpleField.get$().toUpperCase());
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("messagetext")) {
						history.setMessagetext(simpleField.get$());
					} 
					else if ((dbAlias.getKey()).equalsIgnoreCase("latitude")) {
						history.setLatitude(Double.valueOf(simpleField.get$()));
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("longitude")) {
						history.setLongitude(Double.valueOf(simpleField.get$()));
					} 
					else if ((dbAlias.getKey()).equalsIgnoreCase("type_id")) {
						history.setType_id(Integer.valueOf(simpleField.get$()));
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("status")) {
						history.setStatus(Integer.valueOf(simpleField.get$()));
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("statusdescription")) {
						history.setStatusdescription(simpleField.get$());
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("created_time_milli")) {
						history.setCreated_time_milli(Long.valueOf(simpleField.get$()));
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("date_time_milli")) {
						history.setDate_time_milli(Long.valueOf(simpleField.get$()));
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("acked")) {
						history.setAcked(Integer.valueOf(simpleField.get$()));
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("read")) {
						history.setRead(Integer.valueOf(simpleField.get$()));
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("remote_address")) {
						history.setRemote_address(String.valueOf(simpleField.get$()).toUpperCase());
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("account")) {
						history.setAcked(Integer.valueOf(simpleField.get$()));
					}
					else if ((dbAlias.getKey()).equalsIgnoreCase("sender_account")) {
						history.setAcked(Integer.valueOf(simpleField.get$()));
					}
					
					// Location rows take only the columns listed in
					// P1Messaging.Location.ALL_COLS_LIST, and never the local _id.
					if((!(dbAlias.getKey()).equalsIgnoreCase("_id"))
							&&(P1Messaging.Location.ALL_COLS_LIST.contains(dbAlias.getKey())) ){
						if ((dbAlias.getKey()).equalsIgnoreCase("remote_id")) {
							location.setRemote_id(Integer.valueOf(simpleField.get$()));
						}
						else if ((dbAlias.getKey()).equalsIgnoreCase("direction")){
							location.setDirection(Integer.valueOf(simpleField.get$()));
						}
						else if ((dbAlias.getKey()).equalsIgnoreCase("type_id")){
							location.setType_id(Integer.valueOf(simpleField.get$()));
						}
						else if ((dbAlias.getKey()).equalsIgnoreCase("remote_address")){
							location.setRemote_address(simpleField.get$());
						}
						else if ((dbAlias.getKey()).equalsIgnoreCase("remote_address_name")){
							location.setRemote_address(simpleField.get$());
						}
						else if ((dbAlias.getKey()).equalsIgnoreCase("display_name")){
							location.setDisplay_name(getContactDisplayName(simpleField.get$()));
						}
						else if ((dbAlias.getKey()).equalsIgnoreCase("transactionid")){
							location.setTransactionid(Long.valueOf(simpleField.get$()));
						}
						else if ((dbAlias.getKey()).equalsIgnoreCase("messagetext")){
							location.setMessagetext(simpleField.get$());
						}
						else if ((dbAlias.getKey()).equalsIgnoreCase("latitude")){
							location.setLatitude(Double.valueOf(simpleField.get$()));
						}else if ((dbAlias.getKey()).equalsIgnoreCase("longitude")){
							location.setLongitude(Double.valueOf(simpleField.get$()));
						}else if ((dbAlias.getKey()).equalsIgnoreCase("date_time_milli")){
							location.setDate_time_milli(Long.valueOf(simpleField.get$()));
						}		
					}
				}
			}
			// Timestamp fallback: a missing created time takes the message time, or the current
			// time if both are missing. A missing message time then takes the created time, so
			// after these steps both values are set.
			if (history.getCreated_time_milli() == null) {
				if (history.getDate_time_milli() != null) {
					history.setCreated_time_milli(history
							.getDate_time_milli());
				} else {
					history.setCreated_time_milli(System
							.currentTimeMillis());
				}
			}
			if (history.getDate_time_milli() == null) {
				history.setDate_time_milli(history
						.getCreated_time_milli());
			}
			
			if (location.getDate_time_milli() == null){
				location.setDate_time_milli(System.currentTimeMillis());
			}
			
			// Whatever local_address the server sent is replaced with the syncing username.
			history.setLocal_address(username);

			int direction = history.getDirection();
			int status = history.getStatus();

			// direction 1 is an outgoing message
			if (direction == 1) {
				if (status == 207) {
					history.setAcked(1);
				} else if (status == 205) {
					history.setAcked(1);
					history.setRead(1);
				} else {
					history.setStatus(200);
				}
			} else {
				if (status != 207 && status != 205) {
					history.setStatus(200);
				}
				history.setRead(1);
			}
			Integer type_id = history.getType_id();
			// Lone worker and SOS commands get the fixed display names set here, and no contact
			// lookup is applied to them.
			if (RestProviderClient.isLoneWorkerCommmand(type_id)) {
				history.setDisplay_name("LONEWORKER");
			} else if (RestProviderClient.isSosCommmand(type_id)) {
				history.setDisplay_name("SOS CENTRE");
			}
			
			String record_key = "" + history.getRemote_id();
			
			String rowIDStr = String.valueOf(history.getId());
			if (rowIDStr != null && rowIDStr.equalsIgnoreCase("-1")) {
				history.setId(-1L);
			}
			Integer dir = history.getDirection();
			String rat = history.getRemote_address_type();
			String dname = history.getDisplay_name();
			// For an incoming message with address type AOS, both addresses are set to the remote
			// address and the display name becomes that address in upper case. For example, a
			// remote address of "ab12" gives local, remote and display values of "ab12", "ab12"
			// and "AB12".
			if ((rat != null) && (dir.intValue() == 0) && rat.equalsIgnoreCase("AOS")) {
				String fixed = history.getRemote_address();
				history.setLocal_address(fixed);
				history.setRemote_address(fixed);
				history.setRemote_address_type("unknown");
				history.setDisplay_name(fixed.toUpperCase());
			}else{
				history.setDisplay_name(dname.toUpperCase());
			}
			if(record_key != null){
				tableMap.put(record_key, history);
			}
			// A location is kept only when the message has a latitude and a longitude and is not a
			// lone worker command.
			if((history.getLatitude() != null)&&(history.getLongitude() != null)&&(! RestProviderClient.isLoneWorkerCommmand(type_id))){
				// For incoming messages, the location is labelled with local_address. That is the
				// username unless the AOS case above replaced it, so a normal incoming location
				// equals the username and is dropped by the check below.
				if(history.getDirection() == 0){
					location.setDisplay_name(history.getLocal_address().toUpperCase());
					location.setRemote_address(history.getLocal_address().toUpperCase());
				}else{
					location.setDisplay_name(history.getDisplay_name());
					location.setRemote_address(history.getRemote_address());
				}
				// Zero coordinates are skipped, as are locations whose address equals the syncing
				// user (ignoring case). Keying by upper-case display name keeps one location per
				// name, the last one in the page.
				if((location.getLongitude() != 0) && (location.getLatitude() != 0)){
					if(! location.getRemote_address().equalsIgnoreCase(username)){
						locationMap.put(location.getDisplay_name().toUpperCase(), location);
					}
				}
			}
			// The value is overwritten for each message, so only the last message in the page
			// counts. An empty page leaves it at -1.
			currentMessageID = (history.getUnique_remote_id() != null) ? history.getUnique_remote_id().intValue() : -1;
		}
		MessageResult mresult = new MessageResult();
		mresult.setBatchSize(messageResponse.getBatchSize());
		mresult.setLastMessageID(currentMessageID);
		mresult.setLocationTable(locationMap);
		mresult.setResultTable(tableMap);
		mresult.setNameSet(nameSet);		
		mresult.setTotalMessages(messageResponse.getTotalRecords());
		return mresult;

	}
	
	/**
	 * Returns the first name of the first contact whose containDispositive result is positive.
	 * Failing that, it returns the matching group address or filter alias, which differ from the
	 * input only in letter case. Otherwise it returns the input unchanged. Contacts are checked
	 * before groups, and groups before filters.
	 */
	private String getContactDisplayName(String cDispositve) {
		if (getContactList() != null) {
			for (ContactDB contact : contactList) {
				if (contact.containDispositive(cDispositve) > 0) {
					return contact.getFirst_name();
				}
			}
		}
		if (getGroupList() != null) {
			for (GroupDB g : groupList) {
				if (g.getAddress().equalsIgnoreCase(cDispositve)) {
					return g.getAddress();
				}
			}
		}
		if (getFilterList() != null) {
			for (FilterDB filter : filterList) {
				if (filter.getAlias().equalsIgnoreCase(cDispositve)) {
					return filter.getAlias();
				}
			}
		}
		return cDispositve;
	}
}
