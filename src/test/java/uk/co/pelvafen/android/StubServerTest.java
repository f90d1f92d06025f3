package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.message.GetMessageRequest;
import uk.co.pelvafen.entity.message.PushMessage;
import uk.co.pelvafen.gson.SimpleField;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.MessageDetail;
import uk.co.pelvafen.rest.client.MessageRestClient;
import uk.co.pelvafen.rest.service.RestSynProviderClient;
import uk.co.pelvafen.rest.util.AdapterHelper;

/** The app's own REST clients against the running stand-in server (issue #3's done-check). */
@RunWith(AppProcessRunner.class)
public class StubServerTest {

    @Test
    public void restClientsLogInAndAMessagePushedByAliceIsInBobsBox() throws Exception {
        try (StubServer server = new StubServer()) {
            AdapterHelper.setURL(server.url);
            RestSynProviderClient rest = RestSynProviderClient.getInstance();
            assertEquals("alice", rest.login(new AccountRequest("alice", "alice-pass")).getUsername());
            assertNull(rest.login(new AccountRequest("alice", "wrong-pass")));

            PushMessage message = new PushMessage();
            message.set("msg.type", "180");
            message.set("msg.source", "alice");
            message.set("msg.destination", "bob");
            message.set("msg.text", "Stand-in check");
            new MessageRestClient().doPushMessage("alice", "alice-pass", message);

            GetMessageRequest bobsBox = new GetMessageRequest(0, 1, 0, 100, new AccountRequest("bob", "bob-pass"));
            String text = null, from = null;
            for (int i = 0; i < 100 && text == null; i++) {
                Thread.sleep(50);
                GetMessages box = rest.getMessages(bobsBox);
                for (MessageDetail row : box.getMessageDetails()) {
                    for (SimpleField field : row.getField()) {
                        if (field.getId().equals("txt")) text = field.get$();
                        if (field.getId().equals("addr.remote")) from = field.get$();
                    }
                }
            }
            assertEquals("Stand-in check", text);
            assertEquals("alice", from);
        }
    }
}
