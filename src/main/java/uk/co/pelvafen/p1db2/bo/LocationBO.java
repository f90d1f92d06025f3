/*
 * A thin pass-through from location callers to DatabaseManager.getInstance(). The insert, save,
 * delete, list and lookup calls each hand their argument on unchanged and return the manager's
 * result, and no state is kept here.
 */
package uk.co.pelvafen.p1db2.bo;

import java.util.List;
import java.util.TreeMap;

import uk.co.pelvafen.p1db2.dao.LocationDB;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;

public class LocationBO {

	public LocationDB createLocation(LocationDB location) {
		return DatabaseManager.getInstance().insertLocation(location);
	}

	public long saveLocation(LocationDB location) {
		return DatabaseManager.getInstance().insertOrUpdateLocation(location);
	}

	public void deleteLocation(LocationDB location) {
		DatabaseManager.getInstance().deleteLocation(location);
	}

	public void deleteLocations() {
		DatabaseManager.getInstance().deleteLocations();

	}

	/**
	 * Makes the same insertOrUpdateLocation call as saveLocation but ignores its long result.
	 */
	public void save(LocationDB location) {

		DatabaseManager.getInstance().insertOrUpdateLocation(location);

	}

	public List<LocationDB> findAll() {
		return DatabaseManager.getInstance().findAllLocations();
	}

	/**
	 * The String-keyed TreeMap is handed over as it is, so the manager sees its entries in key
	 * order.
	 */
	public void updateLocations(TreeMap<String, LocationDB> map) {
		DatabaseManager.getInstance().updateLocations(map);
		
	}

	public void updateLocationByDisplayName(LocationDB locationDB) {
		DatabaseManager.getInstance().updateLocationByDisplayName(locationDB);
		
	}

	public LocationDB getExistingLocation(String conversationKey) {
		return DatabaseManager.getInstance().getExistingLocation(conversationKey);
	}

	public String getRemoteAdressByDisplayname(String conversationKey) {
		return DatabaseManager.getInstance().getRemoteAdressByDisplayname(conversationKey);
	}
	
	

}
