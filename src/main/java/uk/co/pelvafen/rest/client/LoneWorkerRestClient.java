/*
 * Routes lone-worker actions through MessageRestClient.doPushMessage. Each action tags the push
 * with its own RestEventType, so listeners can tell the replies apart. setMessageRestClient must
 * be called before any action method; until then the field is null and the call throws
 * NullPointerException.
 */
package uk.co.pelvafen.rest.client;

import uk.co.pelvafen.entity.message.PushMessage;
import uk.co.pelvafen.rest.event.RestEventType;

public class LoneWorkerRestClient {

    private MessageRestClient messageRestClient;

    public MessageRestClient getMessageRestClient() {
        return messageRestClient;
    }

    public void setMessageRestClient(MessageRestClient messageRestClient) {
        this.messageRestClient = messageRestClient;
    }

    /**
     * The four action methods differ only in the event type they pass. The message content comes
     * entirely from pushMessage.
     */
    public void doLoneWorkerStart(String user, String password, PushMessage pushMessage) {
        messageRestClient.doPushMessage(user, password, pushMessage, RestEventType.LW_START);
    }

    public void doLoneWorkerStop(String user, String password, PushMessage pushMessage) {
        messageRestClient.doPushMessage(user, password, pushMessage, RestEventType.LW_STOP);
    }

    public void doLoneWorkerUpdate(String user, String password, PushMessage pushMessage) {
        messageRestClient.doPushMessage(user, password, pushMessage, RestEventType.LW_UPDATE);
    }

    public void doLoneWorkerLocationUpdate(String user, String password, PushMessage pushMessage) {
        messageRestClient.doPushMessage(user, password, pushMessage, RestEventType.LW_LOCATION_UPDATE);
    }

}
