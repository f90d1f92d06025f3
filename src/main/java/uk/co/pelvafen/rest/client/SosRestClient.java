package uk.co.pelvafen.rest.client;

import uk.co.pelvafen.entity.message.PushMessage;
import uk.co.pelvafen.rest.event.RestEventType;

/**
 * It is the basic client to send and request SOS message
 * It does not have Retrofit
 * The client uses the component message client.
 *
 * By using the EventBus, for each request the client implements,
 * the response data will come back to the controller.
 *
 */
public class SosRestClient {

    /**
     * Must be set through setMessageRestClient before startSOS; otherwise getMessageRestClient
     * returns null and startSOS throws NullPointerException.
     */
    private MessageRestClient messageRestClient;

    public void setMessageRestClient(MessageRestClient messageRestClient) {
        this.messageRestClient = messageRestClient;
    }

    public MessageRestClient getMessageRestClient() {
        return messageRestClient;
    }

    /**
     * Starts SOS call to the given SOS object, with the settled restEventType
     *
     * @param userId the generated id from login process
     * @param token  the token from login process
     * @param sos    pushed sos message wich will be sent to server
     */
    public void startSOS(String userId, String token, PushMessage sos) {

        // The START_SOS tag keeps SOS replies and failures apart from ordinary DO_PUSH_MESSAGE
        // events on the EventBus.
        getMessageRestClient().doPushMessage(userId, token, sos, RestEventType.START_SOS);
    }
}
