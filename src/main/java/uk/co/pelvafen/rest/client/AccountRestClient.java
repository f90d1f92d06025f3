/*
 * Wraps the AccountRestApi endpoints in fire-and-forget methods that report outcomes as events
 * instead of return values. Each public method builds a Call and enqueues it. When a reply
 * arrives, the method hands the Retrofit Response and a RestEventType to
 * AdapterHelper.processSuccess. When the transport fails, it posts a P1RestEvent to the default
 * EventBus carrying that type, a null payload, code 501 and a reason text. Subscribers learn the
 * result only through these events, and the failure event holds nothing beyond the type that would
 * tie it to one particular call. The API proxy is built on first use and then reused.
 */
package uk.co.pelvafen.rest.client;

import android.util.Log;

import com.google.gson.JsonElement;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.entity.account.Account;
import uk.co.pelvafen.entity.contactlist.StatusContactSaved;
import uk.co.pelvafen.gson.contactlist.ContactList;
import uk.co.pelvafen.rest.api.AccountRestApi;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.util.AdapterHelper;

public class AccountRestClient {

    /**
     * Holds the Retrofit proxy once built; it stays null until getAccountRestApi first runs.
     */
    private AccountRestApi accountRestApi = null;

    /**
     * Creates the proxy from AdapterHelper's Retrofit adapter on the first call only. Later calls
     * reuse it, so the adapter in place at that first call serves this client from then on.
     */
    private AccountRestApi getAccountRestApi() {
        if (accountRestApi == null) {
            accountRestApi = AdapterHelper.getInstance().getOventusAdapter().create(AccountRestApi.class);
        }
        return accountRestApi;
    }

    /**
     * Sends the login without a ts value and returns at once. The outcome reaches subscribers only
     * as a LOGIN event.
     */
    public void login(String user, String password) {
        try {
            Log.d("PageOne","EvenRestClient login Retrofit");
            Call<Account> call = getAccountRestApi().login(user, password);
            // enqueue returns immediately. Retrofit performs the request off the calling thread
            // and invokes the callback later, on Android's main thread by default.
            call.enqueue(new Callback<Account>() {

                // Retrofit calls onResponse for any HTTP reply, including 4xx and 5xx statuses, so
                // processSuccess also receives error replies tagged LOGIN.
                @Override
                public void onResponse(Call<Account> call, Response<Account> response) {
                    // raw() is the underlying OkHttp response, and message() is its HTTP reason
                    // phrase.
                    Log.d("PageOne", "OnResponde Login Retrofit " + response.raw().message());
                    AdapterHelper.getInstance().processSuccess(RestEventType.LOGIN, response);
                }

                // onFailure runs only when no usable HTTP reply arrived, such as a network error
                // or a body that could not be converted.
                @Override
                public void onFailure(Call<Account> call, Throwable t) {
                    Log.d("PageOne", "Error Login Retrofit");
                    // This fallback text is replaced only by the message of the throwable's cause.
                    // A throwable with a message of its own but no cause still reports the
                    // fallback.
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    // The code is fixed at 501 whatever went wrong, and the payload is null.
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.LOGIN, null,
                                    501, problemm));
                }
            });

            // Runs right after enqueue, before any reply has arrived.
            Log.d("PageOne", "login action");
        } catch (Exception e) {
            // Only exceptions thrown while building or enqueuing the call reach this catch. They
            // are logged and no event is posted, so subscribers hear nothing about this request.
            Log.e("PageOne", "REST login Exception", e);
        }
    }

    /**
     * Registers the device with deviceType fixed to FIREBASE and applicationID fixed to RESPONDER,
     * so only the address and registration IDs vary between devices. The outcome is posted as a
     * REGISTER event.
     */
    public void register(String name, String password, String deviceAddressID, String registrationID) {
        try {
            Log.d("PageOne","EvenRestClient register Retrofit");
            Call<Status> call = getAccountRestApi().register(name, password,
                    "FIREBASE",
                    deviceAddressID,
                    registrationID,
                    "RESPONDER");
            call.enqueue(new Callback<Status>() {

                @Override
                public void onResponse(Call<Status> call, Response<Status> response) {
                    Log.d("PageOne", "OnResponde register Retrofit");
                    // An HTTP reply of any status is handed on with the REGISTER type.
                    AdapterHelper.getInstance().processSuccess(RestEventType.REGISTER, response);
                }

                @Override
                public void onFailure(Call<Status> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure register Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.REGISTER, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "register action");
        } catch (Exception e) {
            Log.e("PageOne", "REST register Exception", e);
        }
    }

    /**
     * Changes the password without a ts value. Both passwords go into the request URL, and the
     * result arrives as a CHANGE_PASSWORD event.
     */
    public void changeThePassword (String user, String password, String new_password) {

        try {
            Log.d("PageOne","EvenRestClient changeThePassword Retrofit");
            Call<Status> call = getAccountRestApi().changePassword(user, password, new_password);

            call.enqueue(new Callback<Status>() {

                @Override
                public void onResponse(Call<Status> call, Response<Status> response) {
                    Log.d("PageOne", "OnResponde changeThePassword Retrofit");
                    // A rejected change still comes through this path with an HTTP error status,
                    // not through onFailure.
                    AdapterHelper.getInstance().processSuccess(RestEventType.CHANGE_PASSWORD, response);
                }

                @Override
                public void onFailure(Call<Status> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure changeThePassword Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.CHANGE_PASSWORD, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "changeThePassword action");
        } catch (Exception e) {
            Log.e("PageOne", "REST Exception changeThePassword Retrofit", e);
        }

    }

    /**
     * Requests one page of contact folders and reports it as a LIST_CONTACTS event. The endpoint's
     * relative URL already carries batchSize=1000 next to the batchSize passed here.
     */
    public void listContacts(String user, String password, int startIndex, int batchSize) {
        try {
            Log.d("PageOne","EvenRestClient listContacts Retrofit");
            // The current time in milliseconds as decimal text, which gives each call a new URL so
            // an HTTP cache cannot reuse an earlier reply for it.
            String ts = System.currentTimeMillis() + "";

            Call<ContactList> call = getAccountRestApi().listContacts(user, password, startIndex, batchSize, ts);
            call.enqueue(new Callback<ContactList>() {

                @Override
                public void onResponse(Call<ContactList> call, Response<ContactList> response) {
                    Log.d("PageOne", "OnResponde listContacts Retrofit");
                    AdapterHelper.getInstance().processSuccess(RestEventType.LIST_CONTACTS, response);
                }

                @Override
                public void onFailure(Call<ContactList> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure listContacts Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.LIST_CONTACTS, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "listContacts action");
        } catch (Exception e) {
            Log.e("PageOne", "REST listContacts Exception", e);
        }
    }

    /**
     * Requests one page of the contact filter and reports the raw JSON reply as a GET_FILTER
     * event.
     */
    public void getFilter(String user, String password, int startIndex, int batchSize) {
        try {
            Log.d("PageOne","EvenRestClient getFilter Retrofit");
            // A fresh timestamp for each call, with the same purpose as in listContacts.
            String ts = System.currentTimeMillis() + "";

            Call<JsonElement> call = getAccountRestApi().getFilter(user, password, startIndex, batchSize, ts);
            call.enqueue(new Callback<JsonElement>() {

                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    Log.d("PageOne", "OnResponde getFilter Retrofit");
                    AdapterHelper.getInstance().processSuccess(RestEventType.GET_FILTER, response);
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure getFilter Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.GET_FILTER, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "getFilter action");
        } catch (Exception e) {
            Log.e("PageOne", "REST getFilter Exception", e);
        }
    }

    /**
     * Requests one page of members of the given group and reports it as a GET_CONTACT_FROM_GROUPID
     * event.
     */
    public void getContactsFromGroupID(String user, String password, int groupId, int startIndex, int batchSize) {
        try {
            Log.d("PageOne","EvenRestClient getContacts Retrofit");
            String ts = System.currentTimeMillis() + "";

            // groupId moves ahead of password here because the API method lists its path
            // parameters first.
            Call<ContactList> call = getAccountRestApi().getContactsFromGroupID(user, groupId, password, startIndex, batchSize, ts);
            call.enqueue(new Callback<ContactList>() {

                @Override
                public void onResponse(Call<ContactList> call, Response<ContactList> response) {
                    Log.d("PageOne", "OnResponde getContacts Retrofit");
                    AdapterHelper.getInstance().processSuccess(RestEventType.GET_CONTACT_FROM_GROUPID, response);
                }

                @Override
                public void onFailure(Call<ContactList> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure getContacts Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.GET_CONTACT_FROM_GROUPID, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "getContacts action");
        } catch (Exception e) {
            Log.e("PageOne", "REST getContacts Exception", e);
        }
    }

    /**
     * Requests one page of groups and reports it as a GET_GROUPS event.
     */
    public void getGroups(String user, String password, int startIndex, int batchSize) {
        try {
            Log.d("PageOne","EvenRestClient getGroups Retrofit");
            String ts = System.currentTimeMillis() + "";

            // The groups Response type is written with its full name because Retrofit's Response
            // is imported under the same simple name in this file.
            Call<uk.co.pelvafen.gson.groups.Response> call = getAccountRestApi().getGroups(user, password, startIndex, batchSize, ts);
            call.enqueue(new Callback<uk.co.pelvafen.gson.groups.Response>() {

                @Override
                public void onResponse(Call<uk.co.pelvafen.gson.groups.Response> call,
                                       Response<uk.co.pelvafen.gson.groups.Response> response) {
                    Log.d("PageOne", "OnResponde getGroups Retrofit");
                    AdapterHelper.getInstance().processSuccess(RestEventType.GET_GROUPS, response);
                }

                @Override
                public void onFailure(Call<uk.co.pelvafen.gson.groups.Response> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure getGroups Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.GET_GROUPS, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "getGroups action");
        } catch (Exception e) {
            Log.e("PageOne", "REST getGroups Exception", e);
        }
    }

    /**
     * Requests one page of templates and reports the raw JSON reply as a GET_TEMPLATES event.
     */
    public void getTemplates(String user, String password, int startIndex, int batchSize) {
        try {
            Log.d("PageOne","EvenRestClient getTemplates Retrofit");
            String ts = System.currentTimeMillis() + "";

            Call<JsonElement> call = getAccountRestApi().getTemplates(user, password, startIndex, batchSize, ts);
            call.enqueue(new Callback<JsonElement>() {

                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    Log.d("PageOne", "OnResponde getTemplates Retrofit");
                    AdapterHelper.getInstance().processSuccess(RestEventType.GET_TEMPLATES, response);
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure getTemplates Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.GET_TEMPLATES, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "getTemplates action");
        } catch (Exception e) {
            Log.e("PageOne", "REST getTemplates Exception", e);
        }
    }

    /**
     * Deletes one group member, identified by groupID and remoteRowID, and reports the result as a
     * DELETE_CONTACT event.
     */
    public void deleteContact(String name, String password, int groupID, int remoteRowID){
        try {
            String ts = System.currentTimeMillis() + "";
            Log.d("PageOne", "EvenRestClient Delete Contact Retrofit");
            // The arguments are reordered into the API's path-first order: name, groupID,
            // remoteRowID, then password and ts.
            Call<Status> call = getAccountRestApi().deleteContact(name, groupID, remoteRowID, password, ts);

            call.enqueue(new Callback<Status>() {

                @Override
                public void onResponse(Call<Status> call, Response<Status> response) {
                    Log.d("PageOne", "OnResponde Delete Contact Retrofit");
                    AdapterHelper.getInstance().processSuccess(RestEventType.DELETE_CONTACT, response);
                }

                @Override
                public void onFailure(Call<Status> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure Delete Contact Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.DELETE_CONTACT, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "Delete Contact action");
        } catch (Exception e) {
            Log.e("PageOne", "REST Delete Contact Exception", e);
        }
    }

    /**
     * Adds a member to the group. Each string in jsonObject becomes a separate form field named
     * field, and the result is reported as a SAVE_CONTACT event.
     */
    public void saveContact(String name, String password, int groupID, int remoteRowID, List<String> jsonObject){
        try {
            String ts = System.currentTimeMillis() + "";
            Log.d("PageOne", "EvenRestClient Save Contact Retrofit");
            Call<StatusContactSaved> call = getAccountRestApi().saveContact(name, groupID, password, ts, jsonObject);

            call.enqueue(new Callback<StatusContactSaved>() {

                @Override
                public void onResponse(Call<StatusContactSaved> call, Response<StatusContactSaved> response) {
                    Log.d("PageOne", "OnResponde Save Contact Retrofit");
                    // Logs the network part of the raw OkHttp response before handing the reply
                    // on.
                    Log.d("PageOne", response.raw().networkResponse().toString());
                    AdapterHelper.getInstance().processSuccess(RestEventType.SAVE_CONTACT, response);
                }

                @Override
                public void onFailure(Call<StatusContactSaved> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure Save Contact Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.SAVE_CONTACT, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "Save Contact action");
        } catch (Exception e) {
            Log.e("PageOne", "REST Save Contact Exception", e);
        }
    }

    /**
     * Updates an existing member, with remoteRowID filling the memberID path segment. Fields are
     * encoded as in saveContact, and the result is reported as an UPDATE_CONTACT event.
     */
    public void updateContact(String name, String password, int groupID, int remoteRowID, List<String> jsonObject){
        try {
            String ts = System.currentTimeMillis() + "";
            Log.d("PageOne", "EvenRestClient Update Contact Retrofit");
            // The argument order follows the API: name, groupID, remoteRowID as memberID,
            // password, ts, and then the field list.
            Call<StatusContactSaved> call = getAccountRestApi().updateContact(name, groupID, remoteRowID, password, ts, jsonObject);

            call.enqueue(new Callback<StatusContactSaved>() {

                @Override
                public void onResponse(Call<StatusContactSaved> call, Response<StatusContactSaved> response) {
                    Log.d("PageOne", "OnResponde Update Contact Retrofit");
                    Log.d("PageOne", response.raw().networkResponse().toString());
                    AdapterHelper.getInstance().processSuccess(RestEventType.UPDATE_CONTACT, response);
                }

                @Override
                public void onFailure(Call<StatusContactSaved> call, Throwable t) {
                    Log.d("PageOne", "ERROR OnFailure Update Contact Retrofit");
                    String problemm = "unknown problem, daniel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                problemm = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(
                            new P1RestEvent(RestEventType.UPDATE_CONTACT, null,
                                    501, problemm));
                }
            });

            Log.d("PageOne", "Update Contact action");
        } catch (Exception e) {
            Log.e("PageOne", "REST Update Contact Exception", e);
        }
    }
}
