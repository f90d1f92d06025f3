/*
 * Wraps one pushed message, kept as a raw details string that is parsed into a key/value payload
 * table the first time any getter needs it, then cached in a field. Callers set the details
 * through initiate and then call save. save turns the payload into an inbound history row,
 * fetching the full text from the server when the message is marked truncated, and updates a
 * stored location for the sender. setDelivered and setRead apply acknowledgements to stored
 * history rows using the payload table and the ack table derived from it.
 */
package uk.co.pelvafen.android.notify;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.pelvafen.android.activity.util.ParseDBtoApp;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.rest.RestNotifyConstants;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.message.GetMessageRequest;
import uk.co.pelvafen.entity.message.Message;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.GetSingleMessage;
import uk.co.pelvafen.gson.getmessages.MessageDetail;
import uk.co.pelvafen.gson.getmessages.serializer.MessagesSerializer;
import uk.co.pelvafen.gson.getmessages.serializer.SingleMessageSerializer;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.p1utils.util.JsonXmlUtil;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.rest.service.RestSynProviderClient;
import uk.co.pelvafen.util.GenericConstants;

/**
 * Although the class is a HashMap, the methods shown keep all their state in fields rather than in
 * map entries.
 */
public class MyC2MDNotification extends HashMap<String, Object> implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String title, details, dateAndTime;	
	/**
	 * Starts at -1 and changes only through setRowID.
	 */
	private int rowID = -1;
	
	private ServiceUtil serviceUtil2;
	
	private HashMap<String, Object> payloadTable; 
	private HashMap<String, Object> ackTable; 
	
	{
		// These caches start empty; each getter tests for null to decide whether to build its
		// value.
		serviceUtil2 = null;
		payloadTable = null;
		ackTable = null;
	}

	public MyC2MDNotification() {
		super();
	}


	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDetails() {
		return details;
	}
	private void setDetails(String string) {
		details = string;
	}
	public String getDateAndTime() {
		return dateAndTime;
	}
	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}
	/**
	 * Built once from the payload table on the first call; later calls return the same cached map.
	 */
	public HashMap<String, Object> getAckTable() {
		if (ackTable==null)
		{
			ackTable = RestNotifyConstants.convert2AckTable(getPayloadTable());
		}
		return ackTable;
	}
	
	/**
	 * Despite the parameter name, the details string is read as JSON by Gson into a MessageDetail.
	 */
	private MessageDetail getMessageDetails(String xmlString)
	{
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(GetMessages.class, new MessagesSerializer());
		final Gson gson = gsonBuilder.create();		
		final MessageDetail messages = gson.fromJson(xmlString,MessageDetail.class);
		return messages; 
	}

	/**
	 * The chain is details, then MessageDetail, then its fields, then Message.parse, then a map.
	 * If the details are null or parsing throws, the error is logged and null is returned. Because
	 * the field stays null, the next call tries to parse again.
	 */
	public HashMap<String, Object> getPayloadTable() {
		if (payloadTable==null)
		{
			final String xmlString = getDetails();
			if (xmlString  != null)
			{
				try {
					final MessageDetail msg = getMessageDetails(xmlString);
					payloadTable = Message.parse(msg.getField()).getMessageMap();
				} catch (Exception e) {
					Log.d("PageOne", "FUCKED",e);
				}
			}
		}
		return payloadTable;
	}

	public String getPayloadText() {
		return (String) getPayloadTable().get("msg.text");
	}
	
	/**
	 * Any value below 2 is replaced by 60. For example, an lw.interval of 0 or 1 gives 60, while 5
	 * stays 5.
	 */
	public int getInterval() {
		int intervalInt = RestNotifyConstants.getAsInteger(getPayloadTable(), "lw.interval").intValue(); 
		if (intervalInt < 2)
		{
			intervalInt =  60;
		}
		return intervalInt;
	}
	public int getPayloadType() {
		return RestNotifyConstants.getAsInteger(getPayloadTable(), "msg.type");
	}

	@Override
	public String toString() {
		return "Title:" + title+ "\nDetails: "+ details ;
	}

	public void initiate(String details) {
		// Stamps the current time using the default locale's date-time format.
		setDateAndTime(DateFormat.getDateTimeInstance().format(new Date()));
		setTitle(title);
		setDetails(details);		
	}
	
	/**
	 * Returns the database id of the history row created from this payload.
	 */
	public int save() {
		final Context context = P1BaseApplication.getInstance().getApplicationContext();
		
		HistoryDB historyDB = null;
		final HashMap<String, Object> payloadTable = getPayloadTable();
		
		// Truncated messages are fetched in full from the server
		if (payloadTable.containsKey("msg.truncated"))
		{
			// The rid identifies the message on the server. If the fetch yields null, the
			// truncated text is kept.
			final String rid = (String) payloadTable.get("msg.rid");
			final String payloadText = getMessageText(rid);
			if (payloadText != null) {
				payloadTable.put("msg.text", payloadText);
			}
		}

		
		final AccountDB account = getServiceUtil(context).checkAccount();
		
		historyDB = ParseDBtoApp.parseMyPayloadToHistoryDBINBound(payloadTable);	
		historyDB.setUname(account.getUname());
		final String orig = historyDB.getRemote_address();
		// Both addresses are stored in upper case.
		historyDB.setRemote_address(orig.toUpperCase());
		historyDB.setLocal_address(historyDB.getLocal_address().toUpperCase());
		historyDB.setRead(0);
		historyDB.setAcked(0);
		
		if (payloadTable.containsKey("msg.part"))
		{
			// A msg.part value that is not numeric throws NumberFormatException here.
			historyDB.setPart(Integer.valueOf((String)payloadTable.get("msg.part")));
		} else {
			historyDB.setPart(1);
		}


		// The returned row replaces the local copy so that its id is available for the return
		// value.
		historyDB = DbProviderClientSyn.getInstance().createHistory(historyDB);
		DbProviderClientSyn.getInstance().findAllHistories();
		
		// Prunes older history rows that share this row's display name.
		DbProviderClientSyn.getInstance().removeOldRowsHistory(historyDB.getDisplay_name());
		
		// The location is touched only when the remote address differs from the account user name,
		// ignoring case, so messages from the user's own address skip this step.
		if (!account.getUname().equalsIgnoreCase(historyDB.getRemote_address()))
		{
			final LocationDB ldb = ParseDBtoApp.parseHistoryDBToLocationDB(historyDB);
			final LocationDB existldb = DbProviderClientSyn.getInstance().getExistingLocation(historyDB.getDisplay_name());
			
			// A location is written only when both latitude and longitude are present. An existing
			// row keeps its id, so it is updated rather than duplicated.
			if (existldb == null)
			{
				if ((ldb.getLatitude()!=null) && (ldb.getLongitude()!=null)  )
				{
					DbProviderClientSyn.getInstance().createLocation(ldb);
				}
			} else {
				if ((ldb.getLatitude()!=null) && (ldb.getLongitude()!=null)  )
				{
					ldb.setId(existldb.getId());
					DbProviderClientSyn.getInstance().saveLocation(ldb);
				}
			}
		}
		
		return historyDB.getId().intValue();
	}

	/**
	 * Returns 1 on every path. Only the most recent history row is changed, and only while it is
	 * still unread.
	 */
	public int setDelivered() {
		final HashMap<String, Object> payloadTable = getPayloadTable();
		
		final String urrid = (String)payloadTable.get("msg.urrid");		  
		if (urrid == null)
		{
			return 1;
		}
		
		final String tx = (String)payloadTable.get("msg.tx");
		final int partInt = RestNotifyConstants.getAsInteger(getPayloadTable(), "msg.part").intValue();

		final HistoryDB history = DbProviderClientSyn.getInstance().findLastHistory();
		if (history != null)
		{
			if (history.getRead().intValue()==0)
			{
				// msg.tx and msg.lid are parsed as numbers, so a missing or non-numeric value
				// throws here.
				history.setTransactionid(Long.parseLong(tx));
				
				final String lid = (String)payloadTable.get("msg.lid");
				history.setRemote_id(Integer.parseInt(lid));
				
				history.setAcked(1);
				history.setStatus(GenericConstants.TypeID.STATUS_DELIVERED_ACK.getValue());
				history.setStatusdescription("DELIVERED");
				
				history.setUnique_remote_id(Integer.valueOf(urrid));
				
				DbProviderClientSyn.getInstance().saveHistory(history);			

				// Subscribers on the default event bus learn of the delivered status through this
				// event.
				EventBus.getDefault().post(new P1DbEvent(history, DBEventType.STATUS_DELIVERED_ACK, history.getId().longValue()));
			}
		}
		
		return 1;
	}

	/**
	 * Returns 1 on every path. The urrid may hold several comma-separated ids; for example,
	 * "12,15" marks 12 and 15 read in two separate updates.
	 */
	public int setRead() {
		final String urrid = (String)getAckTable().get("msg.urrid");		  
		if (urrid == null)
		{
			return 1;
		}
		Log.d("PageOne READ", "A :"+urrid);
					
		final StringTokenizer st = new StringTokenizer(urrid, ",");
		while (st.hasMoreElements()){
			String nextElement = (String)st.nextToken();			
			DbProviderClientSyn.getInstance().updateSentStatusRead(nextElement);
		}
		
		return 1;
	}
	
	

	private String getMessageText(String rid) {
		final Context context = P1BaseApplication.getInstance().getApplicationContext();
		
		final AccountDB account = getServiceUtil(context).checkAccount();

		final GetMessageRequest messageDetailsRequest = RestRequestFactory.getInstance().createMessageRequest(account,rid);
		
		final GetSingleMessage messages = RestSynProviderClient.getInstance().getSingleMessage(messageDetailsRequest);

		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(GetSingleMessage.class, new SingleMessageSerializer());
		final Gson gson = gsonBuilder.create();
		final String xmlPayload = gson.toJson(messages);
		
		boolean isError = false;
		JSONObject json = null;
		try {
			isError = RestSynProviderClient.hasError(context,xmlPayload);
			if (!isError)
			{
				final String xmlString = xmlPayload.replaceAll("\n", "\\n").replaceAll("\r", "\\r");  
				json= JsonXmlUtil.convertToJSON(xmlString);			
			}
			if (!isError)
			{
				if (json.has("MessageDetails")) {
					JSONObject msgs = json.getJSONObject("MessageDetails"); 
					JSONArray value = msgs.getJSONArray("field");
					for (int i=0;i<value.length();i++){
						JSONObject obj = (JSONObject)value.get(i);
						final String id = obj.getString("@id");
						final String content = obj.getString("$");
						if (id.equalsIgnoreCase("txt")) {
							final String String2Decode = content;
							// Only the first txt field is used; the loop returns as soon as it
							// finds one.
							String payloadText = URLDecoder.decode(String2Decode,"UTF-8");						
							return payloadText;
						} 
				    }
				}
			}
		} catch (Exception e) {
			Log.d("PageOne", "FUCKED",e);
		}
		
		
		return null;
	}

	
	/**
	 * The util is looked up once and cached. The context's application must be a P1Application,
	 * otherwise the cast throws ClassCastException.
	 */
	protected ServiceUtil getServiceUtil(Context context) 
	{
		if (serviceUtil2==null)
		{
			final P1Application application = (P1Application) context.getApplicationContext();
			serviceUtil2 = application.getServiceUtil();
		}
		return serviceUtil2;
	}

	/**
	 * Any failure to start the activity is logged and swallowed, so callers never see it.
	 */
	public void acknowledge(Context context, Intent intent) {

		try {
			context.startActivity(intent);
	
		} catch (Exception e) {
			Log.e("PageOne Provider", "SHIT EXCEPTION",e);
		}
	}

	public String getContactDisplayName()
	{
		// Returns an empty string, not null, when the payload has no source.
		if (getPayloadTable().containsKey("msg.source"))
		{
			return ParseDBtoApp.getContactDisplayName(((String) getPayloadTable().get("msg.source")).toUpperCase());
		} else {
			return "";
		}
	}

	/**
	 * The type checks run first, so lone-worker and SOS messages get fixed names whatever their
	 * source is. Otherwise the result is the upper-cased msg.source, or null when the source is
	 * absent.
	 */
	public String getDisplayName()
	{
		final int type = getPayloadType();
		if (RestProviderClient.isLoneWorkerCommmand(type) )
		{
			return "LONEWORKER";
		}
		if (RestProviderClient.isSosCommmand(type) )
		{
			return "SOS CENTRE";
		}		
		
		if (getPayloadTable()==null)
		{
			return null;
		}
		if (getPayloadTable().containsKey("msg.source"))
		{
			return ((String) getPayloadTable().get("msg.source")).toUpperCase();
		} else {
			return null;
		}
	}

	public String getSubject()
	{
		// Cuts the text to its first 40 characters; for example, 55 characters become 40. Shorter
		// text and null pass through unchanged.
		String result = (String) getPayloadTable().get("msg.text");
		if (result != null)
		{
			if(result.length() > 40)
		    {
				result= result.substring(0, 40);
		    }
		}
		return result;
	}

	public void setRowID(int rowID) {
		this.rowID = rowID;
	}

	public int getRowID() {
		return rowID;
	}


}
