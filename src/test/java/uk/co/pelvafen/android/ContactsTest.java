/*
 * Drives the app through sign-in, the recipient picker, the contact manager and the contacts sync
 * against a local StubServer. It checks each result three ways: the views on screen, the app's
 * SQLite database read directly by rows(), and the server's own contact list fetched over REST by
 * serverContact(). Each test gets a fresh server from startServer, which stopServer closes, and
 * one AppHost holds the app's activities for the whole test. The helpers row, view and find look
 * up a shown TextView by its exact text and climb to its ListView row, so a lookup fails unless
 * exactly one visible view matches. await polls because REST replies arrive on other threads.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import uk.co.pelvafen.android.activity.ContactActivity;
import uk.co.pelvafen.android.activity.EditContactActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.util.TagLayOut;
import uk.co.pelvafen.entity.BaseContact;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/** J11-J13: contact sync, picking recipients, managing and editing contacts, groups and filters. */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // tall enough for every row of alice's lists
public class ContactsTest {
    /**
     * Made new for every test so no test sees another's server data; its url is what
     * Journeys.toLoginForm stores as the app's server.
     */
    private StubServer server;
    /**
     * Hosts the app under test; click and settle return the activity then on top, which the tests
     * compare with assertEquals.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Checks what the first sync after sign-in stores: two contacts, two groups, one filter and
     * one filter condition row.
     */
    @Test
    public void signingInSyncsContactsGroupsFiltersAndTheirConditions() {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");

        Map<Long, ContactDB> contacts = new HashMap<>();
        // Keyed by id so the assertions can pick contacts 101 and 102 whatever order
        // loadAllContacts returns.
        for (ContactDB c : DbProviderClientSyn.getInstance().loadAllContacts()) contacts.put(c.getId(), c);
        assertEquals(2, contacts.size());
        ContactDB bob = contacts.get(101L);
        // Six fields joined with spaces so one assertion checks them all, and a mismatch shows the
        // whole string.
        assertEquals("Bob Baker 1 07700900001 bob alice", bob.getFirst_name() + " " + bob.getLast_name() + " "
                + bob.getGroup_id() + " " + bob.getPhone1() + " " + bob.getSmart() + " " + bob.getUname());
        // The primary selection is stored as the SMART enum's int value, so the stored value is
        // unboxed to int for the comparison.
        assertEquals(BaseContact.SelectionType.SMART.getValue(), (int) bob.getPrimary_selection());
        assertEquals("carol@acme.example", contacts.get(102L).getEmail());

        List<String> groups = new ArrayList<>();
        for (GroupDB g : DbProviderClientSyn.getInstance().loadAllGroups()) groups.add(g.getAddress() + "/" + g.getDescripcion() + "/" + g.getDbgroup());
        // Sorted so the assertion does not depend on load order; each entry is
        // address/description/dbgroup.
        Collections.sort(groups);
        assertEquals(List.of("OFFICE/Office staff/0", "TEAM/Field team/1"), groups);

        List<FilterDB> filters = DbProviderClientSyn.getInstance().loadAllFilters();
        assertEquals(1, filters.size());
        assertEquals("11 AVAILABLE TEAM 1 1", filters.get(0).getId() + " " + filters.get(0).getAlias() + " "
                + filters.get(0).getAddress_book_id() + " " + filters.get(0).getSmart());
        // Read straight from FILTER_CONDITION_DB; ORDER is quoted because it is an SQL keyword.
        assertEquals(List.of("111 11 Status equals AVAILABLE 1"),
                rows("SELECT _id, FILTER_ID, FIELD, CONDITION, VALUE, \"ORDER\" FROM FILTER_CONDITION_DB"));
    }

    @Test
    public void pickedRecipientsShowAsTagsOnTheComposeScreenAndCancelKeepsNone() {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        Activity compose = host.click(R.id.fab);

        Activity picker = host.click(R.id.contactSelectBtn);
        // ly_row2 is Bob's second channel; choosing it and then pressing back must leave the
        // compose screen with no tags, so back discards the choice.
        row(picker, "Bob Baker").findViewById(R.id.ly_row2).performClick();
        picker.onBackPressed();
        assertEquals(compose, host.settle());
        assertEquals(List.of(), tags(compose));

        // Opened again after the cancelled visit; section headers come from contacts' first names
        // and groups' descriptions.
        picker = host.click(R.id.contactSelectBtn);
        List<String> texts = host.visibleTexts();
        // section headers: contacts by first name, groups by description
        for (String header : new String[]{"B", "C", "F", "O"}) assertTrue(header, texts.contains(header));
        row(picker, "Bob Baker").findViewById(R.id.ly_row2).performClick();   // Bob's second channel: smart "bob"
        // A group row is chosen by clicking the whole row rather than a channel inside it.
        row(picker, "Field team").performClick();
        ViewPager pager = picker.findViewById(R.id.pager);
        // Page 2 of the pager lists filters; the 100 ms wait lets it lay out before its header "A"
        // is looked for.
        pager.setCurrentItem(2);
        host.waitFor(100);
        assertTrue(host.visibleTexts().contains("A"));
        row(picker, "AVAILABLE TEAM").performClick();
        pager.setCurrentItem(0);   // the contacts page is built again
        host.waitFor(100);
        // im_cb_row2 visible on the rebuilt page shows that the second-channel choice survived the
        // rebuild.
        assertEquals(View.VISIBLE, row(picker, "Bob Baker").findViewById(R.id.im_cb_row2).getVisibility());

        shadowOf(picker).clickMenuItem(1);   // Done
        assertEquals(compose, host.settle());
        // Compared as a whole list, so the grid must show exactly these three tags in this order,
        // with the group and filter names shortened.
        assertEquals(List.of("Bob", "Fiel...", "FILT..."), tags(compose));
        ContactDB bob = null;
        // The picker's selection is read back from the shared ServiceUtil instance; contact 101
        // must have only the SMART channel selected.
        for (ContactDB c : ServiceUtil.getExistingInstance().getContacts()) if (c.getId() == 101L) bob = c;
        assertEquals(List.of(BaseContact.SelectionType.SMART), bob.getListItemSelected());
    }

    @Test
    public void managingContactsCreatesOneWithTheServersIdAndUpdatesIt() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Activity main = Journeys.signIn(host, "alice", "alice-pass");
        shadowOf(main).clickMenuItem(R.id.addContacts);
        Activity list = host.settle();
        assertEquals(ContactActivity.class, list.getClass());
        // The letters B and C are section headers above each contact's row.
        assertTrue(host.visibleTexts().containsAll(List.of("B", "Bob Baker", "C", "Carol Cole")));
        assertTrue(list.findViewById(R.id.fab).isShown());

        Activity edit = host.click(R.id.fab);
        assertEquals(EditContactActivity.class, edit.getClass());
        host.click(R.id.saveBtn);
        // Saving with empty fields only shows a toast.
        assertEquals("Please enter a name and address before saving.", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.firstNameet, "Dan");
        type(edit, R.id.lastNameet, "Dunn");
        // An invalid phone and an invalid email go in together so the toast must name both; the
        // edit screen stays on top.
        type(edit, R.id.phone1et, "0770 abc");
        type(edit, R.id.emailet, "dan@");
        host.click(R.id.saveBtn);
        assertEquals("the phone number 1 and  email are invalid.", ShadowToast.getTextOfLatestToast());
        assertEquals(edit, host.top());
        // Entered with spaces, brackets and a dash; the server must hold it as +447700900123, as
        // checked below.
        type(edit, R.id.phone1et, "+44 (0)7700-900 123");
        type(edit, R.id.emailet, "dan@acme.example");
        // A valid save closes the edit screen and returns to the contact list.
        assertEquals(list, host.click(R.id.saveBtn));

        // SAVE_CONTACT hands the server's row id back to the local contact
        await(() -> serverContact("Dan") != null && rows("SELECT _id FROM CONTACT_DB WHERE FIRST_NAME = 'Dan'")
                .contains(serverContact("Dan").optString("@rowID")));
        // The server's @rowID, which the local CONTACT_DB row must use as its own _id.
        String id = serverContact("Dan").getString("@rowID");
        assertEquals("Dunn +447700900123 dan@acme.example", serverField("Dan", "SurName") + " "
                + serverField("Dan", "BusinessMobilePhone") + " " + serverField("Dan", "BusinessEmailAddress"));
        List<String> local = rows("SELECT _id FROM CONTACT_DB WHERE FIRST_NAME = 'Dan'");
        assertEquals(List.of(id), local);
        // Lets the list refresh; exactly one "Dan Dunn" row must show after the local id changes.
        host.waitFor(100);
        assertEquals(1, Collections.frequency(host.visibleTexts(), "Dan Dunn"));

        // A long click on ly_row1 opens the contact in EditContactActivity, prefilled.
        row(list, "Dan Dunn").findViewById(R.id.ly_row1).performLongClick();
        edit = host.settle();
        assertEquals("Dan", ((TextView) edit.findViewById(R.id.firstNameet)).getText().toString());
        type(edit, R.id.phone2et, "07700900999");
        host.click(R.id.saveBtn);
        // Polls the server until BusinessPhone holds the new number.
        await(() -> "07700900999".equals(serverField("Dan", "BusinessPhone")));
        // The same row id means the edit updated the server record instead of creating a second
        // one.
        assertEquals(id, serverContact("Dan").getString("@rowID"));
    }

    @Test
    public void groupsAndFiltersAreEditedLocallyAndADeletedGroupComesBackWithUndo() {
        Journeys.toLoginForm(host, server.url);
        Activity main = Journeys.signIn(host, "alice", "alice-pass");
        shadowOf(main).clickMenuItem(R.id.addContacts);
        Activity list = host.settle();

        // A long click on a group row opens the same edit screen, prefilled with the group's
        // address TEAM.
        row(list, "Field team").performLongClick();
        Activity edit = host.settle();
        assertEquals("TEAM", ((TextView) edit.findViewById(R.id.addresset)).getText().toString());
        type(edit, R.id.descripcionet, "Field crew");
        assertEquals(list, host.click(R.id.saveBtn));
        assertTrue(host.visibleTexts().contains("Field crew"));
        assertFalse(host.visibleTexts().contains("Field team"));
        // The new description is saved in GROUP_DB on the row with address TEAM.
        assertEquals(List.of("Field crew"), rows("SELECT DESCRIPCION FROM GROUP_DB WHERE ADDRESS = 'TEAM'"));

        row(list, "Field crew").performLongClick();
        shadowOf(host.settle()).clickMenuItem(1);   // Delete
        assertEquals(list, host.settle());
        assertTrue(host.visibleTexts().containsAll(List.of("Group: Field crew Deleted!", "UNDO")));
        // The row is gone from the database while the UNDO snackbar is still showing.
        assertEquals(List.of(), rows("SELECT _id FROM GROUP_DB WHERE ADDRESS = 'TEAM'"));
        // UNDO brings the group back with its edited description.
        view(list, "UNDO").performClick();
        host.settle();
        assertTrue(host.visibleTexts().containsAll(List.of("Group Recovered!", "Field crew")));
        assertEquals(List.of("Field crew"), rows("SELECT DESCRIPCION FROM GROUP_DB WHERE ADDRESS = 'TEAM'"));

        // a cleared description is stored empty; the group still lists and opens for editing again
        row(list, "Field crew").performLongClick();
        edit = host.settle();
        // An empty description is saved as an empty string, and the list then shows the group by
        // its address.
        type(edit, R.id.descripcionet, "");
        assertEquals(list, host.click(R.id.saveBtn));
        assertFalse("groups listed again", host.visibleTexts().contains("Field crew"));
        assertTrue(host.visibleTexts().containsAll(List.of("TEAM", "Office staff")));
        // With no description the row is found by its address text TEAM.
        row(list, "TEAM").performLongClick();
        edit = host.settle();
        assertEquals(EditContactActivity.class, edit.getClass());
        assertEquals("TEAM", ((TextView) edit.findViewById(R.id.addresset)).getText().toString());
        assertEquals("", ((TextView) edit.findViewById(R.id.descripcionet)).getText().toString());
        type(edit, R.id.descripcionet, "Field crew");
        assertEquals(list, host.click(R.id.saveBtn));
        assertEquals(List.of("Field crew"), rows("SELECT DESCRIPCION FROM GROUP_DB WHERE ADDRESS = 'TEAM'"));

        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(2);
        host.waitFor(100);
        // Page 2 shows the filter by its alias; a long click opens it for editing.
        row(list, "AVAILABLE TEAM").performLongClick();
        edit = host.settle();
        type(edit, R.id.aliaset, "ON CALL");
        host.click(R.id.saveBtn);
        assertTrue(host.visibleTexts().contains("ON CALL"));
        // The new alias is written to FILTER_DB on filter 11.
        assertEquals(List.of("ON CALL"), rows("SELECT ALIAS FROM FILTER_DB WHERE _id = 11"));
    }

    @Test
    public void deletingAContactFromThePickerDeletesItOnTheServerAndUndoRestoresItLocally() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Journeys.signIn(host, "alice", "alice-pass");
        host.click(R.id.fab);
        Activity picker = host.click(R.id.contactSelectBtn);

        // In the picker a contact row's clickable part is ly_contact_list_item; its long click
        // opens the edit screen.
        row(picker, "Carol Cole").findViewById(R.id.ly_contact_list_item).performLongClick();
        Activity edit = host.settle();
        assertEquals("carol@acme.example", ((TextView) edit.findViewById(R.id.emailet)).getText().toString());
        shadowOf(edit).clickMenuItem(1);   // Delete
        assertEquals(picker, host.settle());
        assertTrue(host.visibleTexts().containsAll(List.of("Contact: Carol Deleted!", "UNDO")));
        assertFalse(host.visibleTexts().contains("Carol Cole"));
        // The local row is deleted at once, before UNDO times out.
        assertEquals(List.of(), rows("SELECT _id FROM CONTACT_DB WHERE _id = 102"));
        host.until(() -> serverContact("Carol") == null);   // in real time only, so the snackbar stays up for UNDO
        assertTrue(serverContact("Carol") == null);

        view(picker, "UNDO").performClick();
        host.settle();
        assertTrue(host.visibleTexts().containsAll(List.of("Contact Recovered!", "Carol Cole")));
        // UNDO restores the local row under its original id 102.
        assertEquals(List.of("102"), rows("SELECT _id FROM CONTACT_DB WHERE _id = 102"));
    }

    @Test
    public void deletingAContactWhileManagingDeletesItOnTheServerSoTheNextSyncKeepsItGone() throws Exception {
        Journeys.toLoginForm(host, server.url);
        Activity main = Journeys.signIn(host, "alice", "alice-pass");
        shadowOf(main).clickMenuItem(R.id.addContacts);
        Activity list = host.settle();
        row(list, "Carol Cole").findViewById(R.id.ly_row1).performLongClick();
        shadowOf(host.settle()).clickMenuItem(1);   // Delete
        assertEquals(list, host.settle());
        assertTrue(host.visibleTexts().containsAll(List.of("Contact: Carol Deleted!", "UNDO")));
        // Polls until the delete request has reached the server.
        await(() -> serverContact("Carol") == null);

        host.waitFor(3000);   // the snackbar goes, not undone
        // Runs the contacts sync for the app's one account; the contact must not come back from
        // the server.
        host.runSync(AccountManager.get(host.app).getAccountsByType("uk.co.pelvafen.ACCOUNT")[0], "com.android.contacts", new Bundle());
        assertEquals(List.of(), rows("SELECT _id FROM CONTACT_DB WHERE FIRST_NAME = 'Carol'"));
        assertTrue(serverContact("Carol") == null);
    }

    @Test
    public void bothContactScreensKeepEachListsKindWhenBuiltAgain() {
        Journeys.toLoginForm(host, server.url);
        Activity main = Journeys.signIn(host, "alice", "alice-pass");
        shadowOf(main).clickMenuItem(R.id.addContacts);
        host.settle();
        // recreate builds the activity again; page 1 must still list groups, and row() failing to
        // find "Field team" would fail the test.
        Activity list = host.recreate();
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        host.waitFor(100);
        row(list, "Field team");

        // Back on the compose screen, the same check is repeated on a recreated picker.
        list.onBackPressed();
        host.settle();
        host.click(R.id.fab);
        host.click(R.id.contactSelectBtn);
        Activity picker = host.recreate();
        ((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(1);
        host.waitFor(100);
        row(picker, "Field team");
    }

    // ---------------------------------------------------------------- helpers

    /** The list row (a direct child of a ListView) that shows the given text. */
    private static View row(Activity a, String text) {
        // The text must sit inside a ListView; the loop stops at the child whose parent is the
        // ListView itself.
        View v = view(a, text);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Fails the test unless exactly one shown TextView has exactly this text, so hidden copies do
     * not count but two visible ones do.
     */
    private static View view(Activity a, String text) {
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), text, found);
        assertEquals("views showing " + text, 1, found.size());
        return found.get(0);
    }

    /**
     * Depth-first walk of the whole view tree from the decor view; isShown leaves out views that
     * are not on screen.
     */
    private static void find(View v, String text, List<View> found) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    /**
     * Sets the text directly, as if typed, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Names of the shown TagLayOut children of the gridlayout; when the bar itself is hidden the
     * list is empty.
     */
    private static List<String> tags(Activity compose) {
        List<String> names = new ArrayList<>();
        ViewGroup bar = compose.findViewById(R.id.gridlayout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.isShown() && bar.getChildAt(i).isShown()) names.add(((TagLayOut) bar.getChildAt(i)).getName());
        }
        return names;
    }

    /** Lets the app's main thread run until the condition holds (REST replies arrive on other threads). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 ms host time plus 30 ms real sleep, about 6 seconds of real time,
        // checking the condition before each round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.waitFor(20);
            Thread.sleep(30);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The rows of a query on the app's database, each row's columns joined by spaces. */
    private List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        // Opens the app's database file read-only in its own connection; try-with-resources closes
        // both cursor and database.
        String path = host.app.getDatabasePath("responder-database").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Columns are read as strings and joined with single spaces, so a NULL column
                // appears as "null", e.g. "111 11 Status equals AVAILABLE 1".
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? " " : "").append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    /** alice's contact with this FirstName as the stand-in server holds it, or null. */
    private JSONObject serverContact(String firstName) {
        try {
            // Fetches the whole contact folder for the user, with the password in the query
            // string.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url + "rest/v1/alice/contact/folder?password=alice-pass").openConnection();
            try (InputStream in = c.getInputStream()) {
                JSONArray details = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("ContactDetails");
                for (int i = 0; i < details.length(); i++) {
                    // Returns the first contact whose FirstName field matches, or null when none
                    // does.
                    if (firstName.equals(field(details.getJSONObject(i), "FirstName"))) return details.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            // Wrapped unchecked so the call can be used inside BooleanSupplier lambdas.
            throw new IllegalStateException(e);
        }
    }

    private String serverField(String firstName, String name) {
        JSONObject contact = serverContact(firstName);
        // Null when the contact itself is missing, so callers can compare with equals on a
        // constant.
        return contact == null ? null : field(contact, name);
    }

    private static String field(JSONObject contact, String name) {
        JSONArray fields = contact.optJSONArray("Field");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            if (name.equals(fields.optJSONObject(i).optString("@name"))) return fields.optJSONObject(i).optString("$");
        }
        return null;
    }
}
