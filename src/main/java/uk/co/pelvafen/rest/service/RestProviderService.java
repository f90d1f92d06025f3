/*
 * Runs REST calls in the background: an IntentService reads a RestEventType command and a
 * Serializable request from each intent's extras, casts the request to the type that command
 * expects, and passes its credentials and fields to one of five REST clients. Each client is
 * created on first use and kept in a field for the life of this service instance. The lone-worker
 * and SOS clients are handed the same message client that direct message commands use. For
 * lone-worker start, stop and update and for SOS start, a REFRESH_BUTTON event is posted on the
 * default EventBus before the REST call is made.
 */
package uk.co.pelvafen.rest.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.account.ChangePasswordRequest;
import uk.co.pelvafen.entity.account.GetContactRequest;
import uk.co.pelvafen.entity.account.GetDataRequest;
import uk.co.pelvafen.entity.account.SendStatusRequest;
import uk.co.pelvafen.entity.message.GetMessageRequest;
import uk.co.pelvafen.entity.message.MessageRequestRead;
import uk.co.pelvafen.entity.message.PushMessageRequest;
import uk.co.pelvafen.entity.smartdevice.SendRegistrationRequest;
import uk.co.pelvafen.entity.smartdevice.SingleSmartDeviceRequest;
import uk.co.pelvafen.rest.client.AccountRestClient;
import uk.co.pelvafen.rest.client.LoneWorkerRestClient;
import uk.co.pelvafen.rest.client.MessageRestClient;
import uk.co.pelvafen.rest.client.SmartDeviceRestClient;
import uk.co.pelvafen.rest.client.SosRestClient;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;

/**
 * IntentService hands each intent to onHandleIntent one at a time on a single worker thread, so
 * the branches below never run at the same time as each other.
 */
public class RestProviderService extends IntentService {
  private static final String TAG = "PageOne";
  private static final String SERVICE_TAG = RestProviderService.class.getName();

  /**
   * The fully qualified class name is passed to IntentService, which uses it to name its worker
   * thread.
   */
  public RestProviderService() {
    super(SERVICE_TAG);
  }

  /**
   * Each client stays null until its getter first runs and is then reused by every later intent
   * handled by this instance.
   */
  private AccountRestClient accountRestClientClient = null;
  private MessageRestClient messageRestClient = null;
  private SmartDeviceRestClient smartDeviceRestClient = null;
  private LoneWorkerRestClient loneWorkerRestClient = null;
  private SosRestClient sosRestClient = null;

  /**
   * Lazily creates the account client and returns the same instance on every later call.
   */
  public AccountRestClient getAccountRestClientClient() {
    if (accountRestClientClient==null) {
      accountRestClientClient = new AccountRestClient();
    }
    return accountRestClientClient;
  }

  public MessageRestClient getMessageRestClient() {
    if (messageRestClient==null) {
      messageRestClient = new MessageRestClient();
    }
    return messageRestClient;
  }

  public SmartDeviceRestClient getSmartDeviceRestClient() {
    if (smartDeviceRestClient==null) {
      smartDeviceRestClient = new SmartDeviceRestClient();
    }
    return smartDeviceRestClient;
  }

  /**
   * The message client is set again on every call, not only when the client is created, so the
   * lone-worker client always holds the same message client that getMessageRestClient returns.
   */
  public LoneWorkerRestClient getLoneWorkerRestClient() {
    if (loneWorkerRestClient==null) {
      loneWorkerRestClient = new LoneWorkerRestClient();
    }
    loneWorkerRestClient.setMessageRestClient(getMessageRestClient());
    return loneWorkerRestClient;
  }

  /**
   * Follows the same pattern as the lone-worker getter, so SOS requests also share the one message
   * client.
   */
  public SosRestClient getSosRestClient() {
    if (sosRestClient==null) {
      sosRestClient = new SosRestClient();
    }
    sosRestClient.setMessageRestClient(getMessageRestClient());
    return sosRestClient;
  }


  @Override
  protected void onHandleIntent(Intent intent) {

    // The "Command" extra picks the branch below, and a command that matches no branch is ignored.
    RestEventType command = (RestEventType)intent.getSerializableExtra("Command");

    // The "Request" extra must be the type the matching branch casts to, otherwise the cast throws
    // ClassCastException; for example CHANGE_PASSWORD needs a ChangePasswordRequest and LOGIN
    // needs an AccountRequest.
    Serializable input = intent.getSerializableExtra("Request");
    if (command.equals(RestEventType.CHANGE_PASSWORD)) {
      ChangePasswordRequest changePasswordRequest = (ChangePasswordRequest)input;
      getAccountRestClientClient().changeThePassword(changePasswordRequest.getUsername(), changePasswordRequest.getPassword(), changePasswordRequest.getNewPassword());
    } else
    if (command.equals(RestEventType.SERVICE_CONFIGURATION)) {
      AccountRequest accountRequest = (AccountRequest)input;
      getSmartDeviceRestClient().getServiceConfiguration(accountRequest.getUsername(),accountRequest.getPassword());
    } else
    if (command.equals(RestEventType.DELIVERY_ACK)) {
      PushMessageRequest pushMessageRequest = (PushMessageRequest)input;
      // Passes DELIVERY_ACK as the event type, along with the whole request and the username and
      // password taken from its account.
      getMessageRestClient().doAck(pushMessageRequest.getAccount().getUsername(), pushMessageRequest.getAccount().getPassword(), pushMessageRequest, RestEventType.DELIVERY_ACK);

    } else
    if (command.equals(RestEventType.RETRY)) {
      PushMessageRequest pushMessageRequest = (PushMessageRequest)input;
      // RETRY uses the same push call as SEND_MESSAGE but adds RestEventType.RETRY as an extra
      // argument.
      getMessageRestClient().doPushMessage(pushMessageRequest.getAccount().getUsername(), pushMessageRequest.getAccount().getPassword(), pushMessageRequest, RestEventType.RETRY);

    } else
    if (command.equals(RestEventType.LW_START)) {
      // The refresh event is posted before the REST call, so subscribers get it even while the
      // request is still pending. Lone-worker start sends 1 as its third argument, while stop,
      // update and SOS start send 2.
      EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 1, ""));
      PushMessageRequest pushMessageRequest = (PushMessageRequest)input;
      getLoneWorkerRestClient().doLoneWorkerStart(pushMessageRequest.getAccount().getUsername(), pushMessageRequest.getAccount().getPassword(), pushMessageRequest);
    } else
    if (command.equals(RestEventType.LW_STOP)) {
      // Posts the same refresh event as lone-worker start, but with 2 in place of 1.
      EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));
      PushMessageRequest pushMessageRequest = (PushMessageRequest)input;
      getLoneWorkerRestClient().doLoneWorkerStop(pushMessageRequest.getAccount().getUsername(), pushMessageRequest.getAccount().getPassword(), pushMessageRequest);
    } else
    if (command.equals(RestEventType.LW_UPDATE)) {
      // Lone-worker update posts the same refresh event as stop, with 2.
      EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));
      PushMessageRequest pushMessageRequest = (PushMessageRequest)input;
      getLoneWorkerRestClient().doLoneWorkerUpdate(pushMessageRequest.getAccount().getUsername(), pushMessageRequest.getAccount().getPassword(), pushMessageRequest);
    } else
    if (command.equals(RestEventType.LW_LOCATION_UPDATE)) {
      // Location updates post no refresh event and go straight to the lone-worker client.
      PushMessageRequest pushMessageRequest = (PushMessageRequest)input;
      getLoneWorkerRestClient().doLoneWorkerLocationUpdate(pushMessageRequest.getAccount().getUsername(), pushMessageRequest.getAccount().getPassword(), pushMessageRequest);

    } else
    if (command.equals(RestEventType.SEND_REGISTRATION)) {
      SendRegistrationRequest sendRegistrationRequest = (SendRegistrationRequest)input;
      // The credentials and the device address ID come from the request's account record, while
      // the registration ID comes from the request itself.
      getSmartDeviceRestClient().sendRegistration(sendRegistrationRequest.getAccountRecord().getUsername(),sendRegistrationRequest.getAccountRecord().getPassword(),
                                                  sendRegistrationRequest.getAccountRecord().getDeviceAddressID(),sendRegistrationRequest.getRegistrationID());
    } else
    if (command.equals(RestEventType.SEND_REMOVE_REGISTRATION)) {
      AccountRequest accountRequest = (AccountRequest)input;
      // Removing a registration takes an AccountRequest that carries the device address ID
      // directly, not through an account record.
      getSmartDeviceRestClient().sendRemoveRegistration(accountRequest.getUsername(), accountRequest.getPassword(), accountRequest.getDeviceAddressID());
    } else
    if (command.equals(RestEventType.START_SOS)) {
      // SOS start posts the refresh event with 2, the same as lone-worker stop, before calling the
      // SOS client.
      EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));
      PushMessageRequest pushMessageRequest = (PushMessageRequest)input;
      getSosRestClient().startSOS(pushMessageRequest.getAccount().getUsername(), pushMessageRequest.getAccount().getPassword(), pushMessageRequest);
    } else
    if (command.equals(RestEventType.DO_MESSAGE_READ)) {
      MessageRequestRead messageRequestRead = (MessageRequestRead)input;
      // Reads the credentials from the request's account and passes the whole request on to the
      // message client.
      getMessageRestClient().doMessageRead(messageRequestRead.getAccount().getUsername(), messageRequestRead.getAccount().getPassword(), messageRequestRead );
    } else
    if (command.equals(RestEventType.SEND_STATUS)) {
      SendStatusRequest sendStatusRequest = (SendStatusRequest)input;
      // Status updates go through the message client, not the account client.
      getMessageRestClient().sendStatus(sendStatusRequest.getAccountRecord().getUsername(),sendStatusRequest.getAccountRecord().getPassword(),sendStatusRequest.getStatus());
    } else
    if (command.equals(RestEventType.SEND_MESSAGE)) {
      PushMessageRequest pushMessageRequest = (PushMessageRequest)input;
      // Uses the push overload with no event type argument, unlike RETRY.
      getMessageRestClient().doPushMessage(pushMessageRequest.getAccount().getUsername(), pushMessageRequest.getAccount().getPassword(), pushMessageRequest);
    } else
    if (command.equals(RestEventType.GET_SMART_DEVICES)) {
      AccountRequest accountRequest = (AccountRequest)input;
      getSmartDeviceRestClient().getSmartDevices( accountRequest.getUsername(), accountRequest.getPassword());
    } else
    if (command.equals(RestEventType.GET_SINGLE_SMART_DEVICE)) {
      SingleSmartDeviceRequest singleSmartDeviceRequest = (SingleSmartDeviceRequest)input;
      getSmartDeviceRestClient().getSingleSmartDevice(singleSmartDeviceRequest.getAccountRecord().getUsername(),singleSmartDeviceRequest.getSmartDeviceID(),
                                                      singleSmartDeviceRequest.getAccountRecord().getPassword(),singleSmartDeviceRequest.getDescription());
    } else
    if (command.equals(RestEventType.GET_MESSAGES)) {
      GetMessageRequest getMessageRequest = (GetMessageRequest)input;
      // A paged fetch: the sync-from value, mode, start index and batch size all come from the
      // GetMessageRequest.
      getMessageRestClient().getMessages(getMessageRequest.getAccountRecord().getUsername(), getMessageRequest.getAccountRecord().getPassword(), getMessageRequest.getSyncFrom(), getMessageRequest.getMode(), getMessageRequest.getStartIndex(), getMessageRequest.getBartchSize());
    } else
    if (command.equals(RestEventType.GET_SINGLE_MESSAGE)) {
      GetMessageRequest getMessageRequest = (GetMessageRequest)input;
      // Uses the same request type as GET_MESSAGES, but passes the remote row ID where
      // GET_MESSAGES passes the sync-from value.
      getMessageRestClient().getSingleMessages(getMessageRequest.getAccountRecord().getUsername(), getMessageRequest.getAccountRecord().getPassword(), getMessageRequest.getRemoteRowID(), getMessageRequest.getMode(), getMessageRequest.getStartIndex(), getMessageRequest.getBartchSize());
    } else
    if (command.equals(RestEventType.LIST_CONTACTS)) {
      GetDataRequest getDataRequest = (GetDataRequest)input;
      // Contacts, filters, groups and templates are all paged by the start index and batch size in
      // a GetDataRequest.
      getAccountRestClientClient().listContacts(getDataRequest.getAccountRecord().getUsername(),getDataRequest.getAccountRecord().getPassword(),getDataRequest.getStartIndex(),getDataRequest.getBartchSize());
    } else
    if (command.equals(RestEventType.GET_FILTER)) {
      GetDataRequest getDataRequest = (GetDataRequest)input;
      getAccountRestClientClient().getFilter(getDataRequest.getAccountRecord().getUsername(),getDataRequest.getAccountRecord().getPassword(),getDataRequest.getStartIndex(),getDataRequest.getBartchSize());
    } else
    if (command.equals(RestEventType.GET_CONTACT_FROM_GROUPID)) {
      GetDataRequest getDataRequest = (GetDataRequest)input;
      // Only this GetDataRequest branch also passes the group ID.
      getAccountRestClientClient().getContactsFromGroupID(getDataRequest.getAccountRecord().getUsername(), getDataRequest.getAccountRecord().getPassword(), getDataRequest.getGroupID(), getDataRequest.getStartIndex(), getDataRequest.getBartchSize());
    } else
    if (command.equals(RestEventType.GET_GROUPS)) {
      GetDataRequest getDataRequest = (GetDataRequest)input;
      getAccountRestClientClient().getGroups(getDataRequest.getAccountRecord().getUsername(), getDataRequest.getAccountRecord().getPassword(), getDataRequest.getStartIndex(), getDataRequest.getBartchSize());
    } else
    if (command.equals(RestEventType.GET_TEMPLATES)) {
      GetDataRequest getDataRequest = (GetDataRequest)input;
      getAccountRestClientClient().getTemplates(getDataRequest.getAccountRecord().getUsername(),getDataRequest.getAccountRecord().getPassword(),getDataRequest.getStartIndex(),getDataRequest.getBartchSize());
    } else
    if (command.equals(RestEventType.LOGIN)) {
      AccountRequest accountRequest = (AccountRequest)input;
      // Login needs only a username and password, unlike REGISTER below, which also sends the
      // device address ID and the registration ID.
      getAccountRestClientClient().login(accountRequest.getUsername(), accountRequest.getPassword());
    } else
    if (command.equals(RestEventType.REGISTER)) {
      AccountRequest accountRequest = (AccountRequest)input;
      getAccountRestClientClient().register(accountRequest.getUsername(), accountRequest.getPassword(), accountRequest.getDeviceAddressID(), accountRequest.getRegistrationID());
    } else
    if (command.equals(RestEventType.DELETE_CONTACT)) {
      GetContactRequest getContactRequest = (GetContactRequest)input;
      // Delete, save and update contact all read their values from a GetContactRequest, and save
      // and update also pass its list map.
      getAccountRestClientClient().deleteContact(getContactRequest.getAccountRecord().getUsername(),getContactRequest.getAccountRecord().getPassword(),getContactRequest.getGroupID(),getContactRequest.getRemoteRowID());
    } else
    if (command.equals(RestEventType.SAVE_CONTACT)) {
      GetContactRequest getContactRequest = (GetContactRequest)input;
      getAccountRestClientClient().saveContact(getContactRequest.getAccountRecord().getUsername(), getContactRequest.getAccountRecord().getPassword(), getContactRequest.getGroupID(), getContactRequest.getRemoteRowID(), getContactRequest.getListMap());
    } else
    if (command.equals(RestEventType.UPDATE_CONTACT)) {
      GetContactRequest getContactRequest = (GetContactRequest)input;
      // Update takes the same arguments as save and goes to a different account client method.
      getAccountRestClientClient().updateContact(getContactRequest.getAccountRecord().getUsername(), getContactRequest.getAccountRecord().getPassword(), getContactRequest.getGroupID(), getContactRequest.getRemoteRowID(), getContactRequest.getListMap());
    }
  }
}
