/*
 * Declares the Retrofit endpoints for account work: login, device registration, password change,
 * paged reads of templates, groups, contact folders, filters and group members, and deleting,
 * adding or updating a group member. Retrofit turns the interface into a client; AccountRestClient
 * does this through AdapterHelper. Each method returns an unstarted Call whose reply is converted
 * into the declared type. Every path begins with a slash, so Retrofit resolves it against the host
 * of the base URL and discards any path the base URL carries. Every method sends the password as a
 * query parameter.
 */
package uk.co.pelvafen.rest.api;

import com.google.gson.JsonElement;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.entity.account.Account;
import uk.co.pelvafen.entity.contactlist.StatusContactSaved;
import uk.co.pelvafen.gson.contactlist.ContactList;
import uk.co.pelvafen.gson.groups.Response;

public interface AccountRestApi {

    /**
     * The user argument fills the {user} segment, and the JSON reply converts into Account. The
     * max-stale=20 header lets an HTTP cache answer with a stored reply up to 20 seconds past its
     * freshness. There is no ts parameter, so repeated logins with the same credentials produce
     * the same URL.
     */
    @GET("/rest/v1/{user}")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json"
    })
    Call<Account> login(@Path("user") String user, @Query("password") String password);

    /**
     * Lives under /responder rather than /rest/v1. deviceType and applicationID are free strings
     * here; AccountRestClient passes fixed values for both.
     */
    @PUT("/responder/{name}/smartdevice/registration")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json"
    })
    Call<Status> register(@Path("name") String name,
                          @Query("password") String password,
                          @Query("deviceType") String deviceType,
                          @Query("deviceAddressID") String deviceAddressID,
                          @Query("registrationID") String registrationID,
                          @Query("applicationID") String appID);

    /**
     * A paged read in which startIndex and batchSize choose the window. The reply stays a raw
     * JsonElement for the caller to parse. AccountRestClient sends the current time in
     * milliseconds as ts, which gives each call a distinct URL.
     */
    @GET("/rest/v1/{user}/templates")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<JsonElement> getTemplates(@Path("user") String user,
                            @Query("password") String password,
                            @Query("startIndex") int startIndex,
                            @Query("batchSize") int batchSize,
                            @Query("ts") String ts);

    /**
     * The reply converts into the groups Response type, which is a different class from Retrofit's
     * own Response.
     */
    @GET("/rest/v1/{user}/groups")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<Response> getGroups(@Path("user") String user,
                             @Query("password") String password,
                             @Query("startIndex") int startIndex,
                             @Query("batchSize") int batchSize,
                             @Query("ts") String ts);
    /**
     * The relative URL already fixes batchSize=1000. Retrofit appends the batchSize argument after
     * it as a further query parameter, so the request carries that name twice.
     */
    @GET("/rest/v1/{user}/contact/folder?batchSize=1000")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<ContactList> listContacts(@Path("user") String user,
                                   @Query("password") String password,
                                   @Query("startIndex") int startIndex,
                                   @Query("batchSize") int batchSize,
                                   @Query("ts") String ts);

    /**
     * Takes the same paging parameters as getTemplates, and the reply likewise stays a raw
     * JsonElement.
     */
    @GET("/rest/v1/{user}/contact/filter")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<JsonElement> getFilter(@Path("user") String user,
                                @Query("password") String password,
                                @Query("startIndex") int startIndex,
                                @Query("batchSize") int batchSize,
                                @Query("ts") String ts);

    /**
     * groupID is an int path segment written as decimal text; for example, 42 yields /contact/42.
     */
    @GET("/rest/v1/{user}/contact/{groupID}")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<ContactList> getContactsFromGroupID(@Path("user") String user,
                                             @Path("groupID") int groupID,
                                             @Query("password") String password,
                                             @Query("startIndex") int startIndex,
                                             @Query("batchSize") int batchSize,
                                             @Query("ts") String ts);

    /**
     * Both the current and the new password travel as query parameters on a POST that has no body.
     */
    @POST("/rest/v1/{user}/password")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json"
    })
    Call<Status> changePassword(@Path("user") String user,
                                @Query("password") String password,
                                @Query("new_password") String new_password);

    /**
     * Both groupID and remoteRowID are path segments, so the caller needs both to address the
     * member.
     */
    @DELETE("/rest/v1/{name}/smartgroup/{groupID}/{remoteRowID}")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json"
    })
    Call<Status> deleteContact(@Path("name") String name,
                               @Path("groupID") int groupID,
                               @Path("remoteRowID") int remoteRowID,
                               @Query("password") String password,
                               @Query("ts") String ts);

    /**
     * Because the request is form-encoded, Retrofit writes each list entry as its own field=value
     * pair in the body, in list order.
     */
    @FormUrlEncoded
    @POST("/rest/v1/{name}/smartgroup/{groupID}/v2")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json"
    })
    Call<StatusContactSaved> saveContact(@Path("name") String name,
                                              @Path("groupID") int groupID,
                                              @Query("password") String password,
                                              @Query("ts") String ts,
                                              @Field("field") List<String> fields);
    /**
     * Encodes the body the same way as saveContact, but sends a PUT that addresses an existing
     * member through the memberID path segment.
     */
    @FormUrlEncoded
    @PUT("/rest/v1/{name}/smartgroup/{groupID}/{memberID}")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json"
    })
    Call<StatusContactSaved> updateContact(@Path("name") String name,
                                              @Path("groupID") int groupID,
                                              @Path("memberID") int memberID,
                                              @Query("password") String password,
                                              @Query("ts") String ts,
                                              @Field("field") List<String> fields);
}
