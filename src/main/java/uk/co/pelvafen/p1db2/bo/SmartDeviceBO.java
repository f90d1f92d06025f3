/*
 * Passes smart device operations straight to DatabaseManager.getInstance(), fetched anew in each
 * method, and returns the manager's results unchanged; nothing is stored here.
 */
package uk.co.pelvafen.p1db2.bo;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;

public class SmartDeviceBO {

	public SmartDeviceDB createSmartDevice(SmartDeviceDB smartDevice) {
		return DatabaseManager.getInstance().insertSmartDevice(smartDevice);
	}

	public long saveSmartDevice(SmartDeviceDB smartDevice) {
		return DatabaseManager.getInstance().insertOrUpdateSmartDevice(
				smartDevice);
	}

	public void deleteSmartDevice(SmartDeviceDB smartDevice) {
		DatabaseManager.getInstance().deleteSmartDevice(smartDevice);
	}

	public void deleteSmartDevices() {
		DatabaseManager.getInstance().deleteSmartDevices();

	}

	/**
	 * Makes the same insertOrUpdateSmartDevice call as saveSmartDevice, with the returned long
	 * dropped.
	 */
	public void save(SmartDeviceDB smartDevice) {
		DatabaseManager.getInstance().insertOrUpdateSmartDevice(smartDevice);

	}

	public List<SmartDeviceDB> findAll() {

		return DatabaseManager.getInstance().findAllSmartDevices();

	}

	public List<SmartDeviceDB> findMembersByStatus(String status) {

		return DatabaseManager.getInstance().findMembersByStatus(status);

	}

	/**
	 * Takes an ArrayList rather than any List and forwards the whole batch in one
	 * saveListSmartDevices call.
	 */
	public void saveList(ArrayList<SmartDeviceDB> list) {
		DatabaseManager.getInstance().saveListSmartDevices(list);

	}

}
