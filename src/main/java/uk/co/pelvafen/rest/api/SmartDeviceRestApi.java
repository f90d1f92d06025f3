/*
 * Declares the Retrofit endpoints for smart devices: listing them, reading one, reading the
 * service configuration, and adding or removing a device registration. The list call keeps its
 * reply as a raw JsonElement, while the single-device and configuration calls convert into typed
 * objects. The registration calls use /responder and the others use /rest/v1. Paths are sent
 * exactly as written, so SmartDevice and smartdevice reach different URLs. getServiceConfiguration
 * and sendRegistration send only the Cache-Control header and no Accept header. Every method
 * carries the password and a ts string as query parameters.
 */
package uk.co.pelvafen.rest.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.entity.smartdevice.SmartDeviceInfo;
import uk.co.pelvafen.gson.smartdeviceconfiguration.SmartDeviceConfigDetails;

/**
 * Each method returns an unstarted Call that must be enqueued or executed before anything is sent.
 * sendRegistration takes deviceID and registrationID, a different parameter set from
 * AccountRestApi.register on the same path.
 */
public interface SmartDeviceRestApi {

    /**
     * It is used to send a request to get all smart device list
     */
    @GET("/rest/v1/{user}/SmartDevice")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<JsonElement> getSmartDevices(@Path("user") String user,
                                      @Query("password") String password,
                                      @Query("ts") String ts);

    /**
     * It is used to send a request to get single smart device information
     */
    @GET("/rest/v1/{user}/SmartDevice/{smartDeviceID}")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<SmartDeviceInfo> getSingleSmartDevice(@Path("user") String user,
                                                     @Path("smartDeviceID") String smartDeviceID,
                                                     @Query("password") String password,
                                                     @Query("description") String description,
                                                     @Query("ts") String ts);

    /**
     * It is used to send a request to get the smart device service configuration
     */
    @GET("/rest/v1/{user}/smartdevice/configuration")
    @Headers("Cache-Control: max-stale=20")
    Call<SmartDeviceConfigDetails> getServiceConfiguration(@Path("user") String user,
                                                           @Query("password") String password,
                                                           @Query("ts") String ts);

    /**
     * It is used to send the device registration
     */
    @PUT("/responder/{user}/smartdevice/registration")
    @Headers("Cache-Control: max-stale=20")
    Call<Status> sendRegistration(@Path("user") String user,
                                          @Query("password") String password,
                                          @Query("deviceID") String deviceID,
                                          @Query("registrationID") String registrationID,
                                          @Query("ts") String ts);

    /**
     * It is used to send a request to delete single registration
     */
    @DELETE("/responder/{name}/smartdevice/registration")
    @Headers({
            "Cache-Control: max-stale=20",
            "Accept: application/json"
    })
    Call<Status> sendRemoveRegistration(@Path("name") String name,
                                     @Query("password") String password,
                                     @Query("deviceID") String deviceID,
                                     @Query("applicationID") String applicationID,
                                     @Query("ts") String ts);

}
