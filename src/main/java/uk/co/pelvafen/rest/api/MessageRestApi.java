/*
 * Declares the Retrofit endpoints for messaging: pushing a message, marking one read, fetching the
 * message box in batches or one entry at a time, and sending a contact status description. Each
 * method returns an unstarted Call. MessageComponents bodies are serialized by the converter the
 * Retrofit instance was built with, and replies convert into the declared types. Every method
 * sends the password and a ts string as query parameters.
 */
package uk.co.pelvafen.rest.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.entity.message.MessageStatus;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.GetSingleMessage;
import uk.co.pelvafen.gson.pushmessage.MessageComponents;

public interface MessageRestApi {

    /**
     * The MessageComponents body goes out as JSON in a PUT. The reply converts into MessageStatus
     * rather than the plain Status that the other writes in this interface return.
     */
    @PUT("/rest/v1/{user}/smartMessage")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<MessageStatus> doPushMessage(@Path("user") String user,
                                      @Query("password") String password,
                                      @Body MessageComponents message,
                                      @Query("ts") String ts);

    /**
     * Takes the same body type as doPushMessage but sends it to the /read sub-path and expects
     * only a Status back.
     */
    @PUT("/rest/v1/{user}/smartMessage/read")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<Status> doMessageRead(@Path("user") String user,
                               @Query("password") String password,
                               @Body MessageComponents message,
                               @Query("ts") String ts);

    /**
     * Paging here uses startRowID with batchSize, not a startIndex. syncFrom and mode are passed
     * through as plain integers and are not interpreted on this side.
     */
    @GET("/rest/v1/{user}/messagebox")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
        Call<GetMessages> getMessages(@Path("user") String user,
                                      @Query("password") String password,
                                      @Query("syncFrom") int syncFrom,
                                      @Query("mode") int mode,
                                      @Query("startRowID") int startRowID,
                                      @Query("batchSize") int batchSize,
                                      @Query("ts") String ts);

    /**
     * remoteRowID is a String inserted as a path segment, unlike the int remoteRowID in
     * AccountRestApi.deleteContact.
     */
    @GET("/rest/v1/{user}/messagebox/{remoteRowID}")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<GetSingleMessage> getSingleMessage(@Path("user") String user,
                                            @Path("remoteRowID") String remoteRowID,
                                            @Query("password") String password,
                                            @Query("mode") int mode,
                                            @Query("batchSize") int batchSize,
                                            @Query("ts") String ts);

    /**
     * Retrofit URL-encodes description into the query string, and this PUT sends no body.
     */
    @PUT("/rest/v1/{user}/contact/status")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json"
    })
    Call<Status> sendStatus(@Path("user") String user,
                                              @Query("password") String password,
                                              @Query("description") String description,
                                              @Query("ts") String ts);
}
