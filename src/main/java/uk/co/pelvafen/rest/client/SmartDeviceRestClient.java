package uk.co.pelvafen.rest.client;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.entity.smartdevice.SmartDeviceInfo;
import uk.co.pelvafen.gson.smartdeviceconfiguration.SmartDeviceConfigDetails;
import uk.co.pelvafen.rest.api.SmartDeviceRestApi;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.util.AdapterHelper;

/**
 * The basic client to send and request data about the devices
 * By using the EventBus, for each request the client implements,
 * the response data will come back to the controller.
 *
 */
public class SmartDeviceRestClient {


    /**
     * Created lazily by getSmartDeviceRestApi and reused for all requests of this instance.
     */
    private SmartDeviceRestApi smartDeviceRestApi = null;

    // region Retrofit
    private SmartDeviceRestApi getSmartDeviceRestApi() {
        // This getter is private, unlike the public one in MessageRestClient, so callers can only
        // reach the API through the methods below.
        if (smartDeviceRestApi == null) {
            smartDeviceRestApi = AdapterHelper.getInstance().getOventusAdapter().create(SmartDeviceRestApi.class);
        }
        return smartDeviceRestApi;
    }
    // endregion


    /**
     * Request service configuration data from the server
     * The request has a settled tag to know, which desired action start to process message
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     */
    public void getServiceConfiguration(final String userId, final String token) {

        try {

            Log.d("PageOne", "EvenRestClient getServiceConfiguration Retrofit");

            // Milliseconds since the epoch as a string, taken fresh for each request.
            final String time = System.currentTimeMillis() + "";

            Call<SmartDeviceConfigDetails> mCall = getSmartDeviceRestApi().getServiceConfiguration(userId, token, time);

            mCall.enqueue(new Callback<SmartDeviceConfigDetails>() {
                @Override
                public void onResponse(Call<SmartDeviceConfigDetails> call, Response<SmartDeviceConfigDetails> response) {
                    Log.d("PageOne", "OnResponde ServiceConfiguration Retrofit " + response.raw().message());

                    // Called for every HTTP reply, including non-2xx, under the
                    // SERVICE_CONFIGURATION tag.
                    AdapterHelper.getInstance().processSuccess(RestEventType.SERVICE_CONFIGURATION, response);

                    response.isSuccessful();
                }

                @Override
                public void onFailure(Call<SmartDeviceConfigDetails> call, Throwable t) {
                    Log.d("PageOne", "Error ServiceConfiguration Retrofit");
                    String message = "unknown problem, manuel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                message = t.getCause().getMessage();
                            }
                        }
                    }
                    // Transport failures always reach subscribers as 501 with a null body; only
                    // the cause's message, or the fallback text, is kept.
                    EventBus.getDefault().post(new P1RestEvent(RestEventType.SERVICE_CONFIGURATION, null, 501, message));
                }
            });
            Log.d("PageOne", "ServiceConfiguration action");
        } catch (Exception ex) {
            // An exception before enqueue is only logged; no SERVICE_CONFIGURATION event is
            // posted.
            Log.e("PageOne", "REST Exception", ex);
        }
    }

    /**
     * Intended to request the list of the smart devices from server; currently sends no request
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     */
    public void getSmartDevices(String userId, String token) {

        try {

            // The actual device list fetch is SynRestClient.getSynSmartDevices; this method posts
            // no event, so nothing should wait for one.
            Log.d("PageOne", "EvenRestClient getSmartDevices Retrofit");

            final String time = System.currentTimeMillis() + "";

            Log.d("PageOne", "Get SmartDevices action");
        } catch (Exception ex) {
            Log.e("PageOne", "REST Exception", ex);
        }
    }

    /**
     * Sends specific device id and gets single object from the server
     * The request has a settled tag to know, which desired action start to process message
     *
     * @param userId   the generated id from login process
     * @param token    the token from login process
     * @param deviceId the device which will be received
     * @param type     the request type
     */
    public void getSingleSmartDevice(String userId, String token, String deviceId, String type) {

        try {

            Log.d("PageOne", "EvenRestClient getSmartDevices Retrofit");

            final String time = System.currentTimeMillis() + "";

            // The type string is forwarded as given; its allowed values are set by the server.
            Call<SmartDeviceInfo> mCall = getSmartDeviceRestApi().getSingleSmartDevice(userId, token, deviceId, type, time);

            mCall.enqueue(new Callback<SmartDeviceInfo>() {
                @Override
                public void onResponse(Call<SmartDeviceInfo> call, Response<SmartDeviceInfo> response) {
                    Log.d("PageOne", "OnResponde get SmartDevices Retrofit " + response.raw().message());

                    AdapterHelper.getInstance().processSuccess(RestEventType.GET_SINGLE_SMART_DEVICE, response);
                }

                @Override
                public void onFailure(Call<SmartDeviceInfo> call, Throwable t) {
                    Log.d("PageOne", "Error Get SmartDevices Retrofit");
                    String message = "unknown problem, manuel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                message = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(new P1RestEvent(RestEventType.GET_SINGLE_SMART_DEVICE, null, 501, message));
                }
            });
            Log.d("PageOne", "Get SmartDevices action");
        } catch (Exception ex) {
            Log.e("PageOne", "REST Exception", ex);
        }
    }

    /**
     * Sends specific registration id value to the server
     * The request has a settled tag to know, which desired action start to process message
     *
     * @param userId   the generated id from login process
     * @param token    the token from login process
     * @param deviceId the device which will be received
     * @param senderId the application sender id
     */
    public void sendRegistration(String userId, String token, String deviceId, String senderId) {

        try {

            Log.d("PageOne", "EvenRestClient getSmartDevices Retrofit");

            final String time = System.currentTimeMillis() + "";

            // deviceId and senderId are forwarded unchanged; the reply is reported under
            // SEND_REGISTRATION.
            Call<Status> mCall = getSmartDeviceRestApi().sendRegistration(userId, token, deviceId, senderId, time);

            mCall.enqueue(new Callback<Status>() {
                @Override
                public void onResponse(Call<Status> call, Response<Status> response) {
                    Log.d("PageOne", "OnResponde send Registration Retrofit " + response.raw().message());

                    AdapterHelper.getInstance().processSuccess(RestEventType.SEND_REGISTRATION, response);
                }

                @Override
                public void onFailure(Call<Status> call, Throwable t) {
                    Log.d("PageOne", "Error send Registration Retrofit");
                    String message = "unknown problem, manuel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                message = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(new P1RestEvent(RestEventType.SEND_REGISTRATION, null, 501, message));
                }
            });
            Log.d("PageOne", "Send Registration action");
        } catch (Exception ex) {
            Log.e("PageOne", "REST Exception", ex);
        }
    }

    /**
     * Sends removed registration id from specific device to the server
     * The request has a settled tag to know, which desired action start to process message
     *
     * @param userId   the generated id from login process
     * @param token    the token from login process
     * @param deviceId the device which will be received
     */
    public void sendRemoveRegistration(String userId, String token, String deviceId) {

        try {

            Log.d("PageOne", "EvenRestClient getSmartDevices Retrofit");

            final String time = System.currentTimeMillis() + "";

            // The type is fixed to "RESPONDER", so through this client a registration can be
            // removed only with that type.
            Call<Status> mCall = getSmartDeviceRestApi().sendRemoveRegistration(userId, token, deviceId, "RESPONDER", time);
            mCall.enqueue(new Callback<Status>() {

                @Override
                public void onResponse(Call<Status> call, Response<Status> response) {
                    Log.d("PageOne", "OnResponde Send  RemoveRegistration Retrofit " + response.raw().message());

                    AdapterHelper.getInstance().processSuccess(RestEventType.SEND_REMOVE_REGISTRATION, response);
                }

                @Override
                public void onFailure(Call<Status> call, Throwable t) {
                    Log.d("PageOne", "Error Send Remove Registration Retrofit");
                    String message = "unknown problem, manuel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                message = t.getCause().getMessage();
                            }
                        }
                    }
                    // Posted under SEND_REMOVE_REGISTRATION with code 501 and a null body,
                    // whatever the real failure was.
                    EventBus.getDefault().post(new P1RestEvent(RestEventType.SEND_REMOVE_REGISTRATION, null, 501, message));
                }
            });
            Log.d("PageOne", "Send Remove Registration action");
        } catch (Exception ex) {
            Log.e("PageOne", "REST Exception", ex);
        }
    }
}
