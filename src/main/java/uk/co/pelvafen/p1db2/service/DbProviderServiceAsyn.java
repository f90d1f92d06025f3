/*
 * Runs database operations on a background worker thread for callers that send it an Intent. Each
 * Intent carries a "Command" extra holding the string value of an ActionDB constant and an
 * optional "Request" Serializable payload. onHandleIntent matches the command and casts the
 * payload to the type that operation needs. It then forwards the call to the business object that
 * the DatabaseBO singleton supplies for accounts, contacts, templates, locations, history, smart
 * devices, filters or groups. As an IntentService it takes queued intents one at a time, so
 * operations run in the order they were sent.
 */
package uk.co.pelvafen.p1db2.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.Serializable;

import uk.co.pelvafen.entity.history.HistoryDbRequest;
import uk.co.pelvafen.p1db2.bo.DatabaseBO;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.dao.TemplateDB;
import uk.co.pelvafen.p1db2.util.MessageResult;
import uk.co.pelvafen.util.GenericConstants.ActionDB;

public class DbProviderServiceAsyn extends IntentService {

	/**
	 * Passed to the IntentService constructor, which uses it to name the worker thread.
	 */
	private final static String SERVICE_TAG = DbProviderServiceAsyn.class
			.getName();
	private static final String TAG = "PageOne";

	/**
	 * The system creates the service through this no-argument constructor.
	 */
	public DbProviderServiceAsyn() {
		super(SERVICE_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The command extra must be present, because every branch calls equals on it; if the extra
		// is missing, command is null and the first comparison throws a NullPointerException.
		String command = (String) intent.getSerializableExtra("Command");
		// The payload stays null for commands that need none, such as the delete-all commands,
		// HAS_UNREAD and CHECK_DISPLAYNAMES; those branches never read it.
		Serializable request = intent.getSerializableExtra("Request");

		// ACCOUNT
		if (command.equals(ActionDB.DELETE_ACCOUNTS.getValue())) {

			DatabaseBO.getInstance().getAccountBO().deleteAccounts();

		} else if (command.equals(ActionDB.CREATE_ACCOUNT.getValue())) {

			// The payload must be an AccountDB; a payload of any other type makes this cast throw
			// a ClassCastException before the business object is called.
			AccountDB accountDB = (AccountDB) request;
			DatabaseBO.getInstance().getAccountBO().createAccount(accountDB);

		} else if (command.equals(ActionDB.SAVE_ACCOUNT.getValue())) {

			AccountDB accountDB = (AccountDB) request;
			DatabaseBO.getInstance().getAccountBO().save(accountDB);

		} else if (command.equals(ActionDB.FIND_ACCOUNT_BY_USERNAME.getValue())) {

			// This lookup takes a bare String username as its payload rather than an entity.
			String username = (String) request;
			DatabaseBO.getInstance().getAccountBO()
					.findAccountByUsername(username);

		} else if (command.equals(ActionDB.DELETE_ACCOUNT.getValue())) {

			AccountDB accountDB = (AccountDB) request;
			DatabaseBO.getInstance().getAccountBO().deleteAccount(accountDB);

		} // END ACCOUNT

		// CONTACT
		else if (command.equals(ActionDB.CREATE_CONTACT.getValue())) {

			// Contact, template, location, history and smart-device commands follow the same
			// pattern: cast to that entity type, then create, save or delete it.
			ContactDB contactDB = (ContactDB) request;
			DatabaseBO.getInstance().getContactBO().createContact(contactDB);

		} else if (command.equals(ActionDB.SAVE_CONTACT.getValue())) {

			ContactDB contactDB = (ContactDB) request;
			DatabaseBO.getInstance().getContactBO().save(contactDB);

		} else if (command.equals(ActionDB.DELETE_CONTACT.getValue())) {

			ContactDB contactDB = (ContactDB) request;
			DatabaseBO.getInstance().getContactBO().deleteContact(contactDB);

		} else if (command.equals(ActionDB.DELETE_CONTACTS.getValue())) {

			DatabaseBO.getInstance().getContactBO().deleteContacts();

		} // END CONTACT

		// TEMPLATE
		else if (command.equals(ActionDB.CREATE_TEMPLATE.getValue())) {

			TemplateDB templateDB = (TemplateDB) request;
			DatabaseBO.getInstance().getTemplatoBO().createTemplate(templateDB);

		} else if (command.equals(ActionDB.SAVE_TEMPLATE.getValue())) {

			TemplateDB templateDB = (TemplateDB) request;
			DatabaseBO.getInstance().getTemplatoBO().save(templateDB);

		} else if (command.equals(ActionDB.DELETE_TEMPLATE.getValue())) {

			TemplateDB templateDB = (TemplateDB) request;
			DatabaseBO.getInstance().getTemplatoBO().deleteTemplate(templateDB);

		} else if (command.equals(ActionDB.DELETE_TEMPLATES.getValue())) {

			DatabaseBO.getInstance().getTemplatoBO().deleteTemplates();

		} // END TEMPLATE

		// LOCATION
		else if (command.equals(ActionDB.CREATE_LOCATION.getValue())) {

			LocationDB locationDB = (LocationDB) request;
			DatabaseBO.getInstance().getLocationBO()
					.createLocation(locationDB);

		} else if (command.equals(ActionDB.SAVE_LOCATION.getValue())) {

			LocationDB locationDB = (LocationDB) request;
			DatabaseBO.getInstance().getLocationBO().save(locationDB);

		} else if (command.equals(ActionDB.DELETE_LOCATION.getValue())) {

			LocationDB locationDB = (LocationDB) request;
			DatabaseBO.getInstance().getLocationBO()
					.deleteLocation(locationDB);

		} else if (command.equals(ActionDB.DELETE_LOCATIONS.getValue())) {

			DatabaseBO.getInstance().getLocationBO().deleteLocations();

		} // END LOCATION

		// HISTORY
		else if (command.equals(ActionDB.CREATE_HISTORY.getValue())) {

			HistoryDB historyDB = (HistoryDB) request;
			DatabaseBO.getInstance().getHistoryBO().createHistory(historyDB);

		} else if (command.equals(ActionDB.SAVE_HISTORY.getValue())) {

			HistoryDB historyDB = (HistoryDB) request;
			DatabaseBO.getInstance().getHistoryBO().save(historyDB);

		} else if (command.equals(ActionDB.HAS_UNREAD.getValue())) {
			// Needs no payload; only the history business object is called.
			DatabaseBO.getInstance().getHistoryBO().hasUnread();
		} else if (command.equals(ActionDB.DELETE_HISTORY.getValue())) {

			HistoryDB historyDB = (HistoryDB) request;
			DatabaseBO.getInstance().getHistoryBO().deleteHistory(historyDB);

		} else if (command.equals(ActionDB.DELETE_HISTORIES.getValue())) {

			DatabaseBO.getInstance().getHistoryBO().deleteHistories();

		} // END HISTORY

		// SMARTDEVICE
		else if (command.equals(ActionDB.CREATE_SMARTDEVICE.getValue())) {

			SmartDeviceDB smartDevice = (SmartDeviceDB) request;
			DatabaseBO.getInstance().getSmartDeviceBO()
					.createSmartDevice(smartDevice);

		} else if (command.equals(ActionDB.SAVE_SMARTDEVICE.getValue())) {

			SmartDeviceDB smartDevice = (SmartDeviceDB) request;
			DatabaseBO.getInstance().getSmartDeviceBO().save(smartDevice);

		} else if (command.equals(ActionDB.DELETE_SMARTDEVICE.getValue())) {

			SmartDeviceDB smartDevice = (SmartDeviceDB) request;
			DatabaseBO.getInstance().getSmartDeviceBO()
					.deleteSmartDevice(smartDevice);

		} else if (command.equals(ActionDB.DELETE_SMARTDEVICES.getValue())) {

			DatabaseBO.getInstance().getSmartDeviceBO().deleteSmartDevices();

		} // END SMARTDEVICE

		// specialized methods
		else if (command.equals(ActionDB.DELETE_ROW_HISTORY.getValue())) {

			// A HistoryDbRequest bundles the row id and display name, so one Serializable payload
			// can carry both arguments.
			HistoryDbRequest historyDb = (HistoryDbRequest) request;
			DatabaseBO.getInstance().getHistoryBO()
					.deleteRow(historyDb.getRowId(), historyDb.getDisplayName());

		} else if (command.equals(ActionDB.DELETE_ROWS_BY_DISPLAYNAME_AND_TDX_HISTORY
				.getValue())) {

			// Reuses HistoryDbRequest but reads its tdXID instead of its row id, so the sender
			// must fill that field for this command.
			HistoryDbRequest historyDb = (HistoryDbRequest) request;
			DatabaseBO
					.getInstance()
					.getHistoryBO()
					.deleteRowbyDisplanameAndTdxID(historyDb.getTdXID(),
							historyDb.getDisplayName());

		} else if (command.equals(ActionDB.DELETE_ROWS_BY_REMOTE_ADDRESS_HISTORY
				.getValue())) {

			// The payload is just the remote address string used to choose which history rows to
			// delete.
			String remoteAddress = (String) request;
			DatabaseBO.getInstance().getHistoryBO()
					.deleteRowsbyRemoteAddressHistory(remoteAddress);

		} else if (command.equals(ActionDB.UPDATE_ROWS_BY_REMOTE_LOG_ID_HISTORY
				.getValue())) {

			// The whole MessageResult is forwarded so the history business object can update rows
			// by remote log id.
			MessageResult messageResult = (MessageResult) request;
			DatabaseBO.getInstance().getHistoryBO()
					.updateByRemoteLogId(messageResult);

		} else if (command.equals(ActionDB.UPDATE_LOCATIONS.getValue())) {

			// Uses the same MessageResult payload type as the history update, but only its
			// location table is passed on.
			MessageResult messageResult = (MessageResult) request;
			DatabaseBO.getInstance().getLocationBO()
					.updateLocations(messageResult.getLocationTable());

		} else if (command.equals(ActionDB.UPDATE_SERVICE_CONFIGURATION
				.getValue())) {

			// Takes an AccountDB like SAVE_ACCOUNT, but routes it to saveServiceConfiguration.
			AccountDB accountDB = (AccountDB) request;
			DatabaseBO.getInstance().getAccountBO()
					.saveServiceConfiguration(accountDB);

		} else if (command.equals(ActionDB.DELETE_FILTERS.getValue())) {
			// Filters, filter conditions and groups are only ever deleted in bulk here; none of
			// these commands reads the payload.
			DatabaseBO.getInstance().getFilterBO().deleteFilters();

		} else if (command
				.equals(ActionDB.DELETE_FILTERS_CONDITION.getValue())) {

			DatabaseBO.getInstance().getFilterConditionBO()
					.deleteFiltersConditions();

		} else if (command.equals(ActionDB.DELETE_GROUPS.getValue())) {

			DatabaseBO.getInstance().getGroupBO().deleteGroups();

		} else if (command.equals(ActionDB.CHECK_DISPLAYNAMES.getValue())) {
			// Needs no payload; it is the last branch tested, so unmatched commands stop here.
			DatabaseBO.getInstance().getHistoryBO().checkDisplayNames();

		}

	}

}
