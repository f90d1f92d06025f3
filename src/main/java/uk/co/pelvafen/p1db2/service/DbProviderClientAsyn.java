/*
 * Turns database requests for accounts, templates, contacts, locations, history, smart devices,
 * filters and groups into Intents aimed at DbProviderServiceAsyn and hands them to startService.
 * Callers get control back at once and never receive a result. Every public operation follows one
 * pattern: take the application Context from P1BaseApplication, build an explicit Intent for the
 * service, put an ActionDB value under "Command" and, for all but two operations, a payload under
 * "Request", then start the service. The only shared state is the lazily created singleton handed
 * out by getInstance. Any exception while building or sending an intent is caught, logged under
 * the "PageOne" tag and printed, so no failure reaches the caller.
 */
package uk.co.pelvafen.p1db2.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.history.HistoryDbRequest;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.dao.TemplateDB;
import uk.co.pelvafen.p1db2.util.MessageResult;
import uk.co.pelvafen.util.GenericConstants.ActionDB;

/**
 * Holds no instance fields, so its methods share nothing but the target service. Because every
 * method is void, no outcome of a database operation ever comes back through this class.
 */
public class DbProviderClientAsyn {

	/**
	 * Stays null until the first getInstance call and is never reset afterwards.
	 */
	private static DbProviderClientAsyn dbProviderClient = null;

	/**
	 * Private, so getInstance is the only way to obtain an object of this class.
	 */
	private DbProviderClientAsyn() {
	}

	/**
	 * On the first call the field is null and a new instance is stored. Every later call skips the
	 * branch and returns that same object.
	 */
	public static DbProviderClientAsyn getInstance() {
		if (dbProviderClient == null) {
			dbProviderClient = new DbProviderClientAsyn();
		}
		return dbProviderClient;
	}

	public void createAccount(AccountDB account) {
		try {
			// Uses the application context rather than an activity, so starting the service does
			// not depend on any particular screen still being alive.
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			// An explicit component Intent, so only DbProviderServiceAsyn is started with it.
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			// The service picks the operation from this ActionDB value. The key strings "Command"
			// and "Request" are the contract with DbProviderServiceAsyn, so they must change on
			// both sides together.
			intent.putExtra("Command",
					ActionDB.CREATE_ACCOUNT.getValue());
			// putExtra only accepts an object like this through its Serializable or Parcelable
			// overload, so AccountDB must implement one of them for the call to compile.
			intent.putExtra("Request", account);
			// startService only hands the Intent to the system and returns, so the account is not
			// yet stored when createAccount returns.
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Create Account:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Built exactly like createAccount. Only the SAVE_ACCOUNT command differs, so how a save
	 * differs from a create is decided entirely by the service.
	 */
	public void saveAccount(AccountDB account) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.SAVE_ACCOUNT.getValue());
			intent.putExtra("Request", account);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Save Account:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Sends the username string itself as the payload. Since the method is void, the found account
	 * cannot come back here and must be obtained from whatever the service does with the lookup.
	 */
	public void findAccountByUsername(String username) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.FIND_ACCOUNT_BY_USERNAME.getValue());
			intent.putExtra("Request", username);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne",
					"Error DbProviderClientAsyn -> Find  Account by Username:  "
							+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Sends the whole AccountDB object, not just a key, so the service gets every field the object
	 * carried when it was marshalled.
	 */
	public void deleteAccount(AccountDB account) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_ACCOUNT.getValue());
			intent.putExtra("Request", account);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Account:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Unlike the other bulk deletes, no Request extra is attached, so the command value alone
	 * tells the service what to do.
	 */
	public void deleteAccounts() {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_ACCOUNTS.getValue());
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne",
					"Error DbProviderClientAsyn -> Delete AccountS:  " + e);
			e.printStackTrace();
		}
	};

	/**
	 * Same pattern as the account methods, with TemplateDB as the payload. It must also be
	 * Serializable or Parcelable.
	 */
	public void createTemplate(TemplateDB template) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.CREATE_TEMPLATE.getValue());
			intent.putExtra("Request", template);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Create Template:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Differs from createTemplate only in the SAVE_TEMPLATE command.
	 */
	public void saveTemplate(TemplateDB template) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.SAVE_TEMPLATE.getValue());
			intent.putExtra("Request", template);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Save Template:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Sends the full TemplateDB object for the service to identify the row to remove.
	 */
	public void deleteTemplate(TemplateDB template) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_TEMPLATE.getValue());
			intent.putExtra("Request", template);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Template:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * A bulk delete that, unlike deleteAccounts, still attaches a Request extra, as the other bulk
	 * deletes in this class do.
	 */
	public void deleteTemplates() {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_TEMPLATES.getValue());
			intent.putExtra("Request", "");
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne",
					"Error DbProviderClientAsyn -> Delete TemplateS:  " + e);
			e.printStackTrace();
		}
	};

	// Contacts
	public void createContact(ContactDB contact) {
		// Same Intent pattern with ContactDB as the payload. The type must satisfy one of
		// putExtra's object overloads.
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.CREATE_CONTACT.getValue());
			intent.putExtra("Request", contact);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Create Contact:  " + e);
			e.printStackTrace();
		}
	};

	/**
	 * Differs from createContact only in the SAVE_CONTACT command.
	 */
	public void saveContact(ContactDB contact) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.SAVE_CONTACT.getValue());
			intent.putExtra("Request", contact);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Save Contact:  " + e);
			e.printStackTrace();
		}
	};

	/**
	 * Passes the whole ContactDB object, leaving the choice of matching fields to the service.
	 */
	public void deleteContact(ContactDB contact) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_CONTACT.getValue());
			intent.putExtra("Request", contact);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Contact:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Bulk delete with the same shape as deleteTemplates, differing only in the DELETE_CONTACTS
	 * command.
	 */
	public void deleteContacts() {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_CONTACTS.getValue());
			intent.putExtra("Request", "");
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne",
					"Error DbProviderClientAsyn -> Delete ContactS:  " + e);
			e.printStackTrace();
		}
	};

	// Locations
	public void createLocation(LocationDB location) {
		// Same Intent pattern with LocationDB as the payload.
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.CREATE_LOCATION.getValue());
			intent.putExtra("Request", location);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Create Location:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Differs from createLocation only in the SAVE_LOCATION command.
	 */
	public void saveLocation(LocationDB location) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.SAVE_LOCATION.getValue());
			intent.putExtra("Request", location);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Save Location:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Sends the full LocationDB for the service to match against.
	 */
	public void deleteLocation(LocationDB location) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_LOCATION.getValue());
			intent.putExtra("Request", location);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Location:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Bulk delete built like deleteContacts, with the DELETE_LOCATIONS command.
	 */
	public void deleteLocations() {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_LOCATIONS.getValue());
			intent.putExtra("Request", "");
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne",
					"Error DbProviderClientAsyn -> Delete LocationS  " + e);
			e.printStackTrace();
		}
	};

	// History
	public void createHistory(HistoryDB history) {
		// Same Intent pattern with HistoryDB as the payload.
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.CREATE_HISTORY.getValue());
			intent.putExtra("Request", history);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Create History:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Differs from createHistory only in the SAVE_HISTORY command.
	 */
	public void saveHistory(HistoryDB history) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.SAVE_HISTORY.getValue());
			intent.putExtra("Request", history);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Save History:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Like deleteAccounts, it sends only the command. Whether anything is unread cannot be
	 * returned through this void method.
	 */
	public void hasUnread() {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.HAS_UNREAD.getValue());
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> HasUnread History:  " + e);
			e.printStackTrace();
		}
	};
	
	public void deleteHistory(HistoryDB history) {
		try {
			// Uses the object returned by P1BaseApplication.getInstance() directly as the Context
			// instead of calling getApplicationContext. This compiles because that type is a
			// Context, and the Intent still names the same service class.
			Context context = P1BaseApplication.getInstance();
            Intent intent = new Intent(context, DbProviderServiceAsyn.class);
            intent.putExtra("Command", ActionDB.DELETE_HISTORY.getValue());
            intent.putExtra("Request", history);
            context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete History:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Bulk delete of history, built like the other bulk deletes with a Request extra attached.
	 */
	public void deleteHistories() {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_HISTORIES.getValue());
			intent.putExtra("Request", "");
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne",
					"Error DbProviderClientAsyn -> Delete Histories  " + e);
			e.printStackTrace();
		}
	};

	// Smart devices
	public void createSmartDevice(SmartDeviceDB smartDevice) {
		// Same Intent pattern with SmartDeviceDB as the payload.
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.CREATE_SMARTDEVICE.getValue());
			intent.putExtra("Request", smartDevice);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Create SmartDevice:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Differs from createSmartDevice only in the SAVE_SMARTDEVICE command.
	 */
	public void saveSmartDevice(SmartDeviceDB smartDevice) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.SAVE_SMARTDEVICE.getValue());
			intent.putExtra("Request", smartDevice);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Save SmartDevice:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Sends the full SmartDeviceDB object for the service to identify the device row.
	 */
	public void deleteSmartDevice(SmartDeviceDB smartDevice) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_SMARTDEVICE.getValue());
			intent.putExtra("Request", smartDevice);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete SmartDevice:  "
					+ e);
			e.printStackTrace();
		}
	};

	/**
	 * Bulk delete built like the other bulk deletes, with the DELETE_SMARTDEVICES command.
	 */
	public void deleteSmartDevices() {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_SMARTDEVICES.getValue());
			intent.putExtra("Request", "");
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne",
					"Error DbProviderClientAsyn -> Delete SmartDeviceS:  " + e);
			e.printStackTrace();
		}
	};

	/**
	 * Packs both arguments into one HistoryDbRequest, because the Intent carries a single
	 * "Request" payload. For example, rowId 42 and displayName "Ops" reach the service as a
	 * request whose rowId is 42 and displayName is "Ops".
	 */
	public void deleteRowHistory(int rowId, String displayName) {
		try {
			Context context = P1BaseApplication.getInstance()	.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command", ActionDB.DELETE_ROW_HISTORY.getValue());
			// A fresh request object is built on each call, so two quick calls never share or
			// overwrite each other's payload here.
			HistoryDbRequest histRquest = new HistoryDbRequest();
			histRquest.setRowId(rowId);
			histRquest.setDisplayName(displayName);
			intent.putExtra("Request", histRquest);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Row History:  " + e);
			e.printStackTrace();
		}
	};

	/**
	 * Mirrors deleteRowHistory but sets the tdXID field instead of rowId. For example, ("Ops", 7)
	 * produces a request with tdXID 7 and displayName "Ops" under the
	 * DELETE_ROWS_BY_DISPLAYNAME_AND_TDX_HISTORY command.
	 */
	public void removeRowsByDisplayNameTXIDHistory(String displayName,
			int tdxid) {
		try {
			Context context = P1BaseApplication.getInstance()
					.getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_ROWS_BY_DISPLAYNAME_AND_TDX_HISTORY.getValue());
			HistoryDbRequest histRquest = new HistoryDbRequest();
			histRquest.setTdXID(tdxid);
			histRquest.setDisplayName(displayName);
			intent.putExtra("Request", histRquest);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne",
					"Error DbProviderClientAsyn -> Delete Row by Display and TX History:  "
							+ e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the raw address string as the payload, just as findAccountByUsername sends a bare
	 * username.
	 */
	public void removeRowsByRemoteAddress(String remoteaddress) {
		try {
			Context context = P1BaseApplication.getInstance().getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command",
					ActionDB.DELETE_ROWS_BY_REMOTE_ADDRESS_HISTORY.getValue());
			intent.putExtra("Request", remoteaddress);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Row History by Displayname:  " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the whole MessageResult under the UPDATE_ROWS_BY_REMOTE_LOG_ID_HISTORY command.
	 * Which fields select and update history rows is up to the service, and MessageResult must be
	 * Serializable or Parcelable to fit putExtra.
	 */
	public void updateHistoryByURemoteLogID (MessageResult messageResult) {
		try {
			Context context = P1BaseApplication.getInstance().getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command", ActionDB.UPDATE_ROWS_BY_REMOTE_LOG_ID_HISTORY.getValue());
			intent.putExtra("Request", messageResult);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Update Rows History by Remote Log Id:  " + e);
			e.printStackTrace();
		}

	}
	
	/**
	 * Reuses MessageResult as the payload but with UPDATE_LOCATIONS. The same object type can
	 * therefore drive different updates, distinguished only by the command value.
	 */
	public void updateLocations (MessageResult messageResult) {
		try {
			Context context = P1BaseApplication.getInstance().getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command", ActionDB.UPDATE_LOCATIONS.getValue());
			intent.putExtra("Request", messageResult);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Update Locations:  " + e);
			e.printStackTrace();
		}

	}
	
	/**
	 * Sends an AccountDB exactly as saveAccount does. Only the UPDATE_SERVICE_CONFIGURATION
	 * command distinguishes the two requests at the service.
	 */
	public void saveServiceConfiguration (AccountDB account) {
		try {
			Context context = P1BaseApplication.getInstance().getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command", ActionDB.UPDATE_SERVICE_CONFIGURATION.getValue());
			intent.putExtra("Request", account);
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Update Locations:  " + e);
			e.printStackTrace();
		}

	}

	/**
	 * Bulk delete of filters with the same Intent shape as the other bulk deletes.
	 */
	public void deleteFilters() {
		try {
			Context context = P1BaseApplication.getInstance().getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command", ActionDB.DELETE_FILTERS.getValue());
			intent.putExtra("Request", "");
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Filters:  " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as deleteFilters apart from the DELETE_GROUPS command.
	 */
	public void deleteGroups() {
		try {
			Context context = P1BaseApplication.getInstance().getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command", ActionDB.DELETE_GROUPS.getValue());
			intent.putExtra("Request", "");
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Groups:  " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as deleteFilters apart from the DELETE_FILTERS_CONDITION command.
	 */
	public void deleteFilterCondition() {
		try {
			Context context = P1BaseApplication.getInstance().getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command", ActionDB.DELETE_FILTERS_CONDITION.getValue());
			intent.putExtra("Request", "");
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Filters Conditions:  " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends CHECK_DISPLAYNAMES with the same Request extra as the bulk deletes. Any outcome of the
	 * check stays with the service, since nothing is returned here.
	 */
	public void checkDisplayNames() {
		try {
			Context context = P1BaseApplication.getInstance().getApplicationContext();
			Intent intent = new Intent(context, DbProviderServiceAsyn.class);
			intent.putExtra("Command", ActionDB.CHECK_DISPLAYNAMES.getValue());
			intent.putExtra("Request", "");
			context.startService(intent);
		} catch (Exception e) {
			Log.d("PageOne", "Error DbProviderClientAsyn -> Delete Filters Conditions:  " + e);
			e.printStackTrace();
		}
	}

	
}
