/*
 * Declares the operations the app can ask of the REST layer and holds one process-wide instance of
 * whichever subclass was built. Each abstract method takes a request object and an Android Context
 * and returns nothing, so any result must come back by another path; RestProviderClient hands the
 * work to a service by intent. The shared instance is set from the constructor, so a subclass must
 * be built before getInstance is used, and a later construction replaces an earlier one.
 */
package uk.co.pelvafen.rest.service;

import android.content.Context;
import android.util.Log;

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

public abstract class BaseRestProviderClient {

    /**
     * Shared by all callers in the process and written only through setInstance.
     */
    protected static BaseRestProviderClient restProviderClient = null;

    protected BaseRestProviderClient() {
        // Runs before the subclass constructor body, so the instance is registered before any
        // subclass fields are initialised.
        BaseRestProviderClient.setInstance(this);
    }

    public static BaseRestProviderClient getInstance() {
        // Logs an error with a new exception to record the caller's stack trace, but still returns
        // null, so callers must cope with a null result.
        if ( restProviderClient==null) {
            Log.e("PageOne", "RestProviderClient has not been initalised", new Exception("RestProviderClient has not been initalised.."));
        }
        return restProviderClient;
    }

    /**
     * Public, so any code can swap in another subclass or clear the instance.
     */
    public static void setInstance(BaseRestProviderClient pRestProviderClient) {
        BaseRestProviderClient.restProviderClient = pRestProviderClient;
    }

    public abstract void login(AccountRequest request, Context context);

    public abstract void register(AccountRequest request, Context context);

    public abstract void changePassword(ChangePasswordRequest request, Context context);

    public abstract void deliveryAck(PushMessageRequest request, Context context);

    public abstract void retry(PushMessageRequest request, Context context);

    public abstract void loneWorkerStop(PushMessageRequest request, Context context);

    public abstract void loneWorkerUpdate(PushMessageRequest request, Context context);

    public abstract void loneWorkerLocationUpdate(PushMessageRequest request, Context context);

    public abstract void sendRegistration(SendRegistrationRequest request, Context context);

    public abstract void sendRemoveRegistration(AccountRequest request, Context context);

    public abstract void startSOS(PushMessageRequest request, Context context);

    public abstract void sendStatus(SendStatusRequest request, Context context);

    public abstract void sendMessage(PushMessageRequest request, Context context);

    public abstract void getSmartDevices(AccountRequest request, Context context);

    public abstract void getSingleSmartDevice(SingleSmartDeviceRequest request, Context context);

    public abstract void getMessages(GetMessageRequest request, Context context);

    public abstract void getSingleMessage(GetMessageRequest request, Context context);

    public abstract void listContacts(GetDataRequest request, Context context);

    public abstract void getFilters(GetDataRequest request, Context context);

    public abstract void getContactFromGroupID(GetDataRequest request, Context context);

    public abstract void getGroups(GetDataRequest request, Context context);

    public abstract void getTemplates(GetDataRequest request, Context context);

    public abstract void loneWorkerStart(PushMessageRequest request, Context context);

    /**
     * In RestProviderClient this does not send its own command but picks one of the lone worker
     * operations by the message type.
     */
    public abstract void loneWorkerRequest(PushMessageRequest request, Context context);

    public abstract void getServiceConfiguration(AccountRequest request, Context context);

    public abstract void read(MessageRequestRead request, Context context);

    public abstract void deleteContact(GetContactRequest request, Context context);

    public abstract void saveContact(GetContactRequest request, Context context);

    public abstract void updateContact(GetContactRequest request, Context context);
}
