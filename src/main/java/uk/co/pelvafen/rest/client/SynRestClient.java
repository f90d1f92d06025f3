package uk.co.pelvafen.rest.client;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import retrofit2.Call;

import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.entity.account.Account;
import uk.co.pelvafen.entity.smartdevice.SmartDeviceInfoList;
import uk.co.pelvafen.gson.Templates;
import uk.co.pelvafen.gson.contactlist.ContactList;
import uk.co.pelvafen.gson.filters.Filters;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.GetSingleMessage;
import uk.co.pelvafen.gson.groups.Response;
import uk.co.pelvafen.rest.api.AccountRestApi;
import uk.co.pelvafen.rest.api.MessageRestApi;
import uk.co.pelvafen.rest.api.SmartDeviceRestApi;
import uk.co.pelvafen.rest.util.AdapterHelper;

/**
 * The basic client to send requests to synchronize data
 * The calls are executed synchronously on the calling thread
 *
 */
public class SynRestClient {

    /**
     * Each API is created lazily by its getter from the shared adapter and cached for the lifetime
     * of this instance.
     */
    private AccountRestApi accountRestApi = null;
    private MessageRestApi messageRestApi = null;
    private SmartDeviceRestApi smartDeviceRestApi = null;


    private AccountRestApi getAccountRestApi() {
        if (accountRestApi == null) {
            accountRestApi = AdapterHelper.getInstance().getOventusAdapter().create(AccountRestApi.class);
        }
        return accountRestApi;
    }

    private MessageRestApi getMessageRestApi() {
        if (messageRestApi == null) {
            messageRestApi = AdapterHelper.getInstance().getOventusAdapter().create(MessageRestApi.class);
        }
        return messageRestApi;
    }

    private SmartDeviceRestApi getSmartDeviceRestApi() {
        if (smartDeviceRestApi == null) {
            smartDeviceRestApi = AdapterHelper.getInstance().getOventusAdapter().create(SmartDeviceRestApi.class);
        }
        return smartDeviceRestApi;
    }

    /**
     * Sends a request to the server to get user's groups synchronously
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     * @param skip   how many groups will be skipped, the value will be used for pagination
     * @param limit  the maximum groups will be received
     * @return the groups came from server, or null on failure.
     */
    public Response getSynGroups(String userId, String token, int skip, int limit) {

        // Like every method here, this blocks the calling thread until the server answers. On
        // Android, calling it from the main thread throws NetworkOnMainThreadException.
        Response groups = null;
        Call<Response> mCall;
        boolean isSuc;

        try {
            Log.d("PageOne", "SynRestClient Sync getGroups Retrofit");
            // Milliseconds since the epoch as a string, taken fresh for each request.
            final String time = System.currentTimeMillis() + "";
            mCall = getAccountRestApi().getGroups(userId, token, skip, limit, time);
            // Retrofit's body() is null for non-2xx replies and for an empty body.
            retrofit2.Response<Response> mResponse = mCall.execute();
            groups = mResponse.body();
            isSuc = mResponse.isSuccessful();

            if (isSuc) {
                return groups;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("PageOne", "REST Sync getGroups Exception", e);
        }
        return null;
    }

    /**
     * Sends a request to the server to get user's templates synchronously
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     * @param skip   how many templates will be skipped, the value will be used for pagination
     * @param limit  the maximum templates will be received
     * @return the templates came from server, or null on failure.
     */
    public Templates getSynTemplates(String userId, String token, int skip, int limit) {

        Call<JsonElement> mCall;
        JsonElement mJson;
        boolean isSuc;

        try {
            Log.d("PageOne", "SynRestClient Sync getTemplates Retrofit");

            final String time = System.currentTimeMillis() + "";
            mCall = getAccountRestApi().getTemplates(userId, token, skip, limit, time);
            retrofit2.Response<JsonElement> mResponse = mCall.execute();
            mJson = mResponse.body();

            if (!mJson.isJsonNull()) {
                isSuc = mResponse.isSuccessful();
                if (isSuc) {
                    // The cast throws ClassCastException if the payload is a JSON array or
                    // primitive; the catch below turns that into null.
                    return Templates.serializer((JsonObject) mJson);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("PageOne", "REST Sync getTemplates Exception", e);
        }
        return null;
    }

    /**
     * Sends a request to the server to get user's filter synchronously
     *
     * @param userId the generated id from login process
     * @param token   the token from login process
     * @param skip    how many group ids will be skipped, the value will be used for pagination
     * @param limit   the maximum group id will be received
     * @return the filter came from server, or null on failure.
     */
    public Filters getSynFilter(String userId, String token, int skip, int limit) {

        Call<JsonElement> mCall;
        boolean isSuc;

        try {
            Log.d("PageOne", "SynRestClient Syn getFilter Retrofit");

            final String time = System.currentTimeMillis() + "";
            mCall = getAccountRestApi().getFilter(userId, token, skip, limit, time);
            // A null body makes isJsonNull throw NullPointerException, which the catch turns into
            // null. A JSON null literal skips the branch and also returns null.
            retrofit2.Response<JsonElement> mResponse = mCall.execute();
            JsonElement mJson = mResponse.body();

            if (!mJson.isJsonNull()) {
                isSuc = mResponse.isSuccessful();

                if (isSuc) {
                    // As in getSynTemplates, a non-object payload fails the cast and ends in null.
                    return Filters.serializer((JsonObject) mJson);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e("PageOne", "REST Syn getFilter Exception", e);
        }
        return null;
    }

    /**
     * Sends a request to the server to get user's data synchronously through login process
     *
     * @param userName the login user name
     * @param password the login password
     * @return the account Object including user full data
     * came from server.
     */
    public Account synLogin(final String userName, final String password) {

        Account account = null;
        Call<Account> mCall;
        try {
            Log.d("PageOne", "SynRestClient Syn login Retrofit");

            // The login call sends no timestamp, unlike the others here.
            mCall = getAccountRestApi().login(userName, password);
            // Returned without a success check. For a non-2xx reply the body is null, so null is
            // returned, the same as on an exception.
            account = mCall.execute().body();

            return account;
        } catch (Exception e) {
            Log.e("PageOne", "REST Syn login Exception", e);
        }
        return null;
    }

    /**
     * Update status value to the server
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     * @param status the status which will be set
     * @return the returned value indicates status response
     * came from server.
     */
    public Status sendSynStatus(final String userId, final String token, final String status) {

        Status mStatus = null;
        Call<Status> mCall;
        boolean isSuc;
        try {
            Log.d("PageOne", "SynRestClient sendStatus Retrofit");

            final String time = System.currentTimeMillis() + "";

            mCall = getMessageRestApi().sendStatus(userId, token, status, time);
            // The body is kept here, but whether it is returned depends on the success check
            // below.
            retrofit2.Response<Status> mResponse = mCall.execute();
            mStatus = mResponse.body();
            isSuc = mResponse.isSuccessful();

            if (isSuc) {
                return mStatus;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("PageOne", "REST Exception", e);
        }
        return null;
    }

    /**
     * Sends a request to the server to get the user's messages synchronously
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     * @param skip   how many message will be skipped, the value will be used for pagination
     * @param limit  the maximum messages will be received
     * @param sort   message sort
     * @param type   message type
     * @return the messages came from server, or null on failure.
     */
    public GetMessages getSynMessages(final String userId, final String token, int skip, int limit, int sort, int type) {

        GetMessages mMessages = null;
        Call<GetMessages> mCall;
        boolean isSuc;
        try {
            Log.d("PageOne", "SynRestClient Syn getMessages Retrofit");

            final String time = System.currentTimeMillis() + "";

            // skip, limit, sort and type are forwarded unchecked; any limits are the server's.
            mCall = getMessageRestApi().getMessages(userId, token, skip, limit, sort, type, time);
            retrofit2.Response<GetMessages> mResponse = mCall.execute();
            mMessages = mResponse.body();
            isSuc = mResponse.isSuccessful();

            if (isSuc) {
                return mMessages;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("PageOne", "REST get Syn Messages Exception", e);
        }
        return null;
    }

    /**
     * Sends a request to the server to get a single message synchronously
     *
     * @param userId   the generated id from login process
     * @param token    the token from login process
     * @param group_id the id which is wanted to receive
     * @param skip     how many message will be skipped, the value will be used for pagination
     * @param limit    not sent with the request
     * @param type     message type
     * @return the message came from server, or null on failure.
     */
    public GetSingleMessage getSynSingleMessages(final String userId, final String token, final String group_id, int skip, int limit, int type) {

        GetSingleMessage mSingleMessages = null;
        Call<GetSingleMessage> mCall;
        boolean isSuc;
        try {
            Log.d("PageOne", "SynRestClient getSingleMessages Retrofit");

            final String time = System.currentTimeMillis() + "";

            // The order userId, group_id, token follows MessageRestApi.getSingleMessage; limit is
            // not forwarded.
            mCall = getMessageRestApi().getSingleMessage(userId, group_id, token, skip, type, time);
            retrofit2.Response<GetSingleMessage> mResponse = mCall.execute();
            mSingleMessages = mResponse.body();
            isSuc = mResponse.isSuccessful();

            if (isSuc) {
                return mSingleMessages;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("PageOne", "REST Exception", e);
        }
        return null;
    }

    /**
     * Gets smart devices from server.
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     * @return the smart devices came from server, or null on failure.
     */
    public SmartDeviceInfoList getSynSmartDevices(String userId, String token) {

        Call<JsonElement> mCall;
        JsonElement response;
        boolean isSuc;

        try {
            Log.d("PageOne", "SynRestClient getSmartDevices Retrofit");

            final String time = System.currentTimeMillis() + "";
            mCall = getSmartDeviceRestApi().getSmartDevices(userId, token, time);
            retrofit2.Response<JsonElement> mResponse = mCall.execute();
            response = mResponse.body();
            isSuc = mResponse.isSuccessful();
            if (isSuc) {
                // A non-object payload fails the cast; the exception is caught and null is
                // returned.
                return SmartDeviceInfoList.serielizer((JsonObject) response);
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.e("PageOne", "REST Exception", e);
        }
        return null;
    }

    /**
     * Sends a request to the server to get user's contacts synchronously through group id
     *
     * @param userId   the generated id from login process
     * @param token    the token from login process
     * @param group_id the group id which is wanted to receive
     * @param skip     how many contacts information will be skipped, the value will be used for pagination
     * @param limit    the maximum group id will be received
     * @return the contacts came from server, or null on failure.
     */
    public ContactList getSynContactsFromGroupID(String userId, String token, int group_id, int skip, int limit) {

        ContactList contactList;
        Call<ContactList> mCall;
        boolean isSuc;

        try {
            Log.d("PageOne", "SynRestClient getContacts Retrofit");

            final String time = System.currentTimeMillis() + "";
            // The int group_id sits between userId and token, matching
            // AccountRestApi.getContactsFromGroupID; swapping them still compiles only if the
            // types line up, so keep the order.
            mCall = getAccountRestApi().getContactsFromGroupID(userId, group_id, token, skip, limit, time);
            retrofit2.Response<ContactList> mResponse = mCall.execute();
            contactList = mResponse.body();
            isSuc = mResponse.isSuccessful();
            if (isSuc) {
                return contactList;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("PageOne", "REST getContacts Exception", e);
        }
        return null;
    }
}
