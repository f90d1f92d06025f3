/*
 * Converts message data between the app's forms: string-keyed payloads (keys such as "msg.text" or
 * "gps.lat") become HistoryDB records, HistoryDB records become LocationDB records, and an
 * AccountDB becomes an AccountRequest. Outbound parsing stamps direction 0. Inbound parsing stamps
 * direction 1 and the current time, and replaces the sender and text of lone-worker and SOS
 * command types with fixed labels. The HashMap inbound variant also resolves the display name
 * against the contacts and groups held by ServiceUtil's existing instance.
 * parseMessageDetailsToHistoryDB and parseHashMapToHistoryDB build on that variant, then default
 * the part and mark the record unread and unacked.
 */
package uk.co.pelvafen.android.activity.util;

import android.util.Log;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import uk.co.pelvafen.android.sync.platform.MapType;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.message.Message;
import uk.co.pelvafen.gson.getmessages.MessageDetail;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.util.GenericConstants;

/**
 * Utility Class for Parsing data with in the application.
 */
public class ParseDBtoApp{

	/**
	 * Static table from column name to a MapType built from that same name and a number (1, 2 or
	 * 3), with an extra false argument for the two account columns; the static block below fills
	 * it once when the class loads.
	 */
	private static Hashtable<String, MapType> contentMapTable = new Hashtable<String, MapType>();

	static {
		contentMapTable.put("direction", new MapType("direction",3));
		contentMapTable.put("transactionid", new MapType("transactionid",1));
		contentMapTable.put("_id", new MapType("_id",1));
		contentMapTable.put("remote_id", new MapType("remote_id",1));
		contentMapTable.put("unique_remote_id", new MapType("unique_remote_id",1));
		contentMapTable.put("display_name", new MapType("display_name",1));
		contentMapTable.put("remote_address", new MapType("remote_address",1));
		contentMapTable.put("reply_options", new MapType("reply_options",1));
		contentMapTable.put("remote_address_type", new MapType("remote_address_type",1));
		contentMapTable.put("local_address", new MapType("local_address",1));
		contentMapTable.put("messagetext", new MapType("messagetext",1));
		contentMapTable.put("latitude", new MapType("latitude",1));
		contentMapTable.put("longitude", new MapType("longitude",1));
		contentMapTable.put("type_id", new MapType("type_id",3));
		contentMapTable.put("status", new MapType("status",3));
		contentMapTable.put("statusdescription", new MapType("statusdescription",1));
		contentMapTable.put("account", new MapType("account",1,false));
		contentMapTable.put("sender_account", new MapType("sender_account",1,false));
		contentMapTable.put("created_time_milli", new MapType("created_time_milli",2));
		contentMapTable.put("date_time_milli", new MapType("date_time_milli",2));
		contentMapTable.put("acked", new MapType("acked",3));
		contentMapTable.put("read", new MapType("read",3));
	}

	/**
	 * Returns null for a null map. Optional keys are parsed only when present, but a present value
	 * that is not a number throws NumberFormatException. Destination and source are upper-cased,
	 * so "abc1" is stored as "ABC1". The message text is copied even when "msg.text" is absent,
	 * which leaves it null.
	 */
	public static HistoryDB parseMyPayloadToHistoryDBOUTBound(HashMap<String, Object> msgParam) {
		HistoryDB historyDB=null;
		if(msgParam!=null){
			historyDB = new HistoryDB();
			historyDB.setMessagetext((String) msgParam.get("msg.text"));
			if(msgParam.containsKey("gps.lat")){
				historyDB.setLatitude(Double.valueOf(((String) msgParam.get("gps.lat"))));
			}
			if(msgParam.containsKey("gps.lng")){
				historyDB.setLongitude(Double.valueOf(((String) msgParam.get("gps.lng"))));	
			}
			if(msgParam.containsKey("msg.type")){
				historyDB.setType_id(Integer.valueOf(((String) msgParam.get("msg.type"))));	
			}
			if(msgParam.containsKey("msg.destination")){
				historyDB.setRemote_address( ((String) msgParam.get("msg.destination")).toUpperCase());
			}
			if(msgParam.containsKey("msg.source")){
				historyDB.setLocal_address( ((String) msgParam.get("msg.source")).toUpperCase());
			}
			if(msgParam.containsKey("msg.tx")){
				historyDB.setTransactionid(Long.valueOf((String) msgParam.get("msg.tx")));
			}
			if(msgParam.containsKey("msg.part")){
				historyDB.setPart(Integer.valueOf(((String) msgParam.get("msg.part"))));
			}
			
			// One timestamp feeds both date and created time, so the two match. Direction 0 marks
			// the record as outbound, which parseHistoryDBToLocationDB uses to pick which address
			// fields to copy.
			long dateTimeMilli = System.currentTimeMillis();
			historyDB.setDate_time_milli(dateTimeMilli);
			historyDB.setCreated_time_milli(dateTimeMilli);
			historyDB.setDirection(0);
			// The display name copies the upper-cased destination; with no destination it stays
			// unset.
			if(historyDB.getRemote_address()!=null){
				historyDB.setDisplay_name(historyDB.getRemote_address().toUpperCase().toUpperCase());
			}
		}
		return historyDB;
	}

	/**
	 * Inbound variant for a Hashtable of strings; unlike the HashMap overload it does no contact
	 * lookup and never sets the resolved flag. When "msg.uirid" is absent it reads "msg.urrid"
	 * instead; if both are absent, Integer.valueOf receives null and throws NumberFormatException.
	 */
	public static HistoryDB parseMyPayloadToHistoryDBINBound(Hashtable<String, String> msgParam) {
		
		HistoryDB historyDB=null;
		if(msgParam!=null){
			historyDB = new HistoryDB();
			if(msgParam.containsKey("msg.uirid")){
				historyDB.setUnique_remote_id(Integer.valueOf((String) msgParam.get("msg.uirid")));
			}
			else
			{
				historyDB.setUnique_remote_id(Integer.valueOf((String) msgParam.get("msg.urrid")));
			}
			//remote id
			if(msgParam.containsKey("msg.rid")){
				historyDB.setRemote_id(Integer.valueOf((String) msgParam.get("msg.rid")));
			}
			//text
			if(msgParam.containsKey("msg.text")){
				historyDB.setMessagetext((String) msgParam.get("msg.text"));
			}
			//msg.reply.options
			if(msgParam.containsKey("msg.reply.options")){
				historyDB.setReply_options((String) msgParam.get("msg.reply.options"));
			}
			//lat
			if(msgParam.containsKey("gps.lat")){
				historyDB.setLatitude(Double.valueOf((String) msgParam.get("gps.lat")));
			}
			//long
			if(msgParam.containsKey("gps.lng")){
				historyDB.setLongitude(Double.valueOf((String) msgParam.get("gps.lng")));	
			}
			//msg.type
			if(msgParam.containsKey("msg.type")){
				String sMsgType = (String) msgParam.get("msg.type");
				historyDB.setType_id(Integer.valueOf((String) msgParam.get("msg.type")));	
			}
			//source
			if(msgParam.containsKey("msg.source")){
				historyDB.setRemote_address(String.valueOf(((String) msgParam.get("msg.source"))));
			}
			//destination
			if(msgParam.containsKey("msg.destination")){
				historyDB.setLocal_address(String.valueOf((String) msgParam.get("msg.destination")));
			}
			//transaction id
			if(msgParam.containsKey("msg.tx")){
				historyDB.setTransactionid(Long.valueOf((String) msgParam.get("msg.tx")));
			}
			//part
			if(msgParam.containsKey("msg.part")){
				historyDB.setPart(Integer.valueOf((String) msgParam.get("msg.part")));
			}
			
			// "msg.type" is required from here: unlike the guarded read above, a missing key
			// passes null to Integer.valueOf and throws NumberFormatException. For lone-worker and
			// SOS commands, fixed labels replace the sender and text, so a TID_LW_STOP message
			// reads "LONEWORKER" / "Remotely stopped" whatever msg.text held.
			int typeID = Integer.valueOf((String) msgParam.get("msg.type"));
			if(RestProviderClient.isLoneWorkerCommmand(typeID)){
				historyDB.setDisplay_name("LONEWORKER");
				historyDB.setRemote_address("LONEWORKER");
				if (typeID == GenericConstants.TypeID.TID_LW_START.getValue()){
					historyDB.setMessagetext("Remotely started");
				}else if (typeID == GenericConstants.TypeID.TID_LW_STOP.getValue()){
					historyDB.setMessagetext("Remotely stopped");
				}else{
					historyDB.setMessagetext("Update requested");}
			}else if(RestProviderClient.isSosCommmand(typeID)){
				historyDB.setDisplay_name("SOS CENTRE");
				historyDB.setRemote_address("SOS CENTRE");
				if (typeID == GenericConstants.TypeID.TID_SOS_UPDATE.getValue()){
					historyDB.setMessagetext("Remote SOS Update Requested");
				}else if (typeID == GenericConstants.TypeID.TID_SOS.getValue()){
					historyDB.setMessagetext("Remote SOS Initiated");
				}else{
					historyDB.setMessagetext("Remote Test Message");}
			}
		}
		
		if(historyDB==null){
			return null;
		}
		
		// Uses the remote address upper-cased as the display name, when a remote address exists,
		// either from msg.source or from the command labels above. For those labels the result
		// equals the name already set.
		if(historyDB.getRemote_address()!=null){
			historyDB.setDisplay_name(historyDB.getRemote_address().toUpperCase().toUpperCase());
		}
		
		// Direction 1 marks the record as inbound.
		historyDB.setDirection(1);
		
		// The raw offset of GMT is 0, so the stored time equals the current epoch milliseconds,
		// and date and created time share that one value.
		GregorianCalendar gregCal = new GregorianCalendar();
		TimeZone zone=TimeZone.getTimeZone("GMT");
		gregCal.setTimeInMillis(System.currentTimeMillis()+zone.getRawOffset());
		
		historyDB.setDate_time_milli(gregCal.getTimeInMillis());
		historyDB.setCreated_time_milli(gregCal.getTimeInMillis());
		
		return historyDB;
	}
	
	/**
	 * Inbound variant for a HashMap payload, used by parseMessageDetailsToHistoryDB and
	 * parseHashMapToHistoryDB. It has no "msg.urrid" fallback, so a missing "msg.uirid" leaves the
	 * unique remote id unset. It sets the resolved flag to 1 for lone-worker and SOS commands.
	 */
	public static HistoryDB parseMyPayloadToHistoryDBINBound(HashMap<String, Object> msgParam) {
		HistoryDB historyDB=null;
		if(msgParam!=null){
			historyDB = new HistoryDB();
			//unique remote id
			if(msgParam.containsKey("msg.uirid")){
				historyDB.setUnique_remote_id(Integer.valueOf((String) msgParam.get("msg.uirid")));
			}
			//remote id
			if(msgParam.containsKey("msg.rid")){
				historyDB.setRemote_id(Integer.valueOf((String) msgParam.get("msg.rid")));
			}
			//text
			if(msgParam.containsKey("msg.text")){
				historyDB.setMessagetext((String) msgParam.get("msg.text"));
			}
			//msg.reply.options
			if(msgParam.containsKey("msg.reply.options")){
				historyDB.setReply_options((String) msgParam.get("msg.reply.options"));
			}
			//lat
			if(msgParam.containsKey("gps.lat")){
				historyDB.setLatitude(Double.valueOf(((String) msgParam.get("gps.lat"))));
			}
			//long
			if(msgParam.containsKey("gps.lng")){
				historyDB.setLongitude(Double.valueOf(((String) msgParam.get("gps.lng"))));	
			}
			//msg.type
			if(msgParam.containsKey("msg.type")){
				historyDB.setType_id(Integer.valueOf(((String) msgParam.get("msg.type"))));	
			}
			//source
			if(msgParam.containsKey("msg.source")){
				// String.valueOf accepts any object stored under the key, and a null value present
				// under it becomes the text "null".
				historyDB.setRemote_address(String.valueOf(msgParam.get("msg.source")));
			}
			//destination
			if(msgParam.containsKey("msg.destination")){
				historyDB.setLocal_address(String.valueOf(msgParam.get("msg.destination")));
			}
			//transaction id
			if(msgParam.containsKey("msg.tx")){
				historyDB.setTransactionid(Long.valueOf(((String) msgParam.get("msg.tx"))));
			}
			//part
			if(msgParam.containsKey("msg.part")){
				historyDB.setPart(Integer.valueOf(((String) msgParam.get("msg.part"))));
			}
			
			// As in the Hashtable overload, a missing "msg.type" throws NumberFormatException
			// here.
			int typeID = Integer.valueOf(((String) msgParam.get("msg.type")));
			if(RestProviderClient.isLoneWorkerCommmand(typeID)){
				historyDB.setDisplay_name("LONEWORKER");
				historyDB.setDisplay_name_resolved(1);
				historyDB.setRemote_address("LONEWORKER");
				if (typeID == GenericConstants.TypeID.TID_LW_START.getValue()){
					historyDB.setMessagetext("Remotely started");
				}else if (typeID == GenericConstants.TypeID.TID_LW_STOP.getValue()){
					historyDB.setMessagetext("Remotely stopped");
				}else{
					historyDB.setMessagetext("Update requested");}
			}else if(RestProviderClient.isSosCommmand(typeID)){
				historyDB.setDisplay_name("SOS CENTRE");
				historyDB.setDisplay_name_resolved(1);
				historyDB.setRemote_address("SOS CENTRE");
				if (typeID == GenericConstants.TypeID.TID_SOS_UPDATE.getValue()){
					historyDB.setMessagetext("Remote SOS Update Requested");
				}else if (typeID == GenericConstants.TypeID.TID_SOS.getValue()){
					historyDB.setMessagetext("Remote SOS Initiated");
				}else{
					historyDB.setMessagetext("Remote Test Message");}
			}
		}
		
		if(historyDB==null){
			return null;
		}
		
		// Resolves the sender through getContactDisplayName. The flag is 0 when the returned name
		// equals the address ignoring case (no matching contact, or a matching group), and 1
		// otherwise. For lone-worker and SOS commands the lookup runs on the fixed label, so
		// unless some contact matches that label, the 1 set above is overwritten with 0.
		if(historyDB.getRemote_address()!=null){
			String contactDisplayName = getContactDisplayName(historyDB.getRemote_address());
			historyDB.setDisplay_name(contactDisplayName.toUpperCase());
			if(contactDisplayName.equalsIgnoreCase(historyDB.getRemote_address())){
				historyDB.setDisplay_name_resolved(0);
			}else{
				historyDB.setDisplay_name_resolved(1);
			}
		}
		
		historyDB.setDirection(1);
		
		GregorianCalendar gregCal = new GregorianCalendar();
		TimeZone zone=TimeZone.getTimeZone("GMT");
		gregCal.setTimeInMillis(System.currentTimeMillis()+zone.getRawOffset());
		
		historyDB.setDate_time_milli(gregCal.getTimeInMillis());
		historyDB.setCreated_time_milli(gregCal.getTimeInMillis());
		
		return historyDB;
	}

	/**
	 * Method to parse location from historyDB object to locationDB object
	 * @param historyDB
	 * @return
	 */
	public static LocationDB parseHistoryDBToLocationDB(HistoryDB historyDB) {
		// A LocationDB is created up front, but a null record still returns null.
		LocationDB locationDB = new LocationDB();
		if(historyDB!=null){
			locationDB.setRemote_id(historyDB.getRemote_id());
			int direction = historyDB.getDirection();
			locationDB.setDirection(historyDB.getDirection());
			// getDirection is unboxed into an int, so a record with no direction throws
			// NullPointerException. For 0 (outbound), the upper-cased local address fills both
			// remote address and remote address name, and the destination becomes the display
			// name. Any other value copies the sender fields and upper-cases the display name.
			if(direction==0){
				//OUTBOX direction
				locationDB.setRemote_address(historyDB.getLocal_address().toUpperCase());
				locationDB.setDisplay_name(historyDB.getRemote_address());
				locationDB.setRemote_address_name(historyDB.getLocal_address().toUpperCase());
			}else{
				//INBOX direction
				locationDB.setRemote_address(historyDB.getRemote_address());
				locationDB.setDisplay_name(historyDB.getDisplay_name().toUpperCase());
				locationDB.setRemote_address_name(historyDB.getRemote_address_name());
			}
			locationDB.setType_id(historyDB.getType_id());
			locationDB.setTransactionid(historyDB.getTransactionid());
			locationDB.setMessagetext(historyDB.getMessagetext());
			locationDB.setLatitude(historyDB.getLatitude());
			locationDB.setLongitude(historyDB.getLongitude());
			locationDB.setDate_time_milli(historyDB.getDate_time_milli());
			locationDB.setUname(historyDB.getUname());
			return locationDB;
		}
		return null;
	}
	
	/**
	 * Contacts are searched before groups. The first contact whose isContact(name) holds is
	 * returned, then the first group whose description equals name ignoring case, else null; a
	 * name matching both yields the contact.
	 */
	private static Object findSender(String name){
		List<ContactDB> contacts = ServiceUtil.getExistingInstance().getContacts();
		if (contacts != null) {
			for (ContactDB contactDB : contacts) {
				if (contactDB.isContact(name)) {
					return contactDB;
				}
			}
		}
		List<GroupDB> groups = ServiceUtil.getExistingInstance().getGroups();
		if (groups != null) {
			for (GroupDB group : groups) {
				if(group.getDescripcion().equalsIgnoreCase(name)){
					return group;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first name of the first contact whose containDispositive result for the sender
	 * is positive. Failing that, it returns the address of a group equal to the sender ignoring
	 * case, which gives the group's own casing. Otherwise it returns the sender unchanged, e.g.
	 * "ABC1" with no match comes back as "ABC1", which the HashMap inbound parser flags as
	 * unresolved.
	 */
	public static String getContactDisplayName(String sender){
		List<ContactDB> contacts = ServiceUtil.getExistingInstance().getContacts();
		if (contacts != null) {
			for (ContactDB contactDB : contacts) {
				if (contactDB.containDispositive(sender) > 0) {
					return contactDB.getFirst_name();
				}
			}
		}
		List<GroupDB> groups = ServiceUtil.getExistingInstance().getGroups();
		if (groups != null) {
			for (GroupDB group : groups) {
				if(group.getAddress().equalsIgnoreCase(sender)){
					return group.getAddress();
				}
			}
		}
		return sender;
	}
	
	/**
	 * Returns null for null input. checkAccount runs before parsing; the field text is parsed into
	 * a Message whose map goes through the HashMap inbound parser. The destination becomes the
	 * user name, and the record starts unread and unacked (both 0).
	 */
	public static HistoryDB parseMessageDetailsToHistoryDB(MessageDetail messageDetail) {
		HistoryDB messageDB;

		if(messageDetail!=null){
			ServiceUtil.getExistingInstance().checkAccount();
			Message message = Message.parse(messageDetail.getField());
			messageDB = parseMyPayloadToHistoryDBINBound(message.getMessageMap());
			
			if(message.getMessageMap().containsKey("msg.destination")){
				messageDB.setUname((String) message.getMessageMap().get("msg.destination"));
			}
			else{
				Log.d("PageOne","The message contains no destination.");
			}
			
			// A payload without "msg.part" is stored as part 1.
			if(messageDB.getPart()==null){
				messageDB.setPart(1);
			}
			
			messageDB.setRead(Integer.valueOf(0));
			messageDB.setAcked(0);
		}else{
			messageDB = null;
		}
		return messageDB;
	}

	
	/**
	 * Copies only user name and password; null input yields null.
	 */
	public static AccountRequest parseAccountDBToAccountRequest(AccountDB accountDB){
		AccountRequest accountRequest=null;
		if(accountDB!=null){
			accountRequest = new AccountRequest();
			accountRequest.setUsername(accountDB.getUname());
			accountRequest.setPassword(accountDB.getPwd());
		}
		return accountRequest;
	}
	
	/**
	 * Unlike parseHistoryDBToLocationDB, this copies each field only when it is non-null, with no
	 * upper-casing or direction-based address swap. It takes the location time from the created
	 * time rather than the date time, and returns null for null input.
	 */
	public static LocationDB parseHistoryDBToLocationDB2(HistoryDB messageDB2){
		LocationDB locationDB=null;
		if(messageDB2!=null){
			locationDB = new LocationDB();
			if(messageDB2.getRemote_id()!=null){
			locationDB.setRemote_id(messageDB2.getRemote_id());
			}
			if(messageDB2.getDirection()!=null){
			locationDB.setDirection(messageDB2.getDirection());
			}
			if(messageDB2.getType_id()!=null){
			locationDB.setType_id(messageDB2.getType_id());
			}
			if(messageDB2.getRemote_address()!=null){
			locationDB.setRemote_address(messageDB2.getRemote_address());
			}
			if(messageDB2.getRemote_address_name()!=null){
			locationDB.setRemote_address_name(messageDB2.getRemote_address_name());
			}
			if(messageDB2.getDisplay_name()!=null){
			locationDB.setDisplay_name(messageDB2.getDisplay_name());
			}
			if(messageDB2.getTransactionid()!=null){
			locationDB.setTransactionid(messageDB2.getTransactionid());
			}
			if(messageDB2.getMessagetext()!=null){
			locationDB.setMessagetext(messageDB2.getMessagetext());
			}
			if(messageDB2.getLatitude()!=null){
			locationDB.setLatitude(messageDB2.getLatitude());
			}
			if(messageDB2.getLongitude()!=null){
			locationDB.setLongitude(messageDB2.getLongitude());
			}
			if(messageDB2.getCreated_time_milli()!=null){
			locationDB.setDate_time_milli(messageDB2.getCreated_time_milli());
			}
			if(messageDB2.getUname()!=null){
			locationDB.setUname(messageDB2.getUname());
			}		
		}
		return locationDB;
	}
	

	/**
	 * Needs a non-null map; an empty map returns null without parsing. Otherwise it applies the
	 * same post-processing as parseMessageDetailsToHistoryDB (user name from destination, part
	 * default 1, unread, unacked) but skips the account check.
	 */
	public static HistoryDB parseHashMapToHistoryDB(HashMap<String, Object> messageBodyMap) {
		HistoryDB historyDB=null;
		if(messageBodyMap.size()>0){
			historyDB = parseMyPayloadToHistoryDBINBound(messageBodyMap);
			 if(messageBodyMap.containsKey("msg.destination")){
				historyDB.setUname((String) messageBodyMap.get("msg.destination"));
			}
			else{
				Log.d("PageOne","The message contains no destination.");
			}
			if(historyDB.getPart()==null){
				historyDB.setPart(1);
			}
			historyDB.setRead(Integer.valueOf(0));
			historyDB.setAcked(0);
		}
		return historyDB;
	}

	public static HistoryDB convertOut2toHistoryDB(HashMap<String, Object> messageBodyMap) {
		return null;
	}

}
