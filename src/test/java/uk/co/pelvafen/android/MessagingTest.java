/*
 * Exercises messaging end to end: alice drives the real app through AppHost, while the helpers at
 * the bottom play bob and read server state by calling the StubServer's REST API over HTTP. The
 * app-side helpers type, tap, pick dialog items, open list rows, push Firebase messages and run
 * the message sync, and each one settles the app afterwards so that later assertions see the
 * result. REST replies arrive on background threads, so checks on server or database state go
 * through await. A fresh server starts for each test, and a test that closes it may start a
 * separate PagingServer process on the same port.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.inputmethod.CompletionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.pelvafen.android.fcm.FCMListenerService;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/** Messaging (J5-J10) as alice in the app; bob is another device talking to the stand-in server over HTTP. */
@RunWith(AppProcessRunner.class)
public class MessagingTest {
    private StubServer server;
    /**
     * The replacement server process is started only by the retry test and stays null otherwise,
     * so stop destroys it only when it is set.
     */
    private Process revived;
    private final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        server = new StubServer();
    }

    @After
    public void stop() {
        server.close();
        if (revived != null) revived.destroy();
    }

    @Test
    public void composeSendsToPickedAndTypedRecipients() throws Exception {
        Activity main = signIn("alice");
        // A phone composes from the FAB; its menu has no compose item (that one fills a tablet's pane).
        Menu options = new RoboMenu(main);
        main.onCreateOptionsMenu(options);
        // A phone layout has no compose item in the options menu.
        assertNull(options.findItem(R.id.compose));
        AutoCompleteTextView field = host.click(R.id.fab).findViewById(R.id.toAddress_autocomplete_textview);
        Activity contacts = host.click(R.id.contactSelectBtn);
        tap(contacts, "carol");
        Menu menu = shadowOf(contacts).getOptionsMenu();
        // The menu item is matched by its title; selecting Done hands the picked contact back to
        // the composer, which settle then brings back to the top.
        for (int i = 0; i < menu.size(); i++) if ("Done".contentEquals(menu.getItem(i).getTitle())) contacts.onOptionsItemSelected(menu.getItem(i));
        Activity compose = host.settle();
        assertTrue(host.visibleTexts().contains("Carol"));
        field.setText("bo");   // typed in lower case: the field's suggestions (its filtered adapter) hold Bob alone
        // Filtering the suggestions runs asynchronously, so the test waits for the adapter to
        // narrow to the single match.
        await(() -> field.getAdapter().getCount() == 1);
        assertTrue(find(field.getAdapter().getView(0, null, null), "Bob") != null);
        field.showDropDown();
        field.onCommitCompletion(new CompletionInfo(0, 0, null));   // Bob picked from the suggestions: his billing reference goes in To
        // The text is compared in upper case, so the check holds whatever case the reference is
        // stored in.
        assertEquals("BOB; ", field.getText().toString().toUpperCase());
        // The phone number is appended after the existing text, giving three recipients: carol
        // from the picker, bob from the suggestions, and the number.
        type(compose, field.getText() + "+44 (0)7700-900 123", "Meeting at 3");
        host.click(R.id.sendMessageBtn);
        // The test waits on the server's boxes, so it is the real sends that are checked.
        await(() -> boxRow("bob", "Meeting at 3", "1") != null && boxRow("carol", "Meeting at 3", "1") != null);
        List<String> to = new ArrayList<>();
        for (HistoryDB row : rows()) to.add(row.getRemote_address().toUpperCase());
        // Local rows keep the recipient order, and the number is stored normalised: "+44
        // (0)7700-900 123" loses its spaces, brackets, dash and the bracketed zero to become
        // "+447700900123".
        assertEquals(List.of("CAROL", "BOB", "+447700900123"), to);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void menuComposeOnATabletOpensAFreshComposerInThePane() throws Exception {
        Activity main = signIn("alice");
        // Half-typed text is left in the pane, so the later empty-field check shows that compose
        // started afresh.
        type(main, "bob", "Half a thought");
        shadowOf(main).clickMenuItem(R.id.compose);
        host.settle();
        assertEquals("", ((TextView) main.findViewById(R.id.sendMessageText)).getText().toString());
        type(main, "bob", "From the pane");
        host.click(R.id.sendMessageBtn);
        await(() -> boxRow("bob", "From the pane", "1") != null);
    }

    @Test
    public void aSendThatFailsIsMarkedAndTappingItRetries() throws Exception {
        signIn("alice");
        // The port is read before closing, so a replacement server can bind the same one later.
        int port = new URL(server.url).getPort();
        server.close();
        // The test waits until connections are refused, so the next send is sure to fail.
        await(() -> !listening(port));
        type(host.click(R.id.fab), "bob", "Are you there?");
        host.click(R.id.sendMessageBtn);
        // rows() is null until a history row exists; status 501 is how a failed send is recorded.
        await(() -> rows() != null && Integer.valueOf(501).equals(rows().get(0).getStatus()));
        assertEquals("FAILED", rows().get(0).getStatusdescription());
        assertTrue(host.visibleTexts().contains("Are you there?\n\nMessage Failed,  click to Resend"));

        // The stubs.dir property, defaulting to "stubs", locates a single-file Java program that
        // is run on the current JVM with the same port; its output is discarded.
        File stubs = new File(System.getProperty("stubs.dir", "stubs"));
        revived = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", new File(stubs, "PagingServer.java").getPath(),
                String.valueOf(port), new File(stubs, "users.json").getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectErrorStream(true).start();
        await(() -> listening(port));
        // Tapping the failed row retries the send against the revived server.
        tap(host.top(), "Are you there?\n\nMessage Failed,  click to Resend");
        await(() -> boxRow("bob", "Are you there?", "1") != null);
        assertEquals(200, (int) rows().get(0).getStatus());
        type(host.top(), "bob", "Still there?");   // the next send reloads the list: the retried row, now sent, drops its retry view
        host.click(R.id.sendMessageBtn);
        assertTrue(host.visibleTexts().contains("Are you there?"));
        assertFalse(host.visibleTexts().contains("Tap to resend"));
    }

    @Test
    public void syncBringsTheReplyIntoOneThreadAndOpeningItSendsTheReadReceipt() throws Exception {
        signIn("alice");
        type(host.click(R.id.fab), "bob", "Lunch?");
        host.click(R.id.sendMessageBtn);
        await(() -> boxRow("bob", "Lunch?", "1") != null);
        // Going back returns to the conversation list before bob's reply is synced.
        back();
        bobSends("Yes, 12:30", "0");
        syncMessages();
        // One row holds the whole exchange with bob: alice's message and his reply.
        assertEquals(1, ((ListView) host.top().findViewById(R.id.memberList)).getCount());
        open(0);
        assertTrue(host.visibleTexts().containsAll(List.of("Lunch?", "Yes, 12:30")));
        // Opening the thread sends a read receipt, so bob's sent copy turns READ and alice's
        // received copy has read set to "1".
        await(() -> "READ".equals(boxRow("bob", "Yes, 12:30", "0").get("status.desc")));
        assertEquals("1", boxRow("alice", "Yes, 12:30", "1").get("read"));
    }

    @Test
    public void openingAThreadNamedAfterTheContactSendsTheReadReceipt() throws Exception {
        Activity main = signIn("alice");
        bobSends("Are you in?", "0");
        String rid = boxRow("alice", "Are you in?", "1").get("rid");
        // The server's copy of the message is pushed as Firebase would deliver it, so the app
        // stores it without a sync.
        push(new JSONObject(call("GET", "alice", "messagebox/" + rid, null)).getJSONObject("MessageDetails").toString());
        // Saving an address-book entry (a group, unchanged) names bob's thread after his contact: "Bob"
        shadowOf(main).clickMenuItem(R.id.addContacts);
        View group = find(host.settle().getWindow().getDecorView(), "Field team");
        while (!(group.getParent() instanceof ListView)) group = (View) group.getParent();
        // A long press on the group's list row opens its editor, and saving it unchanged is
        // enough.
        group.performLongClick();
        host.settle();
        host.click(R.id.saveBtn);
        back();
        assertEquals("Bob", rows().get(0).getDisplay_name());
        open(0);
        await(() -> "READ".equals(boxRow("bob", "Are you in?", "0").get("status.desc")));
        assertEquals("1", boxRow("alice", "Are you in?", "1").get("read"));
    }

    @Test
    public void eachPersonsRowShowsTheirNewestMessageAndTheNewestRowComesFirst() throws Exception {
        signIn("alice");
        // bob sends, then carol, then bob again; bob's later message replaces his first in his
        // row, and his row moves above carol's.
        bobSends("Gate code changed to 4471", "0");
        ServerAs.push(server, "carol", "msg.destination", "alice", "msg.type", "180", "msg.text", "Meeting moved");
        bobSends("Also bring the ladder", "0");
        syncMessages();
        // Both subjects carry "*" because neither thread has been opened.
        assertEquals(List.of("*Also bring the ladder", "*Meeting moved"), listed());
    }

    @Test
    public void perTransactionModeListsEachTransactionReadsTheOpenedOneAndDeletesOne() throws Exception {
        // The preference is committed synchronously before sign-in, so the list is built per
        // transaction from the start.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("conversationModePref", "2").commit();
        signIn("alice");
        // Different msg.tx values (11 and 12) put the two messages in separate rows.
        bobSends("First job", "11");
        bobSends("Second job", "12");
        syncMessages();
        ListView list = host.top().findViewById(R.id.memberList);
        assertEquals(2, list.getCount());
        // The test does not fix the row order, so it locates the row that shows "First job".
        open(find(list.getAdapter().getView(0, null, list), "First job") != null ? 0 : 1);
        assertTrue(host.visibleTexts().contains("First job"));
        assertFalse(host.visibleTexts().contains("Second job"));
        await(() -> "1".equals(boxRow("alice", "First job", "1").get("read")));
        // Only the opened transaction is marked read on the server.
        assertEquals("0", boxRow("alice", "Second job", "1").get("read"));

        back();
        // The long press goes straight to the list's listener with a null view, for row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(host.visibleTexts().contains("Delete this conversation?"));
        confirmDelete();
        assertEquals(1, list.getCount());
        assertEquals(1, rows().size());

        type(host.click(R.id.fab), "bob", "Noted");   // a transaction of alice's own has nothing unread
        host.click(R.id.sendMessageBtn);
        await(() -> boxRow("bob", "Noted", "1") != null);
        back();
        // "Noted" is newest, so it comes first; neither row is bold, since alice's own transaction
        // has nothing unread and "First job" was read.
        assertEquals(List.of("Noted", "First job"), listed());
    }

    @Test
    public void longPressDeletesAMessageThenTheThread() throws Exception {
        signIn("alice");
        bobSends("one", "0");
        bobSends("two", "0");
        syncMessages();
        Activity conversation = open(0);
        ListView bubbles = conversation.findViewById(R.id.myList);
        // Row 0 of the bubbles is "one", the older message.
        bubbles.getOnItemLongClickListener().onItemLongClick(bubbles, null, 0, 0);
        assertTrue(host.visibleTexts().contains("Delete Message?"));
        confirmDelete();
        assertFalse(host.visibleTexts().contains("one"));
        assertTrue(host.visibleTexts().contains("two"));
        assertEquals(1, rows().size());

        back();
        ListView list = host.top().findViewById(R.id.memberList);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirmDelete();
        assertEquals(0, list.getCount());
        // Once the last history row is deleted, rows() returns null rather than an empty list.
        assertNull(rows());
    }

    @Test
    public void fixedReplyOffersTheSyncedTemplates() throws Exception {
        signIn("alice");
        host.click(R.id.fab);
        host.click(R.id.fixedReplyBtn);
        choose("Call me");
        // The template offered as "Call me" fills the message field with its longer text.
        assertEquals("Call me when you can", text(R.id.sendMessageText));
    }

    @Test
    public void fixedReplyFallsBackToTheBuiltInRepliesWithoutTemplates() throws Exception {
        // Signing in as carol brings no templates, so the four built-in replies are offered
        // instead.
        signIn("carol");
        host.click(R.id.fab);
        host.click(R.id.fixedReplyBtn);
        assertTrue(host.visibleTexts().containsAll(List.of("OK", "On my way", "Call me", "Cannot attend")));
        choose("Cannot attend");
        assertEquals("Cannot attend", text(R.id.sendMessageText));
    }

    @Test
    public void replyOptionsOfAReceivedMessageAnswerIt() throws Exception {
        signIn("alice");
        // msg.reply.options holds the answers as a semicolon-separated list, here "Yes" and "No".
        bobSends("Can you cover?", "21", "msg.reply.options", "Yes;No");
        syncMessages();
        Activity conversation = open(0);
        // For a message with reply options, the fixed-reply footer shows in place of the normal
        // one; choosing an answer swaps it back.
        assertTrue(conversation.findViewById(R.id.footerLayoutFixedReply).isShown());
        host.click(R.id.fixedReplySelectBtn);
        choose("No");
        assertTrue(conversation.findViewById(R.id.footerLayout).isShown());
        host.click(R.id.sendMessageBtn);
        await(() -> boxRow("bob", "No", "1") != null);
    }

    @Test
    public void locationIconOfAMessageOpensAGeoIntent() throws Exception {
        signIn("alice");
        bobSends("I'm here", "0", "gps.lat", "51.5", "gps.lng", "-0.12");
        syncMessages();
        open(0).findViewById(R.id.locationIB).performClick();
        Intent map = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI repeats the coordinates as a query and zooms to 16.
        assertEquals("geo:51.5,-0.12?q=51.5,-0.12&z=16", map.getDataString());
    }

    @Test
    public void statusDialogSendsTheChoiceAndKeepsItUnlessTheServerFails() throws Exception {
        signIn("alice");
        host.click(R.id.statusDropDownIB);
        choose("Away");
        // Away is stored as status 2.
        await(() -> PreferenceManager.getDefaultSharedPreferences(host.app).getInt("status", -1) == 2);
        assertTrue(call("GET", "bob", "SmartDevice/alice", null).contains("\"PresenceStatus\":\"Away\""));
        assertEquals("Status: Away", text(R.id.statusDescriptionTV));

        // With the server closed, the next update fails, and both the label and the stored status
        // keep Away.
        server.close();
        host.click(R.id.statusDropDownIB);
        choose("Off duty");
        await(() -> "Remote status update failed at this time".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Status: Away", text(R.id.statusDescriptionTV));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("status", -1));
    }

    @Test
    public void deliveryReceiptAcksMessagesFromSmartDevicesOnly() throws Exception {
        signIn("alice");
        bobSends("Ack me", "0");
        String rid = boxRow("alice", "Ack me", "1").get("rid");
        String single = call("GET", "alice", "messagebox/" + rid, null);
        String payload = new JSONObject(single).getJSONObject("MessageDetails").toString();
        // bob reads alice's device TxID now; if it has not changed after the first push, that push
        // sent no ack.
        String lastTx = new JSONObject(call("GET", "bob", "SmartDevice/alice", null)).getString("TxID");

        // The same message as if relayed from a phone number: a standard message takes no ack.
        push(payload.replace("{\"@id\":\"msg.source\",\"$\":\"bob\"}", "{\"@id\":\"msg.source\",\"$\":\"+447700900123\"}"));
        // There is no condition to wait on for something that must not happen, so the test just
        // settles ten times over about half a second.
        for (int i = 0; i < 10; i++) { Thread.sleep(50); host.settle(); }
        assertEquals(lastTx, new JSONObject(call("GET", "bob", "SmartDevice/alice", null)).getString("TxID"));

        push(payload);
        // The unchanged payload has bob as its source, so it is acked and bob's copy turns
        // DELIVERED.
        await(() -> "DELIVERED".equals(boxRow("bob", "Ack me", "0").get("status.desc")));
    }

    @Test
    public void composeRefusesAnEmptyMessageOrAnEmptyRecipient() throws Exception {
        Activity main = signIn("alice");
        Activity compose = host.click(R.id.fab);
        host.click(R.id.sendMessageBtn);
        // With both fields empty, the first toast asks for both the addressee and the message.
        assertEquals("Introduce addresse and the message.", ShadowToast.getTextOfLatestToast());
        type(compose, "bob", "");
        host.click(R.id.sendMessageBtn);
        assertEquals("Introduce message.", ShadowToast.getTextOfLatestToast());
        // A recipient of only the "; " separator counts as no recipient, so nothing is sent.
        type(compose, "; ", "Hello?");
        host.click(R.id.sendMessageBtn);
        for (int i = 0; i < 10; i++) { Thread.sleep(50); host.settle(); }
        assertNull(rows());
        // The check reads bob's box as well, so the server has nothing either.
        assertEquals(0, new JSONObject(call("GET", "bob", "messagebox", null)).getInt("@totalRecords"));
    }

    @Test
    public void sendWithNoRecipientIsRefusedAndALaterSendWithOneGoesOut() throws Exception {
        signIn("alice");
        Activity compose = host.click(R.id.fab);
        type(compose, "", "Anyone?");
        host.click(R.id.sendMessageBtn);
        // An empty To field gets a different toast, and the composer stays usable for the next
        // send.
        assertEquals("No destination specified, message not sent!", ShadowToast.getTextOfLatestToast());
        type(compose, "bob", "Anyone there?");
        host.click(R.id.sendMessageBtn);
        await(() -> boxRow("bob", "Anyone there?", "1") != null);
    }

    // ---------------------------------------------------------------- the app's side

    private Activity signIn(String user) {
        Journeys.toLoginForm(host, server.url);
        return Journeys.signIn(host, user, user + "-pass");
    }

    /**
     * Both fields are set directly, without settling, so the caller decides when the app reacts.
     */
    private static void type(Activity screen, String to, String message) {
        ((TextView) screen.findViewById(R.id.toAddress_autocomplete_textview)).setText(to);
        ((TextView) screen.findViewById(R.id.sendMessageText)).setText(message);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** Taps the row showing this text (the nearest clickable view around it). */
    private void tap(Activity screen, String shown) {
        // If the text is not shown, find returns null and the climb below fails at once.
        View v = find(screen.getWindow().getDecorView(), shown);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        host.settle();
    }

    private static View find(View v, String shown) {
        // contentEquals matches the exact shown text, whatever CharSequence type the view holds.
        if (v instanceof TextView && shown.contentEquals(((TextView) v).getText())) return v;
        // Depth-first in child order, returning the first match, so an earlier duplicate text
        // wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), shown);
            if (found != null) return found;
        }
        return null;
    }

    /** The subject of each row of the conversation list, "*" in front when it shows as unread (bold). */
    private List<String> listed() {
        ListView list = host.top().findViewById(R.id.memberList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            TextView subject = list.getAdapter().getView(i, null, list).findViewById(R.id.subjectTV);
            // A row counts as unread only if its subject typeface is exactly BOLD; a null typeface
            // counts as plain.
            boolean bold = subject.getTypeface() != null && subject.getTypeface().getStyle() == Typeface.BOLD;
            out.add((bold ? "*" : "") + subject.getText());
        }
        return out;
    }

    private void choose(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Every item equal to the text is clicked; dialog items compare equal only when they are
        // the same String.
        for (int i = 0; i < items.getCount(); i++) if (item.equals(items.getItemAtPosition(i))) shadowOf(dialog).clickOnItem(i);
        host.settle();
    }

    private void back() {
        host.top().onBackPressed();
        host.settle();
    }

    private void confirmDelete() {
        // Delete confirmations share one OK button id, taken from the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.mslpr_ok_button).performClick();
        host.settle();
    }

    private Activity open(int row) {
        ListView list = host.top().findViewById(R.id.memberList);
        // The row view comes from the adapter and the position doubles as the id, as a real tap
        // would report it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return host.settle();
    }

    /** The periodic message sync, as the sync manager runs it. */
    private void syncMessages() {
        // The sync runs on the first account of the app's type against the messaging provider's
        // authority, with empty extras.
        host.runSync(AccountManager.get(host.app).getAccountsByType("uk.co.pelvafen.ACCOUNT")[0],
                "uk.co.pelvafen.p1db2.provider.P1MessagingContentProvider", new Bundle());
        host.settle();
    }

    /** A push from the server, as Firebase hands it to the app's messaging service. */
    private void push(String messageDetail) throws Exception {
        // A new service instance handles each push; the detail JSON goes URL-encoded under the
        // "data" key.
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("server").addData("data", URLEncoder.encode(messageDetail, "UTF-8")).build());
        host.settle();
    }

    private static List<HistoryDB> rows() {
        return DbProviderClientSyn.getInstance().findAllHistories();
    }

    /** Settles the app until the condition holds (REST replies come back on OkHttp's threads). */
    private void await(BooleanSupplier done) throws Exception {
        // The loop polls up to 400 times at 50 ms intervals, settling the app each time; the final
        // assertion fails the test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    // ---------------------------------------------------------------- the server's side

    private static boolean listening(int port) {
        // A successful connection means the port is listening; any failure counts as not
        // listening.
        try (Socket probe = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception refused) {
            return false;
        }
    }

    private String call(String method, String user, String path, String body) {
        try {
            // Every call signs in as the user with the password passed as a query parameter, in
            // the same user-plus-"-pass" form the app uses.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url + "rest/v1/" + user + "/" + path + "?password=" + user + "-pass").openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped, so calls can run inside await's lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Bob's phone sends alice a message (transaction tx, extra field/value pairs). */
    private void bobSends(String text, String tx, String... extra) throws Exception {
        Thread.sleep(5); // each message its own server time stamp, so the app orders them as sent
        JSONArray fields = new JSONArray();
        String[] kv = {"msg.type", "180", "msg.source", "bob", "msg.destination", "alice", "msg.text", text, "msg.tx", tx};
        // The base fields come first, then the extras, each read as field/value pairs; an odd
        // number of extras throws when its last value is read.
        for (String[] pairs : new String[][]{kv, extra})
            for (int i = 0; i < pairs.length; i += 2) fields.put(new JSONObject().put("@id", pairs[i]).put("$", pairs[i + 1]));
        // bob's phone sends by PUT to smartMessage, and the server files the message in both
        // boxes.
        call("PUT", "bob", "smartMessage", new JSONObject().put("field", fields).toString());
    }

    /** The fields of the row of a user's box on the server with this text and direction (1 received, 0 sent), or null. */
    private Map<String, String> boxRow(String user, String text, String dir) {
        try {
            JSONArray rows = new JSONObject(call("GET", user, "messagebox", null)).getJSONArray("MessageDetails");
            for (int r = 0; r < rows.length(); r++) {
                Map<String, String> f = new HashMap<>();
                JSONArray fields = rows.getJSONObject(r).getJSONArray("field");
                // Each row's "@id"/"$" pairs are flattened into a map, and a repeated id keeps its
                // last value.
                for (int i = 0; i < fields.length(); i++) f.put(fields.getJSONObject(i).getString("@id"), fields.getJSONObject(i).getString("$"));
                // The first row matching both text and direction wins.
                if (text.equals(f.get("txt")) && dir.equals(f.get("dir"))) return f;
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
