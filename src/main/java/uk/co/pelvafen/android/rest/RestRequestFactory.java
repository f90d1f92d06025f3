/*
 * Builds the request objects the REST client sends: push messages for SOS, lone-worker,
 * acknowledgement and plain send types, read receipts, message and data fetches, and contact
 * lookups. Every push builder goes through getPushMessageRequest, which fills the shared device,
 * location and type keys; the caller then adds its own keys and the account credentials. Device
 * details are read once and cached on the single shared instance. Credentials come either from a
 * passed AccountDB or from the account held by a ServiceUtil, which is taken from the application
 * object the first time a Context is supplied. login also uses that ServiceUtil to store a new
 * account record before handing the credentials to RestProviderClient.
 */
package uk.co.pelvafen.android.rest;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.account.GetContactRequest;
import uk.co.pelvafen.entity.account.GetDataRequest;
import uk.co.pelvafen.entity.message.GetMessageRequest;
import uk.co.pelvafen.entity.message.MessageRequestRead;
import uk.co.pelvafen.entity.message.PushMessageRequest;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DbNotifiyConstants;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.rest.util.AddressType;
import uk.co.pelvafen.util.GenericConstants;
import uk.co.pelvafen.util.NotifyConstants;

/**
 * Eager singleton: every field below is shared by all callers of getInstance, so cached device
 * details and the ServiceUtil persist across requests.
 */
public class RestRequestFactory {
	private static RestRequestFactory ourInstance = new RestRequestFactory();
	public static RestRequestFactory getInstance(){ return ourInstance; }
	
	/**
	 * Public and mutable; when true, login broadcasts step messages through the application object
	 * at each stage.
	 */
	public static boolean DEBUG = false;

	// cached device properties
	private String mPhoneNumber = null;
	/**
	 * Holds the telephony device id, or "TAB" on devices without a phone radio; stays null until
	 * READ_PHONE_STATE is granted.
	 */
	private String mUID = null;
	private String mVersion = null;
	/**
	 * Filled lazily by getServiceUtil and also assigned directly in login; later calls reuse it.
	 */
	private ServiceUtil serviceUtil = null;

	private RestRequestFactory() {}


    /**
     * A null account yields a null AccountRequest instead of throwing, so the request simply
     * carries no credentials.
     */
    private AccountRequest parseAccountDbToAccountRequest(AccountDB account)
    {
    	AccountRequest accountRequest = null;
    	if(account != null)
    	{
    		accountRequest = new AccountRequest();
    		accountRequest.setUsername(account.getUname());
    		accountRequest.setPassword(account.getPwd());
    	} 
    	return accountRequest;
    }

	
	 /**
	  * Transaction and part are passed as -1, so the map ends up with PART "1" and TX "-1".
	  */
	 public PushMessageRequest createStartSosRequest(Context pContext, AccountDB pAccount, Location pLocation, int pBatteryLevel)
	    {
	    	PushMessageRequest request = getPushMessageRequest(pContext, pAccount, pLocation, pBatteryLevel, GenericConstants.TypeID.TID_SOS.getValue(), -1, -1);
	    	AccountRequest accountRequest = parseAccountDbToAccountRequest(pAccount);
	    	request.setAccount(accountRequest);
	    	return request; 	    	
	    }
	 
	 
	 /**
	  * The two builders arrive in the opposite order to getMessageReadRequest's parameters, and
	  * this call swaps them back into place.
	  */
	 public Object createMessageReadRequest(Context pContext, AccountDB pAccount, StringBuilder ourUrrids, StringBuilder ourIds)
	 {
		 return getMessageReadRequest(pContext, pAccount, ourIds, ourUrrids);
	 }
	 
	 
	 /**
	  * Only non-empty builders become map entries; for example, ids "12,13" with empty urrids
	  * gives a map holding just read.ids. Both builders and pAccount must be non-null, because
	  * they are dereferenced directly.
	  */
	 public Object getMessageReadRequest(Context pContext, AccountDB pAccount, StringBuilder ourIds,   StringBuilder ourUrrids)
	 {
		MessageRequestRead request =  new MessageRequestRead();
		HashMap<String, Object> data = new HashMap<String, Object>();
 	   
 	   if(ourUrrids.length() > 0)
 	   {
 		   data.put("read.urrids", ourUrrids.toString());
 	   }
 	  
 	   if(ourIds.length() > 0)
 	   {
 		   data.put("read.ids", ourIds.toString());
 	   }
 	  
 	  request.setMessageMap(data);
 	  AccountRequest accountRequest = new AccountRequest(pAccount.getUname(), pAccount.getPwd());
 	  request.setAccount(accountRequest);
      return request;
		 
	 }
	 
	 
	 /**
	  * Shared push builder: caches device details, then writes location, battery, device, source,
	  * type, part and transaction keys, and for SOS, ACK and lone-worker types a fixed destination
	  * and text. Other types, such as send message, get no DEST or TXT here; the caller adds them.
	  * pAccount must be non-null, since its username is read without a check.
	  */
	 public PushMessageRequest getPushMessageRequest(Context pContext, AccountDB pAccount, Location pLocation, int pBatteryLevel, int typeId, long txId, int part)
	 {
		PushMessageRequest pushMessageRequest = new PushMessageRequest();
	    // Must run before the cached fields are read below; on a first call without phone
	    // permission, the number and id are still null at this point.
	    initDeviceProperties(pContext);
		 Map<String, String> requestMap = pushMessageRequest.getMessageMap();
	    DbNotifiyConstants.setLocationData(pushMessageRequest.getMessageMap(), pLocation); 
	    // The battery level is sent as a decimal string, e.g. 57 becomes "57".
	    requestMap.put(NotifyConstants.MSG_TYPE.DEVICE_BAT.getValue(), ""+pBatteryLevel);
	    // The device-id key is left out when unknown, whereas DEVICE_ADDR is put on the next line
	    // even if the number is null.
	    if(mUID != null)
	    	requestMap.put(NotifyConstants.MSG_TYPE.DEVICE_ID.getValue(), mUID);
	    requestMap.put(NotifyConstants.MSG_TYPE.DEVICE_ADDR.getValue(), mPhoneNumber);
	    // version of Android phone
	    requestMap.put(NotifyConstants.MSG_TYPE.DEVICE_FW.getValue(), android.os.Build.VERSION.RELEASE);
	    requestMap.put(NotifyConstants.MSG_TYPE.DEVICE_OS.getValue(), "AOS");
	    
	    // A null username falls back to the literal "EMPTY" as the source.
	    if(pAccount.getUname() != null) {
	        requestMap.put(NotifyConstants.MSG_TYPE.SRC.getValue(), pAccount.getUname());
		} else {
	        requestMap.put(NotifyConstants.MSG_TYPE.SRC.getValue(), "EMPTY");
		}
	    requestMap.put(NotifyConstants.MSG_TYPE.TYPE.getValue(), ""+typeId);
	    // Part is normalised, so 0 or -1 become "1" while 3 stays "3".
	    if(part <= 0)
	    	requestMap.put(NotifyConstants.MSG_TYPE.PART.getValue(), "1");
	    else
	    	requestMap.put(NotifyConstants.MSG_TYPE.PART.getValue(), ""+part);
	    	// TX is written whatever the part value, so the default -1 is sent as "-1"; the SOS
	    	// update branch below may overwrite it.
	    	requestMap.put(NotifyConstants.MSG_TYPE.TX.getValue(), ""+txId);
	    
	    // The checks run in order (SOS, then ACK, then lone worker), so a type matched by an
	    // earlier test never reaches a later one.
	    if(RestProviderClient.isSosCommmand(typeId))
	    {
	    	requestMap.put(NotifyConstants.MSG_TYPE.DEST.getValue(), "SOS Centre");
	    	requestMap.put(NotifyConstants.MSG_TYPE.TXT.getValue(), "SOS Help Requested");
	    }
	    else if(typeId == GenericConstants.TypeID.TID_ACK.getValue())
	    {
	    	requestMap.put(NotifyConstants.MSG_TYPE.DEST.getValue(), "ACK");
	    	requestMap.put(NotifyConstants.MSG_TYPE.TXT.getValue(), "Receipt");
	    }
	    else if(RestProviderClient.isLoneWorkerCommmand(typeId))
	    {
	    	requestMap.put(NotifyConstants.MSG_TYPE.DEST.getValue(), "LoneWorker");
	    	// Each known lone-worker type gets its own text; any other lone-worker type gets the
	    	// destination but no text.
	    	if(typeId == GenericConstants.TypeID.TID_LW_START.getValue())
	    	{
	    		requestMap.put(NotifyConstants.MSG_TYPE.TXT.getValue(), "Lone Worker Started");
	    	
	    	}else if(typeId == GenericConstants.TypeID.TID_LW_STOP.getValue())
	    	{
	    		requestMap.put(NotifyConstants.MSG_TYPE.TXT.getValue(), "Lone Worker Stopped");
	    	}
	    	else if(typeId == GenericConstants.TypeID.TID_LW_LOCATION_UPDATE.getValue())
	    	{
	    		requestMap.put(NotifyConstants.MSG_TYPE.TXT.getValue(), "Location Update");
	    	}
	    	else if(typeId == GenericConstants.TypeID.TID_LW_UPDATE.getValue())
	    	{
	    		//may have additional parameters present
	    		if(!requestMap.containsKey(NotifyConstants.MSG_TYPE.TXT.getValue()) || requestMap.get(NotifyConstants.MSG_TYPE.TXT.getValue()) == null)
	    		{
	    			requestMap.put(NotifyConstants.MSG_TYPE.TXT.getValue(), "Lone Worker Update");
	    		}
	    	}
	    	if(typeId == GenericConstants.TypeID.TID_LW_START.getValue())
	    	{
	    		
	    	}
	    }
	    // For an SOS update, the caller's txId is replaced by the transaction id that history
	    // holds for "SOS CENTRE".
	    if(RestProviderClient.isSosCommmand(typeId))
	    {
	    	if(typeId == GenericConstants.TypeID.TID_SOS_UPDATE.getValue())
		    {
	    		pContext.getContentResolver();
	    		long txIDHistory = DbProviderClientSyn.getInstance().getTxIDHistory("SOS CENTRE");
 	    		requestMap.put(NotifyConstants.MSG_TYPE.TX.getValue(), ""+txIDHistory);
		    }
	    }
	    return pushMessageRequest;
	 }
	 
	 
	  /**
	   * Builds with transaction and part -1, then adds the interval, e.g. 15 gives lw.interval
	   * "15". msg.tx is added only for a non-negative id: 0 gives "0", while -1 leaves it out.
	   */
	  public PushMessageRequest createLoneWorkerRequest(Context pContext, AccountDB pAccount, Location pLocation, int pBatteryLevel, int transmissionType, int pInterval, int transmisionID)
	  {
	    	PushMessageRequest request = getPushMessageRequest(pContext, pAccount, pLocation, pBatteryLevel, transmissionType, -1, -1);
	    	AccountRequest accountRequest = parseAccountDbToAccountRequest(pAccount);
	    	request.setAccount(accountRequest);
	    	Map<String, String> messageMap = request.getMessageMap();
	    	messageMap.put("lw.interval", ""+pInterval);
	    	if(transmisionID >= 0)
	    	{
	    		messageMap.put("msg.tx", ""+transmisionID);
	    	}
	    	return request;
	    	
	  }
	  
	  
	    /**
	     * Works only while the cached number is null or blank, so after one successful read the
	     * device is not queried again.
	     */
	    private void initDeviceProperties(Context pContext)
	    {
	    	  if(mPhoneNumber == null || mPhoneNumber.trim().length() < 1)
		    {
		    	TelephonyManager telephonyManager = (TelephonyManager)pContext.getSystemService(Context.TELEPHONY_SERVICE);
		        // find phone type
		        int phoneType = telephonyManager.getPhoneType();
		        // store number only if not tablet device
		        if (phoneType == 0)
		        {
		        	// Phone type 0 is TelephonyManager.PHONE_TYPE_NONE (no radio), so fixed
		        	// placeholders stand in for number, id and version.
		        	mPhoneNumber = "0000";
		        	mUID = "TAB";
		        	mVersion = "VTAB";
		         }else
		         {
		       	  	// read the phone details, a direct line preference overrides the number
		        	if (ActivityCompat.checkSelfPermission(pContext, Manifest.permission.READ_PHONE_STATE)
							== PackageManager.PERMISSION_GRANTED) {
		        		String line1Number = telephonyManager.getLine1Number();
		        		// A leading plus is stripped, e.g. "+441234" becomes "441234"; a null line
		        		// number stays null.
		        		mPhoneNumber = line1Number != null ? line1Number.replace("+", "") : null;
						mUID = telephonyManager.getDeviceId();
						mVersion  = telephonyManager.getDeviceSoftwareVersion();

						// The "directLinePref" preference overrides the device number unless it
						// equals "unknown" in any case; its default is the device number, so an
						// unset preference changes nothing.
						String directLine = PreferenceManager.getDefaultSharedPreferences(pContext).getString("directLinePref", mPhoneNumber);
						if(directLine != null && !directLine.equalsIgnoreCase("unknown"))
							mPhoneNumber = directLine;
					}else{
						// Without the permission, all cached fields are left untouched, so the
						// next call tries again.
						return;
					}

		         }
	    	
	    	  }
	    }

	    /**
	     * Rebuilds a request from a stored history row. SOS and lone-worker rows keep their own
	     * type, transaction and part and add the stored text as msg.text. Any other row becomes a
	     * send-message to the stored remote address.
	     */
	    public PushMessageRequest createRetryRequest(AccountDB pAccount, Location pLocation, int pBatteryLevel, HistoryDB history, Context pContext)
	    {
	    	 PushMessageRequest request = new PushMessageRequest();
	 	    AccountRequest accountRequest = parseAccountDbToAccountRequest(pAccount);
	 	    request.setAccount(accountRequest);
		    Map<String,String> params = new HashMap<String, String>();
		    
		    if(RestProviderClient.isSosCommmand(history.getType_id()))
		    {
		    	// This replaces the request created above, so the credentials are set again
		    	// afterwards.
		    	request = getPushMessageRequest(pContext, pAccount,  pLocation,  pBatteryLevel, history.getType_id(), history.getTransactionid(), history.getPart());
		    	params = request.getMessageMap();
		    	params.put("msg.text",history.getMessagetext());
		    	accountRequest = parseAccountDbToAccountRequest(pAccount);
		 	    request.setAccount(accountRequest);
		    }else if(RestProviderClient.isLoneWorkerCommmand(history.getType_id()))
		    {
		    	request = getPushMessageRequest(pContext, pAccount,  pLocation,  pBatteryLevel, history.getType_id(), history.getTransactionid(), history.getPart());
		    	params = request.getMessageMap();
		    	params.put("msg.text",history.getMessagetext());
		    	accountRequest = parseAccountDbToAccountRequest(pAccount);
		 	    request.setAccount(accountRequest);
		    }else
		    {
		    	AddressType address = new AddressType();
		    	address.setValue(history.getRemote_address());
			    // getSendMessageRequest sets the credentials itself, so this branch needs no
			    // separate setAccount.
			    request = getSendMessageRequest(pContext, pAccount, pLocation, pBatteryLevel, history.getTransactionid(), history.getPart(), address, history.getMessagetext());		    	
		    }
	 	    // Tags the request with the local history row id, e.g. row 42 gives msg.lid "42".
	 	    request.getMessageMap().put("msg.lid", ""+history.getId());
	 	  return request;
	    }

	    /**
	     * Sends with type TID_SEND_MESSAGE; the destination is lower-cased, so pTo and its value
	     * must be non-null, while a null pMessage is stored as is.
	     */
	    public PushMessageRequest getSendMessageRequest(Context pContext, AccountDB pAccount, Location pLocation, 
	    		int pBatteryLevel, long txId, int part,  AddressType pTo, String pMessage)
	    {
	    	PushMessageRequest request = getPushMessageRequest(pContext, pAccount, pLocation, pBatteryLevel, GenericConstants.TypeID.TID_SEND_MESSAGE.getValue(), txId, part);
	    	Map<String,String> messageMap = request.getMessageMap();
	    	messageMap.put(NotifyConstants.MSG_TYPE.DEST.getValue(), pTo.getValue().toLowerCase());
	    	messageMap.put(NotifyConstants.MSG_TYPE.TXT.getValue(), pMessage);
	    	AccountRequest accountRequest = parseAccountDbToAccountRequest(pAccount);
	    	request.setAccount(accountRequest);
	    	return request;
	    }
	    
	    
	    /**
	     * Null, blank or "EXCEPTION#"-prefixed strings count as errors; e.g. "EXCEPTION#timeout"
	     * returns true and "{}" returns false.
	     */
	    public static boolean hasError(Context pActivity, String pString) {

		if (pString == null || (pString.trim().length() < 1)) {
			Log.v( "PageOne", "handleMessage 1 jsonSTring empty");
			return true;
		} else if (pString.startsWith("EXCEPTION#")) {
			Log.v( "PageOne", ""+pString);
			return true;
		} else {
			return false;
		}
		
	}
	    
	    

	/**
	 * 
	 * @param pActivity
	 * @param pUserName
	 * @param pPassword
	 * @return "true" if already authenticated, "" once the login request has been sent, null on error
	 */
	  public String  login(Context pActivity, String pUserName, String pPassword) {
		    
		    // Any exception in the steps below is logged, and the method returns null.
		    try {
		    	// When already authenticated, it returns early without touching the account
		    	// record.
		    	if (ServiceUtil.isAuthenticated()) {
		    		//OK we are logged in
		    		
		    		if (DEBUG) {
		    			P1Application p1Application = (P1Application) pActivity.getApplicationContext();
		    					p1Application.broadCastInfo("Login", "Login", "Step 8, Is Authenticated [a]");
		    		}
		    		return "true";
		    		
		    	}
		    	
		    	
	            final AccountDB accountRecord ;
	        
		    	// With a username given, checkAccount is called first, then a new record built
		    	// from the arguments and the serviceType resource is stored in its place.
		    	if(pUserName != null)
		    	{
				      String serviceType =pActivity.getResources().getString(R.string.serviceType);
					serviceUtil = getServiceUtil(pActivity);
		            serviceUtil.checkAccount();
		            accountRecord = new AccountDB();
		             // update the password
		            accountRecord.setPwd(pPassword);
		            // update the username
		            accountRecord.setUname(pUserName);
		            // update the service type
		            accountRecord.setService(serviceType);
		            // update the account
		            serviceUtil.setAccountRecord(accountRecord);
		            
		    	}else
		    	{
		    		 // With no username, the stored account is used; if checkAccount returns null,
		    		 // reading its name below throws, which is caught, and the method returns
		    		 // null.
		    		 serviceUtil = getServiceUtil(pActivity);
		    		// get the account, should be there.
		            accountRecord = serviceUtil.checkAccount();
		    	}
		    	if (DEBUG) {
	    			P1Application p1Application = (P1Application) pActivity.getApplicationContext();
	    					p1Application.broadCastInfo("Login", "Login", "Step 8a, Constructing Request");
	    		}
		    	AccountRequest accountRequest = new AccountRequest(accountRecord.getUname(), accountRecord.getPwd());
		    	RestProviderClient restProvider = RestProviderClient.getInstance();
		    	// Any return value of this call is not read; the method returns "" once it
		    	// finishes without throwing.
		    	restProvider.login(accountRequest, pActivity);
		    	if (DEBUG) {
	    			P1Application p1Application = (P1Application) pActivity.getApplicationContext();
	    					p1Application.broadCastInfo("Login", "Login", "Step 8b, Running Request");
	    		}
		        if(DEBUG) {
		        	P1Application p1Application = (P1Application) pActivity.getApplicationContext();
				}
				
		    } catch (Exception e) {
		    	if (DEBUG) {
	    			P1Application p1Application = (P1Application) pActivity.getApplicationContext();
	    					p1Application.broadCastInfo("Login", "Login", "Step 8, Failed [" + e.getMessage() + "]");
	    		}
		        Log.e("PageOne", "Authentication Error", e);
		        return null;
		    }
		    return "";
		}
	  
	  /**
	   * Lazy lookup: the first Context's application must be a P1Application or the cast throws,
	   * and later Contexts are ignored once the field is set.
	   */
	  public ServiceUtil getServiceUtil(Context pContext)
	    {
	    	if(serviceUtil == null)
	    	{
	    		serviceUtil = ((P1Application) pContext.getApplicationContext()).getServiceUtil();
	    	}
	    	return serviceUtil;
	    }
	    
	  
	 /**
	  * pAccountDB must be non-null; the messageId is sent as the remote row id.
	  */
	 public GetMessageRequest createMessageRequest(AccountDB pAccountDB, String messageId)
	 {
		 GetMessageRequest request = new GetMessageRequest();
		 request.setAccountRecord(new AccountRequest(pAccountDB.getUname(), pAccountDB.getPwd()));
		 request.setRemoteRowID(messageId);
		 return request;	 
	 }
	 
	 /**
	  * pTransactionType is passed through as the transaction id. SOS types are always rebuilt as
	  * TID_SOS_UPDATE, so that id is then replaced from history, and lone-worker types become
	  * TID_LW_UPDATE. Any other type becomes a send-message to pDest.
	  */
	 public PushMessageRequest doSend(Context pContext, AccountDB pAccountDB, Location pLocation, int pBatteryLevel, int pTransactionType, String pMessage, int pPart, int pMessageType, AddressType pDest) {
		
		 PushMessageRequest request = null;
		 
		 
		 
		 if(RestProviderClient.isSosCommmand(pMessageType))
		    {
		    	request = getPushMessageRequest(pContext, pAccountDB, pLocation, pBatteryLevel, GenericConstants.TypeID.TID_SOS_UPDATE.getValue(), pTransactionType, pPart);
		    	Map<String,String> messageMap = request.getMessageMap();
		    	messageMap.put("msg.text",pMessage);
		     }else if(RestProviderClient.isLoneWorkerCommmand(pMessageType))
		    {
		    	request = getPushMessageRequest(pContext, pAccountDB, pLocation, pBatteryLevel, GenericConstants.TypeID.TID_LW_UPDATE.getValue(), pTransactionType, pPart);
		    	Map<String,String> messageMap = request.getMessageMap();
		    	messageMap.put("msg.text",pMessage);
		    }else
		    {
		    	request = getSendMessageRequest(pContext, pAccountDB, pLocation, pBatteryLevel, pTransactionType, pPart, pDest, pMessage);	 
		    }
		 // This sets the credentials for every branch, including the ones whose builders did not
		 // set them.
		 AccountRequest accountRequest = parseAccountDbToAccountRequest(pAccountDB);
		 request.setAccount(accountRequest);
		 return request;
	}

	 
	 /**
	  * Credentials come from the account ServiceUtil holds; if no account is stored, reading its
	  * name throws.
	  */
	 public GetDataRequest createGetDataRequest(Context pContext, String accountId, int groupID, int startIndex, int batchSize)
	 {
		 GetDataRequest request = new GetDataRequest();
		 AccountDB accountDB = getServiceUtil(pContext).checkAccount();
		 AccountRequest account = new AccountRequest(accountDB.getUname(), accountDB.getPwd());
		 request.setAccountRecord(account);
		 request.setGroupID(groupID);
		 request.setStartIndex(startIndex);
		 request.setBartchSize(batchSize);
		return request;		
	 }
	 
	 	/**
	 	 * The Context comes from the base application instead of a parameter. The long ids are
	 	 * cast to int, so values beyond int range wrap, e.g. 2147483648 becomes -2147483648.
	 	 */
	 	public GetContactRequest createGetContactRequest(long groupsId, long remoteRowId, ContactDB contact )
	 	{
	 		Context pContext  = P1BaseApplication.getInstance().getApplicationContext();
	 		GetContactRequest request = new GetContactRequest();
	 		List<String> queryList = getQueryList(contact);
	 		 AccountDB accountDB = getServiceUtil(pContext).checkAccount();
			 AccountRequest account = new AccountRequest(accountDB.getUname(), accountDB.getPwd());
			 request.setAccountRecord(account);
	 		request.setGroupID((int)groupsId);
			request.setRemoteRowID((int)remoteRowId);
			request.setListMap(queryList);
			return request;

	 	}
	 	
	 	
	 	/**
	 	 * Adds one "Key:value" string per non-null field in a fixed order; e.g. a contact with
	 	 * only first name "Ann" gives ["FirstName:Ann"]. Empty strings are still added, because
	 	 * only null is tested. SmartAddress and the primary and secondary selections carry a space
	 	 * after the colon.
	 	 */
	 	private List<String> getQueryList(ContactDB cont)
	 	{
	 		List<String> queryList = new ArrayList<String>();
	 		 if(cont.getFirst_name() != null)
	 	       queryList.add("FirstName:"+cont.getFirst_name());
	 	    if(cont.getLast_name() != null)
	 		  queryList.add("SurName:"+cont.getLast_name());
	 	    if(cont.getPhone1() != null)
	 		   queryList.add("BusinessMobilePhone:"+cont.getPhone1());
	 		    if(cont.getPhone2() != null)
	 		   queryList.add("BusinessPhone:"+cont.getPhone2());
	 		  if(cont.getPhone3() != null)
	 		   queryList.add("BusinessPhone2:"+cont.getPhone3());
	 		  if(cont.getEmail() != null)
	 		   queryList.add("BusinessEmailAddress:"+cont.getEmail());
	 		 if(cont.getPager() != null)
	 		   queryList.add("BusinessPager:"+cont.getPager());
	 		 if(cont.getSmart() != null)
	 		  queryList.add("SmartAddress: "+cont.getSmart());
	 		 if(cont.getBilling_ref() != null)
	 		   queryList.add("BillingInformation:"+cont.getBilling_ref());
	 		  
	 		    if(cont.getStatus() != null)
	 		   queryList.add("Status:"+cont.getStatus());
	 		 if(cont.getPrimary_selection() != null)
	 		   queryList.add("primary_selection: "+cont.getPrimary_selection());
	 		 if(cont.getSecondary_selection() != null)
	 		   queryList.add("secondary_selection: "+cont.getSecondary_selection());
	 		  if(cont.getTertiary_selection() != null)
	 		   queryList.add("tertiary_selection:"+cont.getTertiary_selection());

	 		   return queryList;
	 	}
	 	
	 	
	 	/**
	 	 * Same as the overload above but with no query list, so the request identifies the contact
	 	 * only by group and row.
	 	 */
	 	public GetContactRequest createGetContactRequest(long groupsId, long remoteRowId )
	 	{
	 		Context pContext = P1BaseApplication.getInstance().getApplicationContext();
	 		GetContactRequest request = new GetContactRequest();
	 		AccountDB accountDB = getServiceUtil(pContext).checkAccount();
			 AccountRequest account = new AccountRequest(accountDB.getUname(), accountDB.getPwd());
			 request.setAccountRecord(account);
			 request.setGroupID((int)groupsId);
			 request.setRemoteRowID((int)remoteRowId);
	 		return request;
	 	}
	 	
	 	
	 /**
	  * Paged fetch: the mode is fixed at 1 and paging is driven by startIndex and batchSize.
	  */
	 public GetMessageRequest getMessagesRequest(Context context, String messageId, int syncFrom, int startIndex, int batchSize)
	 {
		 	GetMessageRequest request = new GetMessageRequest();
		 	AccountDB accountDB = getServiceUtil(context).checkAccount();
		 	AccountRequest account = new AccountRequest(accountDB.getUname(), accountDB.getPwd());
		 	request.setAccountRecord(account);
		 	request.setStartIndex(startIndex);
		 	request.setSyncFrom(syncFrom);
		 	request.setMode(1);
		 	request.setBartchSize(batchSize);
		 	return request;
		 	
		 
	 }
	 
	 /**
	  * The int row id is sent as a string, e.g. 7 becomes "7", and no start index is set.
	  */
	 public GetMessageRequest getSingleMessageRequest(Context context, String messageId, int syncFrom, int remoteRowID, int batchSize)
	 {
		 	GetMessageRequest request = new GetMessageRequest();
		 	AccountDB accountDB = getServiceUtil(context).checkAccount();
		 	AccountRequest account = new AccountRequest(accountDB.getUname(), accountDB.getPwd());
		 	request.setAccountRecord(account);
		 	request.setRemoteRowID(""+remoteRowID);
		 	request.setSyncFrom(syncFrom);
		 	request.setMode(1);
		 	request.setBartchSize(batchSize);
		 	return request;
		 	
		 
	 }
	 
	 /**
	  * Returns null for every input.
	  */
	 public PushMessageRequest deliveryAcked(HistoryDB pHistory)
	 {
		 return null;
	 	}
	 	
	 	/**
	 	 * Changes the given row in place, setting acked to 1 and status to 207, and returns that
	 	 * same object; null in gives null out.
	 	 */
	 	public static HistoryDB getAckedContentValues(HistoryDB pHistory) {
	 		if(pHistory != null)
	 		{
	 			pHistory.setAcked(1);
	 			pHistory.setStatus(207);
	 			return pHistory;
	 		}
	 		return null;
	 	}
	 
}
