package uk.co.pelvafen.rest.client;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.entity.message.MessageRead;
import uk.co.pelvafen.entity.message.MessageStatus;
import uk.co.pelvafen.entity.message.PushMessage;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.GetSingleMessage;
import uk.co.pelvafen.gson.pushmessage.MessageComponents;
import uk.co.pelvafen.gson.pushmessage.serializer.MessageComponentsSerializer;
import uk.co.pelvafen.rest.api.MessageRestApi;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.util.AdapterHelper;

/**
 * The basic client to send and request message
 * It has Retrofit
 * <p>
 * By using the EventBus, for each request the client implements,
 * the response data will come back to the controller
 */
public class MessageRestClient {

    /**
     * Created lazily by getMessageRestApi and then reused for every request made through this
     * client instance.
     */
    private MessageRestApi messageRestApi = null;


    // region Retrofit
    public MessageRestApi getMessageRestApi() {
        // The API is built from the adapter that AdapterHelper returns on first use; if that
        // adapter is replaced later, an instance already created here keeps using the old one.
        if (messageRestApi == null) {
            messageRestApi = AdapterHelper.getInstance().getOventusAdapter().create(MessageRestApi.class);
        }
        return messageRestApi;
    }
    // endregion

    /**
     * Saves pushed message data to the given the message.
     * The request has a settled tag to know, which desired action start to process message
     *
     * @param userId      the generated id from login process
     * @param token       the token from login process
     * @param pushMessage the pushed message wich will be sent to server
     */
    public void doPushMessage(String userId, String token, PushMessage pushMessage) {
        // Uses the default tag DO_PUSH_MESSAGE. SosRestClient calls the four-argument overload
        // with its own tag, so subscribers can tell the two kinds of reply apart.
        doPushMessage(userId, token, pushMessage, RestEventType.DO_PUSH_MESSAGE);
    }

    /**
     * Sends an acknowledgement for the given message, if it carries a local id ("msg.lid").
     * The request has a settled tag to know, which desired action start to process message
     *
     * @param userId      the generated id from login process
     * @param token       the token from login process
     * @param pushMessage the pushed message wich will be sent to server
     * @param queryTag    the action tag for this request
     */
    public void doAck(final String userId, final String token, final PushMessage pushMessage, final RestEventType queryTag) {

        // Declared final and assigned only inside the "msg.lid" branch, so the anonymous callback
        // can capture it. It is read only by that callback.
        final long lid;

        try {
            Log.d("PageOne", "MessageRestClient doAck Retrofit");

            // The Gson instance built here is used only to log the JSON. The request gets
            // messageComponents itself, and its conversion is left to the adapter's converter.
            final MessageComponents messageComponents = pushMessage.createMessageComponents();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(MessageComponents.class, new MessageComponentsSerializer());
            Gson gson = gsonBuilder.create();
            Log.d("PageOne", "REST Do Ack: " + gson.toJson(messageComponents));

            // Without "msg.lid" in the map, no request is sent and no event is posted; the method
            // only logs.
            if (pushMessage.getMessageMap().containsKey("msg.lid")) {
                // The map value goes through toString before parsing, e.g. "42" becomes 42L. A
                // non-numeric value throws NumberFormatException, which the catch below only logs,
                // so again nothing is sent and no event is posted.
                lid = Long.valueOf(pushMessage.getMessageMap().get("msg.lid").toString());


                // Current time in milliseconds as a decimal string; each call sends a fresh value.
                final String time = System.currentTimeMillis() + "";

                // The acknowledgement uses the same doPushMessage endpoint as a normal push; only
                // the reply handling (processSuccessAck with lid) differs.
                Call<MessageStatus> mCall = getMessageRestApi().doPushMessage(userId, token, messageComponents, time);

                mCall.enqueue(new Callback<MessageStatus>() {

                    @Override
                    public void onResponse(Call<MessageStatus> call, Response<MessageStatus> response) {
                        Log.d("PageOne", "OnResponde doAck Retrofit " + response.raw().message());

                        // Retrofit calls onResponse for any HTTP reply, so error status codes also
                        // reach processSuccessAck, which receives lid along with the response.
                        AdapterHelper.getInstance().processSuccessAck(queryTag, response, lid);
                    }

                    @Override
                    public void onFailure(Call<MessageStatus> call, Throwable t) {
                        Log.d("PageOne", "Error doAck Retrofit");
                        // Fallback text, used when there is no cause or the cause has no message.
                        // The message of t itself is never used.
                        String message = "unknown problem, manuel";
                        if (t != null) {
                            if (t.getCause() != null) {
                                if (t.getCause().getMessage() != null) {
                                    message = t.getCause().getMessage();
                                }
                            }
                        }
                        // Every transport failure reaches subscribers as code 501 with a null
                        // body, so a timeout and a refused connection look the same to them.
                        EventBus.getDefault().post(new P1RestEvent(queryTag, null, 501, message));
                    }
                });
            }

            Log.d("PageOne", "Do ACK action");
        } catch (Exception ex) {
            // Exceptions raised before enqueue (a null pushMessage, a failing
            // createMessageComponents) are only logged. No event is posted, so a subscriber
            // waiting for queryTag receives nothing.
            Log.e("PageOne", "REST Exception DO ASK", ex);
        }
    }

    /**
     * Saves pushed message data to the given the message.
     * The request has a settled tag to know, which desired action start to process message
     *
     * @param userId      the generated id from login process
     * @param token       the token from login process
     * @param pushMessage the pushed message wich will be sent to server
     * @param queryTag    the action tag for this request
     */
    public void doPushMessage(String userId, String token, final PushMessage pushMessage, final RestEventType queryTag) {

        try {
            //Retrofit
            Log.d("PageOne", "MessageRestClient doPushMessage Retrofit");

            final MessageComponents messageComponents = pushMessage.createMessageComponents();

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(MessageComponents.class, new MessageComponentsSerializer());
            Gson gson = gsonBuilder.create();
            Log.d("PageOne", "REST DoPushMessage: " + gson.toJson(messageComponents));

            final String time = System.currentTimeMillis() + "";

            // The call runs asynchronously: this method returns right after enqueue, and the
            // result arrives only through the EventBus event posted from the callbacks.
            Call<MessageStatus> mCall = getMessageRestApi().doPushMessage(userId, token, messageComponents, time);

            mCall.enqueue(new Callback<MessageStatus>() {

                @Override
                public void onResponse(Call<MessageStatus> call, Response<MessageStatus> response) {
                    Log.d("PageOne", "OnResponde doPushMessage Retrofit " + response.raw().message());

                    // Reached for every HTTP reply, including non-2xx ones; processSuccess
                    // receives the raw response together with the caller's tag.
                    AdapterHelper.getInstance().processSuccess(queryTag, response);
                }

                @Override
                public void onFailure(Call<MessageStatus> call, Throwable t) {
                    Log.d("PageOne", "Error doPushMessage Retrofit");
                    String message = "unknown problem, manuel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                message = t.getCause().getMessage();
                            }
                        }
                    }
                    // Posted under the caller's queryTag, so SOS failures arrive as START_SOS and
                    // ordinary pushes as DO_PUSH_MESSAGE. A failed send or retry carries the history
                    // row id, which BaseHistoryFragment marks FAILED; the other tags carry null.
                    Object rowID = queryTag == RestEventType.DO_PUSH_MESSAGE || queryTag == RestEventType.RETRY ? pushMessage.getRowID() : null;
                    EventBus.getDefault().post(new P1RestEvent(queryTag, rowID, 501, message));
                }
            });

            Log.d("PageOne", "DoPushMessage action");
        } catch (Exception ex) {
            // As in doAck, a synchronous failure before enqueue posts no event.
            Log.e("PageOne", "REST Exception", ex);
        }
    }

    /**
     * Saves read message data to the given the message.
     * The request has a settled tag to know, which desired action start to process message
     *
     * @param userId      the generated id from login process
     * @param token       the token from login process
     * @param messageRead an object holds read message data, which will be sent to the server
     */
    public void doMessageRead(String userId, String token, final MessageRead messageRead) {


        try {
            //Retrofit
            Log.d("PageOne", "MessageRestClient doMessageRead Retrofit");

            final MessageComponents messageComponents = messageRead.createMessageComponents();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(MessageComponents.class, new MessageComponentsSerializer());
            Gson gson = gsonBuilder.create();
            Log.d("PageOne", "REST Do Message Read: " + gson.toJson(messageComponents));

            final String time = System.currentTimeMillis() + "";

            // The tag is fixed to DO_MESSAGE_READ rather than taken as a parameter, so all read
            // receipts report under it.
            Call<Status> mCall = getMessageRestApi().doMessageRead(userId, token, messageComponents, time);

            mCall.enqueue(new Callback<Status>() {

                @Override
                public void onResponse(Call<Status> call, Response<Status> response) {
                    Log.d("PageOne", "OnResponde doMessageRead Retrofit " + response.raw().message());

                    AdapterHelper.getInstance().processSuccess(RestEventType.DO_MESSAGE_READ, response);
                }

                @Override
                public void onFailure(Call<Status> call, Throwable t) {
                    Log.d("PageOne", "Error doMessageRead Retrofit");
                    String message = "unknown problem, manuel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                message = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(new P1RestEvent(RestEventType.DO_MESSAGE_READ, null, 501, message));
                }
            });

            Log.d("PageOne", "doMessageRead action");
        } catch (Exception ex) {
            Log.e("PageOne", "REST Exception", ex);
        }
    }

    /**
     * Update status value to the server
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     * @param status the status which will be set
     */
    public void sendStatus(String userId, String token, String status) {

        try {
            //Retrofit
            Log.d("PageOne", "MessageRestClient sendStatus Retrofit");

            final String time = System.currentTimeMillis() + "";

            Call<Status> mCall = getMessageRestApi().sendStatus(userId, token, status, time);

            mCall.enqueue(new Callback<Status>() {

                @Override
                public void onResponse(Call<Status> call, Response<Status> response) {
                    Log.d("PageOne", "OnResponde sendStatus Retrofit " + response.raw().message());

                    AdapterHelper.getInstance().processSuccess(RestEventType.SEND_STATUS, response);
                }

                @Override
                public void onFailure(Call<Status> call, Throwable t) {
                    Log.d("PageOne", "Error sendStatus Retrofit");
                    String message = "unknown problem, manuel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                message = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(new P1RestEvent(RestEventType.SEND_STATUS, null, 501, message));
                }
            });

            Log.d("PageOne", "sendStatus action");
        } catch (Exception ex) {
            Log.e("PageOne", "REST Exception", ex);
        }
    }

    /**
     * Requests the user's messages from the server
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     * @param offset how many message will be skipped, the value will be used for pagination
     * @param limit  the maximum messages will be received
     * @param sort   message sort
     * @param type   message type
     */
    public void getMessages(String userId, String token, int offset, int limit, int sort, int type) {


        try {
            //Retrofit
            Log.d("PageOne", "MessageRestClient getMessages Retrofit");


            final String time = System.currentTimeMillis() + "";

            // offset, limit, sort and type are forwarded without checks; any range rules are left
            // to the server.
            Call<GetMessages> mCall = getMessageRestApi().getMessages(userId, token, offset, limit, sort, type, time);

            mCall.enqueue(new Callback<GetMessages>() {

                @Override
                public void onResponse(Call<GetMessages> call, Response<GetMessages> response) {
                    Log.d("PageOne", "OnResponde getMessages Retrofit " + response.raw().message());

                    AdapterHelper.getInstance().processSuccess(RestEventType.GET_MESSAGES, response);
                }

                @Override
                public void onFailure(Call<GetMessages> call, Throwable t) {
                    Log.d("PageOne", "Error getMessages Retrofit");
                    String message = "unknown problem, manuel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                message = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(new P1RestEvent(RestEventType.GET_MESSAGES, null, 501, message));
                }
            });

            Log.d("PageOne", "getMessages action");
        } catch (Exception ex) {
            Log.e("PageOne", "REST Exception", ex);
        }
    }

    /**
     * Get the desired single message from server
     *
     * @param userId    the generated id from login process
     * @param token     the token from login process
     * @param messageId the id of the message, which is wanted to receive
     * @param offset    how many message will be skipped, the value will be used for pagination
     * @param sort      message sort, not sent with the request
     * @param type      message type
     */
    public void getSingleMessages(String userId, String token, String messageId, int offset, int sort, int type) {


        try {
            //Retrofit
            Log.d("PageOne", "MessageRestClient getSingleMessages Retrofit");

            final String time = System.currentTimeMillis() + "";

            // The argument order is userId, messageId, token, unlike the other calls, where token
            // comes second; keep it in step with MessageRestApi.getSingleMessage. sort is not
            // forwarded.
            Call<GetSingleMessage> mCall = getMessageRestApi().getSingleMessage(userId, messageId, token, offset, type, time);

            mCall.enqueue(new Callback<GetSingleMessage>() {

                @Override
                public void onResponse(Call<GetSingleMessage> call, Response<GetSingleMessage> response) {
                    Log.d("PageOne", "OnResponde getSingleMessages Retrofit " + response.raw().message());

                    AdapterHelper.getInstance().processSuccess(RestEventType.GET_SINGLE_MESSAGE, response);
                }

                @Override
                public void onFailure(Call<GetSingleMessage> call, Throwable t) {
                    Log.d("PageOne", "Error getSingleMessages Retrofit");
                    String message = "unknown problem, manuel";
                    if (t != null) {
                        if (t.getCause() != null) {
                            if (t.getCause().getMessage() != null) {
                                message = t.getCause().getMessage();
                            }
                        }
                    }
                    EventBus.getDefault().post(new P1RestEvent(RestEventType.GET_SINGLE_MESSAGE, null, 501, message));
                }
            });

            Log.d("PageOne", "getSingleMessages action");
        } catch (Exception ex) {
            Log.e("PageOne", "REST Exception", ex);
        }
    }
}
