/*
 * Makes blocking REST calls through one shared SynRestClient and returns the parsed result to the
 * caller. One process-wide instance is obtained through getInstance. Each request kind has its own
 * one-permit semaphore taken with tryAcquire, so a second call of the same kind made while one is
 * running gets null at once instead of waiting, while calls of different kinds can run side by
 * side. Login also posts a LOGIN event on the default EventBus with the result and a response
 * code. A static helper treats empty strings and strings starting with an exception marker as
 * errors.
 */
package uk.co.pelvafen.rest.service;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.entity.account.Account;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.account.GetDataRequest;
import uk.co.pelvafen.entity.account.SendStatusRequest;
import uk.co.pelvafen.entity.message.GetMessageRequest;
import uk.co.pelvafen.entity.smartdevice.SmartDeviceInfoList;
import uk.co.pelvafen.gson.Templates;
import uk.co.pelvafen.gson.contactlist.ContactList;
import uk.co.pelvafen.gson.filters.Filters;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.GetSingleMessage;
import uk.co.pelvafen.gson.groups.Response;
import uk.co.pelvafen.rest.client.SynRestClient;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;

public class RestSynProviderClient {

  /**
   * Set on the first getInstance call and kept for the rest of the process.
   */
  private static RestSynProviderClient restSynProviderClient = null;
  private SynRestClient synRestClient = null;

  // One permit per request kind; a call made while the same kind is running returns null
  private Semaphore conactSyncSemaphore = new Semaphore(1);
  private Semaphore groupsSyncSemaphore = new Semaphore(1);
  private Semaphore filtersSyncSemaphore = new Semaphore(1);
  private Semaphore templateSyncSemaphore = new Semaphore(1);
  private Semaphore smartDevicesSyncSemaphore = new Semaphore(1);
  private Semaphore messagesSyncSemaphore = new Semaphore(1);
  private Semaphore singleMessageSyncSemaphore = new Semaphore(1);
  private Semaphore statusSyncSemaphore = new Semaphore(1);
  private Semaphore loginSyncSemaphore = new Semaphore(1);

  private  RestSynProviderClient() {
  }

  /**
   * Synchronized, so two threads calling it at the same time cannot create two instances.
   */
  public static synchronized RestSynProviderClient getInstance() {
    if (restSynProviderClient == null) {
      restSynProviderClient = new RestSynProviderClient();
    }
    return restSynProviderClient;
  }

  /**
   * Creates the REST client on first use, and every request method below goes through this getter.
   */
  public SynRestClient getSynRestClient() {
    if (synRestClient == null) {
      synRestClient = new SynRestClient();
    }
    return synRestClient;
  }


  public synchronized void login(final android.content.Context context) {

  }

	/**
	 * Returns null in three cases: the login permit is already held, the server returned no
	 * account, or the call threw. The caller cannot tell these cases apart from the return value
	 * alone.
	 */
	public Account login(AccountRequest accountRequest) {
    Log.d("PageOne", "RestSynProviderClient login Retrofit");
    // Stays -1 unless an account comes back, and then becomes 200.
    int responseCode = -1;
    if (loginSyncSemaphore.tryAcquire()) {
      Account sessionRecordInfo = null;
      try {
        sessionRecordInfo = getSynRestClient().synLogin(accountRequest.getUsername(), accountRequest.getPassword());
        if (sessionRecordInfo==null) {
          responseCode = -1;
        } else {
          responseCode = 200;
        }
        // Posted only when synLogin returns, whether or not it returned an account; when synLogin
        // throws, the catch below runs instead and no event is posted.
        EventBus.getDefault().post(new P1RestEvent(RestEventType.LOGIN, sessionRecordInfo, responseCode, ""));
        Log.i("PageOne", "Login Result " + sessionRecordInfo);

      } catch (Exception ex) {
        // Exceptions are logged and turned into a null return instead of being passed up to the
        // caller.
        Log.e("PageOne", "Login Failure", ex);
        return null;

      } finally {
        // The permit is released on every path after a successful tryAcquire, including the early
        // return in the catch, so one failed login does not block later ones.
        loginSyncSemaphore.release();

      }
      return sessionRecordInfo;


    } else {
      // The permit was not available because another login is in progress, so no request is sent.
      return null;
    }
  }


  /**
   * Works like the other sync methods: with no catch block, an exception from the client reaches
   * the caller after the finally block has released the permit.
   */
  public ContactList getSynContacts(GetDataRequest getDataRequest) {
    if (conactSyncSemaphore.tryAcquire()) {
      ContactList response = null;
      try {
        // Uses the group ID along with paging, so this returns the contacts of one group.
        response = getSynRestClient().getSynContactsFromGroupID(getDataRequest.getAccountRecord().getUsername(), getDataRequest.getAccountRecord().getPassword(), getDataRequest.getGroupID(), getDataRequest.getStartIndex(), getDataRequest.getBartchSize());
        Log.d("PageOne", "OnResponde getSynContacts Retrofit");

      } finally {
        conactSyncSemaphore.release();

      }
      return response;


    } else {
      // The same null is returned both when a contact sync is already running and when the server
      // returned no list.
      return null;
    }
  }

  /**
   * Groups, filters and templates each have their own semaphore, so these three can run side by
   * side with each other and with a contact sync.
   */
  public Response getSynGroups(GetDataRequest getDataRequest) {
    if (groupsSyncSemaphore.tryAcquire()) {
      Response response = null;
      try {
        response = getSynRestClient().getSynGroups(getDataRequest.getAccountRecord().getUsername(), getDataRequest.getAccountRecord().getPassword(), getDataRequest.getStartIndex(), getDataRequest.getBartchSize());
      } finally {
        groupsSyncSemaphore.release();

      }
      return response;
    } else {
      return null;
    }
  }

  public Filters getSynFilters(GetDataRequest getDataRequest) {
    if (filtersSyncSemaphore.tryAcquire()) {
      Filters response = null;
      try {
        response = getSynRestClient().getSynFilter(getDataRequest.getAccountRecord().getUsername(), getDataRequest.getAccountRecord().getPassword(), getDataRequest.getStartIndex(), getDataRequest.getBartchSize());
      } finally {
        filtersSyncSemaphore.release();

      }
      return response;
    } else {
      return null;
    }
  }


  public Templates getSynTemplate(GetDataRequest getDataRequest) {
    if (templateSyncSemaphore.tryAcquire()) {
      Templates response = null;
      try {
        response = getSynRestClient().getSynTemplates(getDataRequest.getAccountRecord().getUsername(), getDataRequest.getAccountRecord().getPassword(), getDataRequest.getStartIndex(), getDataRequest.getBartchSize());
      } finally {
        templateSyncSemaphore.release();

      }
      return response;
    } else {
      return null;
    }
  }

  /**
   * Needs only the credentials from an AccountRequest, with no paging.
   */
  public SmartDeviceInfoList getSynSmartDevices(AccountRequest accountRequest) {
    if (smartDevicesSyncSemaphore.tryAcquire()) {
      SmartDeviceInfoList response = null;
      try {
        response = getSynRestClient().getSynSmartDevices(accountRequest.getUsername(), accountRequest.getPassword());
      } finally {
        smartDevicesSyncSemaphore.release();
      }
      return response;
    } else {
      return null;
    }
  }


  /**
   * Full message fetches and single-message fetches use separate semaphores, so one can run while
   * the other is in progress.
   */
  public GetMessages getMessages(GetMessageRequest getMessageRequest) {
    if (messagesSyncSemaphore.tryAcquire()) {
      GetMessages response = null;
      try {
        response = getSynRestClient().getSynMessages(getMessageRequest.getAccountRecord().getUsername(), getMessageRequest.getAccountRecord().getPassword(), getMessageRequest.getSyncFrom(), getMessageRequest.getMode(), getMessageRequest.getStartIndex(), getMessageRequest.getBartchSize());
      } finally {
        messagesSyncSemaphore.release();
      }
      return response;
    } else {
      return null;
    }
  }

  /**
   * Sends the remote row ID in the place where getMessages sends the sync-from value.
   */
  public GetSingleMessage getSingleMessage( GetMessageRequest getMessageRequest) {
    if (singleMessageSyncSemaphore.tryAcquire()) {
      GetSingleMessage response = null;
      try {
        response = getSynRestClient().getSynSingleMessages(getMessageRequest.getAccountRecord().getUsername(), getMessageRequest.getAccountRecord().getPassword(), getMessageRequest.getRemoteRowID(), getMessageRequest.getMode(), getMessageRequest.getStartIndex(), getMessageRequest.getBartchSize());
      } finally {
        singleMessageSyncSemaphore.release();
      }
      return response;
    } else {
      return null;
    }
  }

  /**
   * A status send made while another status send is in progress returns null and is not retried.
   */
  public Status sendStatus(SendStatusRequest sendStatusRequest) {
    if (statusSyncSemaphore.tryAcquire()) {
      Status response = null;
      try {
        response = getSynRestClient().sendSynStatus(sendStatusRequest.getAccountRecord().getUsername(), sendStatusRequest.getAccountRecord().getPassword(), sendStatusRequest.getStatus());
      } finally {
        statusSyncSemaphore.release();
      }
      return response;
    } else {
      return null;
    }
  }


  /**
   * Returns true for null, blank or exception-marked text and false for anything else; for example
   * "  " and "EXCEPTION#x" give true, while "{}" gives false.
   */
  public static boolean hasError(final android.content.Context context, String jsonSTring) {
    // Trimming first means a string of only whitespace also counts as empty.
    if ((jsonSTring==null) || (jsonSTring.trim().length()<1)) {
      Log.v("PageOne", "handleMessage 1 jsonSTring empty");
      return true;
    } else
    if (jsonSTring.startsWith("EXCEPTION#")) {
      Log.v("PageOne", ""+jsonSTring);
      return true;
    }
    return false;
  }

}
