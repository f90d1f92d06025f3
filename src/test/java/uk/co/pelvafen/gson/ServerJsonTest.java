package uk.co.pelvafen.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

import uk.co.pelvafen.android.AppProcessRunner;
import uk.co.pelvafen.android.StubServer;
import uk.co.pelvafen.entity.account.Account;
import uk.co.pelvafen.entity.message.MessageStatus;
import uk.co.pelvafen.entity.smartdevice.SmartDeviceInfoList;
import uk.co.pelvafen.gson.contactlist.ContactList;
import uk.co.pelvafen.gson.filters.Filters;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.groups.Response;
import uk.co.pelvafen.gson.smartdeviceconfiguration.SmartDeviceConfigDetails;
import uk.co.pelvafen.rest.util.AdapterHelper;

/** Server JSON of each kind, parsed by AdapterHelper's Gson into the app's own types. */
@RunWith(AppProcessRunner.class)
public class ServerJsonTest {

    @Test
    public void parsesEachKindOfServerReply() throws Exception {
        Gson gson = AdapterHelper.getInstance().getGsonAdapter();
        try (StubServer server = new StubServer()) {
            String alice = server.url + "rest/v1/alice";
            assertEquals("alice", gson.fromJson(call("GET", alice + "?password=alice-pass", null), Account.class).getUsername());
            String push = "{\"field\":[{\"@id\":\"msg.type\",\"$\":\"180\"},{\"@id\":\"msg.destination\",\"$\":\"bob\"},"
                    + "{\"@id\":\"msg.text\",\"$\":\"hello bob\"}]}";
            gson.fromJson(call("PUT", alice + "/smartMessage?password=alice-pass", push), MessageStatus.class);

            GetMessages box = gson.fromJson(call("GET", server.url + "rest/v1/bob/messagebox?password=bob-pass&startRowID=0&batchSize=100", null), GetMessages.class);
            assertEquals(1, box.getTotalRecords());
            assertFalse(box.getMessageDetails().get(0).getField().isEmpty());
            assertFalse(gson.fromJson(call("GET", alice + "/contact/-1?password=alice-pass", null), ContactList.class).getContactDetails().isEmpty());
            assertFalse(gson.fromJson(call("GET", alice + "/groups?password=alice-pass", null), Response.class).getResponse().getGroup().isEmpty());
            assertFalse(gson.fromJson(call("GET", alice + "/templates?password=alice-pass", null), Templates.class).getTemplate().isEmpty());
            assertFalse(gson.fromJson(call("GET", alice + "/contact/filter?password=alice-pass", null), Filters.class).getFilter().isEmpty());
            assertFalse(gson.fromJson(call("GET", alice + "/SmartDevice?password=alice-pass", null), SmartDeviceInfoList.class).getSmartDeviceInfo().isEmpty());
            assertFalse(gson.fromJson(call("GET", alice + "/smartdevice/configuration?password=alice-pass", null), SmartDeviceConfigDetails.class)
                    .getFieldDetails().getField().isEmpty());
        }
    }

    private static String call(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
