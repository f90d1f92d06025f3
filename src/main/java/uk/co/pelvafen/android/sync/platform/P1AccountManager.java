/*
 * Applies device configuration fields received from the server to the account that the
 * application's ServiceUtil returns, then saves it through the asynchronous database client.
 * Boolean-like values are stored as 1 or 0 flags, the row id becomes the service id, and the site
 * URL is stored as given. When serviceDetails is null, the account is saved without changes.
 */
package uk.co.pelvafen.android.sync.platform;

import android.content.Context;

import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.gson.SimpleField;
import uk.co.pelvafen.gson.smartdeviceconfiguration.FieldDetails;
import uk.co.pelvafen.gson.smartdeviceconfiguration.SmartDeviceConfigDetails;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;

public class P1AccountManager {

	public final static String CUSTOM_IM_PROTOCOL = "P1AccountSyncAdapter";
	public static boolean ServicesChecked = false;

	public static void processServiceResponse(Context context,
			SmartDeviceConfigDetails serviceDetails) {

		AccountDB existingAccount = ((P1Application) context
				.getApplicationContext()).getServiceUtil().checkAccount();

		if (serviceDetails != null) {
			FieldDetails fields = serviceDetails.getFieldDetails();
			// Long.parseLong throws a NumberFormatException on a missing or non-numeric row id,
			// and this method does not catch it, so the account would not be saved.
			existingAccount.setService_id(Long.parseLong(fields.getRowID()));

			for (SimpleField sf : fields.getField()) {
				// Every value is reduced to "1" or "0" before the id checks, so Integer.valueOf
				// below never fails to parse; SITE_URL keeps the text it came with.
				String text = sf.get$();
				if ((sf.get$().equalsIgnoreCase("true"))
						|| (sf.get$().equalsIgnoreCase("1"))) {
					sf.set$("1");
				} else {
					sf.set$("0");
				}
				// Ids are compared with case-sensitive equals, so a field named "Admin" matches no
				// branch here and is ignored.
				if (sf.getId().equals("lone_worker")) {
					existingAccount.setLone_worker(Integer.valueOf(sf.get$()));
				} else if (sf.getId().equals("admin")) {
					existingAccount.setAdmin(Integer.valueOf(sf.get$()));
				} else if (sf.getId().equals("device_location_shared")) {
					existingAccount.setDevice_location_shared(Integer.valueOf(sf
							.get$()));
				} else if (sf.getId().equals("smart_address")) {
					// not stored on the account
				} else if (sf.getId().equals("locate")) {
					existingAccount.setLocate(Integer.valueOf(sf.get$()));
				} else if (sf.getId().equals("account_type")) {
					// not stored on the account
				} else if (sf.getId().equals("sos")) {
					existingAccount.setSos(Integer.valueOf(sf.get$()));
				} else if (sf.getId().equals("responder")) {
					existingAccount.setResponder(Integer.valueOf(sf.get$()));
				} else if (sf.getId().equals("SITE_URL")) {
					existingAccount.setSite(text);
				}
			}

		}
		DbProviderClientAsyn.getInstance().saveServiceConfiguration(existingAccount);
	}
	
	
}
