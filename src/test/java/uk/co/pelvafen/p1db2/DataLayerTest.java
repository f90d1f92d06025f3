package uk.co.pelvafen.p1db2;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import uk.co.pelvafen.android.AppHost;
import uk.co.pelvafen.android.AppProcessRunner;
import uk.co.pelvafen.entity.history.HistorySummaryBean;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.dao.TemplateDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/** The greenDAO schema and DAOs, used through DbProviderClientSyn as the app uses them. */
@RunWith(AppProcessRunner.class)
public class DataLayerTest {

    @Test
    public void storesReadsBackAndDeletesAsTheAppDoes() {
        new AppHost();
        DbProviderClientSyn db = DbProviderClientSyn.getInstance();

        AccountDB account = new AccountDB();
        account.setUname("alice");
        account.setPwd("alice-pass");
        account.setService("P1Messaging");
        db.createAccount(account);
        assertEquals("alice-pass", db.findAccountByService("P1Messaging").getPwd());

        db.createHistory(message("bob", 1, 1000L));
        db.createHistory(message("bob", 0, 2000L));
        db.createHistory(message("carol", 1, 3000L));
        List<HistorySummaryBean> conversations = db.findHistorySummary();
        assertEquals(2, conversations.size());
        assertEquals("carol", conversations.get(0).getDisplayName());
        assertEquals(2, conversations.get(1).getTotal());

        ContactDB contact = new ContactDB();
        contact.setFirst_name("Bob");
        contact.setSmart("bob");
        contact.setUname("alice");
        db.createContact(contact);
        GroupDB group = new GroupDB();
        group.setDescripcion("Team");
        group.setAddress("TEAM");
        group.setUname("alice");
        db.createGroup(group);
        TemplateDB template = new TemplateDB();
        template.setDescription("OK");
        template.setMessage("On my way");
        template.setUname("alice");
        db.createTemplate(template);
        SmartDeviceDB device = new SmartDeviceDB();
        device.setDevice("bob");
        device.setPresence_status("Busy");
        device.setUname("alice");
        db.createSmartDevice(device);
        assertEquals("bob", db.loadAllContacts().get(0).getSmart());
        assertEquals("TEAM", db.loadAllGroups().get(0).getAddress());
        assertEquals("On my way", db.findAllTemplates().get(0).getMessage());
        assertEquals("Busy", db.findMembersByStatus("Busy").get(0).getPresence_status());

        db.deleteHistoryRowsByDisplayname("carol");
        assertEquals(1, db.findHistorySummary().size());
    }

    private static HistoryDB message(String from, int direction, long at) {
        HistoryDB row = new HistoryDB();
        row.setDisplay_name(from);
        row.setRemote_address(from);
        row.setDirection(direction);
        row.setMessagetext("hello " + at);
        row.setDate_time_milli(at);
        row.setRead(0);
        row.setUname("alice");
        return row;
    }
}
