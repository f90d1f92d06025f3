package uk.co.pelvafen.android;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test helper: what other users of the stand-in server do, over HTTP as their own devices would. */
public class ServerAs {

    /** One call as user/user-pass; returns the status code and body. */
    public static String call(StubServer server, String user, String method, String path, String json) throws Exception {
        String sep = path.contains("?") ? "&" : "?";
        URL url = new URL(server.url + "rest/v1/" + user + (path.isEmpty() ? "" : "/" + path) + sep + "password=" + user + "-pass");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        byte[] body = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        return code + " " + new String(body, StandardCharsets.UTF_8);
    }

    /** A push (PUT smartMessage) from user's device: field ids and values in pairs. */
    public static String push(StubServer server, String user, String... idsAndValues) throws Exception {
        StringBuilder json = new StringBuilder("{\"field\":[");
        for (int i = 0; i < idsAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"@id\":\"").append(idsAndValues[i])
                    .append("\",\"$\":\"").append(idsAndValues[i + 1]).append("\"}");
        }
        return call(server, user, "PUT", "smartMessage", json.append("]}").toString());
    }

    /** A message to alice sent from user's device at the given position. */
    public static void messageFrom(StubServer server, String user, String text, String lat, String lng) throws Exception {
        push(server, user, "msg.destination", "alice", "msg.type", "180", "msg.text", text,
                "gps.lat", lat, "gps.lng", lng, "gps.accuracy", "5");
    }
}
