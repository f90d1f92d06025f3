/*
 * Turns each REST operation into an explicit intent for RestProviderService, so the work runs in
 * that service and not in the caller. Every operation puts a RestEventType under "Command" and the
 * request under "Request", then starts the service; only retry starts it as a foreground service
 * on newer Android. loneWorkerRequest reads a message type, forwards to one of the lone worker
 * operations and posts REFRESH_BUTTON events on the default EventBus. initializeClient must run
 * before getInstance returns anything but null, and the static helpers sort type IDs into SOS and
 * lone worker groups.
 */
package uk.co.pelvafen.rest.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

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
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.util.GenericConstants;
import uk.co.pelvafen.util.NotifyConstants;

public class RestProviderClient extends BaseRestProviderClient {

    /**
     * Private, so initializeClient is the only way to create and register an instance.
     */
    private RestProviderClient() {}

    /**
     * Returns null if initializeClient has not run, and throws ClassCastException if a different
     * subclass was registered through setInstance.
     */
    public static RestProviderClient getInstance() { return (RestProviderClient) BaseRestProviderClient.getInstance(); }

    // The base constructor registers the new instance as the singleton
    public static void initializeClient() {
        // Each call builds and registers a fresh instance, replacing the previous one.
        new RestProviderClient();
    }

    @Override
    public void login(AccountRequest request, Context context) {
        // Every operation in this class uses the same "Command" and "Request" keys, so a change to
        // either key must be made in all of them at once.
        Intent intent = new Intent(context, RestProviderService.class);
        // A RestEventType is stored as a Serializable extra, so the receiver reads it back as a
        // RestEventType.
        intent.putExtra("Command", RestEventType.LOGIN);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void register(AccountRequest request, Context context){
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.REGISTER);
        intent.putExtra("Request", request);
        context.startService(intent);    }

    @Override
    public void changePassword(ChangePasswordRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.CHANGE_PASSWORD);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void getServiceConfiguration(AccountRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.SERVICE_CONFIGURATION);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void deliveryAck(PushMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.DELIVERY_ACK);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void retry(PushMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.RETRY);
        intent.putExtra("Request", request);
        // From API 26 background apps cannot start services freely, so retry uses
        // startForegroundService there; a service started this way must call startForeground soon
        // after or the system stops it.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void loneWorkerRequest(PushMessageRequest request, Context context) {

        // The value is joined with "" and then parsed, so any object whose string form is a
        // decimal integer works; a missing entry that comes back null becomes "null" and parseInt
        // throws NumberFormatException.
        int type = Integer.parseInt("" + request.getMessageMap().get(NotifyConstants.MSG_TYPE.TYPE.getValue()));

        // Start posts REFRESH_BUTTON with status 1 before dispatching, stop and update post it
        // with status 2 after dispatching, location updates post nothing, and a type matching none
        // of the four branches is ignored.
        if (type == GenericConstants.TypeID.TID_LW_START.getValue()) {
            // With a null payload and an empty description, the status code 1 or 2 is the only
            // field that tells the start case apart from the stop and update cases.
            EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 1, ""));

            loneWorkerStart(request, context);
        } else if (type == GenericConstants.TypeID.TID_LW_STOP.getValue()) {

            // startService only queues the intent, so the event posted next does not mean the stop
            // request has been processed.
            loneWorkerStop(request, context);
            EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));
        } else if (type == GenericConstants.TypeID.TID_LW_UPDATE.getValue()) {

            loneWorkerUpdate(request, context);
            EventBus.getDefault().post(new P1RestEvent(RestEventType.REFRESH_BUTTON, null, 2, ""));
        } else if (type == GenericConstants.TypeID.TID_LW_LOCATION_UPDATE.getValue()) {
            loneWorkerLocationUpdate(request, context);
        }
    }

    /**
     * The lone worker operations can also be called directly, which skips the REFRESH_BUTTON
     * events that loneWorkerRequest posts.
     */
    @Override
    public void loneWorkerStart(PushMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.LW_START);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void loneWorkerStop(PushMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.LW_STOP);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void loneWorkerUpdate(PushMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.LW_UPDATE);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void loneWorkerLocationUpdate(PushMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.LW_LOCATION_UPDATE);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void sendRegistration(SendRegistrationRequest request, Context context){
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.SEND_REGISTRATION);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void sendRemoveRegistration(AccountRequest request, Context context){
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.SEND_REMOVE_REGISTRATION);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    /**
     * Not an override: it sends the same SEND_REMOVE_REGISTRATION command with a
     * SendRegistrationRequest, and Java picks between the two overloads by the argument's declared
     * type, so either request type can arrive under this command.
     */
    public void sendRemoveRegistration(SendRegistrationRequest request, Context context){
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.SEND_REMOVE_REGISTRATION);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void startSOS(PushMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        // SOS, send and the lone worker operations all take a PushMessageRequest, so only the
        // Command extra tells them apart.
        intent.putExtra("Command", RestEventType.START_SOS);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void read(MessageRequestRead request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.DO_MESSAGE_READ);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void sendStatus(SendStatusRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.SEND_STATUS);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void sendMessage(PushMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.SEND_MESSAGE);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void getSmartDevices(AccountRequest request, Context context){
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.GET_SMART_DEVICES);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void getSingleSmartDevice(SingleSmartDeviceRequest request, Context context){
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.GET_SINGLE_SMART_DEVICE);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void getMessages(GetMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.GET_MESSAGES);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void getSingleMessage(GetMessageRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.GET_SINGLE_MESSAGE);
        intent.putExtra("Request", request);
        context.startService(intent);    }

    @Override
    public void listContacts(GetDataRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.LIST_CONTACTS);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void getFilters(GetDataRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.GET_FILTER);
        intent.putExtra("Request", request);
        context.startService(intent);
    }
    @Override
    public void getContactFromGroupID(GetDataRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.GET_CONTACT_FROM_GROUPID);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void getGroups(GetDataRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.GET_GROUPS);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void getTemplates(GetDataRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.GET_TEMPLATES);
        intent.putExtra("Request", request);
        context.startService(intent);    }

    @Override
    public void deleteContact(GetContactRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.DELETE_CONTACT);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void saveContact(GetContactRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.SAVE_CONTACT);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    @Override
    public void updateContact(GetContactRequest request, Context context) {
        Intent intent = new Intent(context, RestProviderService.class);
        intent.putExtra("Command", RestEventType.UPDATE_CONTACT);
        intent.putExtra("Request", request);
        context.startService(intent);
    }

    /**
     * Static, so a type ID can be classified without an instance.
     */
    public static boolean isSosCommmand(int typeid) {
        boolean sos = false;
        // True only for the three SOS type IDs; a lone worker start ID, for example, gives false.
        if (GenericConstants.TypeID.TID_SOS.getValue() == typeid || GenericConstants.TypeID.TID_SOS_TEST.getValue() == typeid || GenericConstants.TypeID.TID_SOS_UPDATE.getValue() == typeid) {
            sos = true;
        }
        return sos;
    }

    public static boolean isLoneWorkerCommmand(int typeid) {
        boolean lw = false;
        // Matches the four types that loneWorkerRequest dispatches, so an ID that passes here is
        // handled there and any other ID is ignored by it.
        if (GenericConstants.TypeID.TID_LW_START.getValue() == typeid ||
                GenericConstants.TypeID.TID_LW_STOP.getValue() == typeid ||
                GenericConstants.TypeID.TID_LW_UPDATE.getValue() == typeid ||
                GenericConstants.TypeID.TID_LW_LOCATION_UPDATE.getValue() == typeid) {
            lw = true;
        }
        return lw;
    }
}
