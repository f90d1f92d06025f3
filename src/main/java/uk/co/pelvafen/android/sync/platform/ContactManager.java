/*
 * Pulls contacts, groups and filters for one user from the REST sync client and writes each record
 * to the local database through DbProviderClientSyn. syncContacts is the entry point and runs the
 * contact, group and filter steps in that order. Each step builds its own GetDataRequest with the
 * same arguments, maps the server objects onto DB entities field by field, and logs and swallows
 * its own exceptions, so a failure in one step does not stop the next. canRun keeps a static
 * timestamp shared by every instance in the process, and ContactResponceMeta holds paging values
 * for contact requests.
 */
package uk.co.pelvafen.android.sync.platform;

import android.content.Context;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.BaseContact;
import uk.co.pelvafen.entity.Filter;
import uk.co.pelvafen.entity.Group;
import uk.co.pelvafen.entity.account.GetDataRequest;
import uk.co.pelvafen.gson.contactlist.ContactDetail;
import uk.co.pelvafen.gson.contactlist.ContactField;
import uk.co.pelvafen.gson.contactlist.ContactList;
import uk.co.pelvafen.gson.filters.FilterCondition;
import uk.co.pelvafen.gson.filters.Filters;
import uk.co.pelvafen.gson.groups.Response;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterConditionDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.p1utils.util.AddressValidation;
import uk.co.pelvafen.rest.service.RestSynProviderClient;

/**
 * 
 * This class provides methods to sync contacts, groups and filters from the PageOne server to the local database
 * 
 */
public class ContactManager {

	// The helpers
	private AccountDB accountRecord = null;

	public static final String CUSTOM_IM_PROTOCOL = "P1ContactSyncAdapter";
	private static final String TAG = "PageOne";

	/**
	 * Holds -1 until canRun first succeeds, then holds the time in milliseconds of the last
	 * allowed run. Being static, it is shared by all ContactManager instances.
	 */
	private static long lastRunTime = -1L;

	public ContactManager()
	{
		
	}
	
	/**
	 * enforces a minimum limit of 120 seconds between sync requests
	 */
	private boolean canRun() {
		// A refused call leaves the timestamp alone, so the 120 second window counts from the last
		// allowed run. Example: allowed at t=0s, a call at t=90s returns false, and a call at
		// t=130s returns true and sets lastRunTime to 130s.
		if (lastRunTime != -1) {
			if ((System.currentTimeMillis() - lastRunTime) < (120 * 1000)) {
				return false;
			} else {
				lastRunTime = System.currentTimeMillis();
				return true;
			}
		} else {
			lastRunTime = System.currentTimeMillis();
			return true;
		}
	}

	/**
	 * 
	 * Synchronous synchronize contact details.
	 * 
	 * @param uname
	 */
	synchronized public void syncContacts(String uname) {
		// Steps run in sequence under the instance lock. Each catches its own exceptions, so
		// groups and filters are still fetched after a contact failure.
		performContactSync(uname);
		performGroupSync(uname);
		performFilterSync(uname);
		// The event is posted after all three steps even if some of them returned early or failed.
		EventBus.getDefault().post(new P1DbEvent(DBEventType.CHECK_DISPLAYSNAMES));
	}

	/**
	 * Fetches contacts from the server and stores them locally.
	 * 
	 * @param uname
	 */
	private void performContactSync(String uname) {

	
		try {

			Context ctx = P1BaseApplication.getInstance().getApplicationContext();
			GetDataRequest getDataRequest = RestRequestFactory.getInstance().createGetDataRequest(ctx, uname, -1, 0, 100);
			
			ContactList contactList = RestSynProviderClient.getInstance().getSynContacts(getDataRequest);
			// A null result means nothing is written for contacts; syncContacts still goes on to
			// groups.
			if(contactList ==null){
				return;
			}
				

			if (contactList != null) {
				if (contactList.getContactDetails().size() > 0) {

					for (ContactDetail c : contactList.getContactDetails()) {

						// A contact with an empty field list is skipped and never written.
						if (c.getField().size() > 0) {
							ContactDB contactDB = new ContactDB();
							// Row and group IDs arrive as strings. A non-numeric value throws
							// NumberFormatException, which the outer catch logs; contacts written
							// before it stay stored and the rest of the list is dropped.
							contactDB.setId((Long.valueOf(c.getRowID())));
							contactDB.setGroup_id(Long.valueOf(c.getGroupID()));
							contactDB.setUname(uname);
							// TODO ADD NEW FIELDS
							for (ContactField f : c.getField()) {
								// Every field name is checked against each known name in turn.
								// Unknown names are ignored, and if a name appears twice the later
								// value overwrites the earlier one.
								if (f.getName().equals("FirstName")) {
									contactDB.setFirst_name(f.get$());
								}
								if (f.getName().equals("SurName")) {
									contactDB.setLast_name(f.get$());
								}
								if (f.getName().equals("BusinessMobilePhone")) {
									// Only the three phone columns pass through AddressValidation;
									// email, pager, smart, billing and status values are stored as
									// received.
									contactDB.setPhone1(AddressValidation.getDefaultInstance().getAddress(f.get$()));
								}
								if (f.getName().equals("BusinessPhone")) {
									contactDB.setPhone2(AddressValidation.getDefaultInstance().getAddress(f.get$()));
								}
								if (f.getName().equals("BusinessPhone2")) {
									contactDB.setPhone3(AddressValidation.getDefaultInstance().getAddress(f.get$()));
								}
								if (f.getName().equals("BusinessEmailAddress")) {
									contactDB.setEmail(f.get$());
								}
								if (f.getName().equals("BusinessPager")) {
									contactDB.setPager(f.get$());
								}
								if (f.getName().equals("SmartAddress")) {
									contactDB.setSmart(f.get$());
								}
								if (f.getName().equals("BillingInformation")) {
									contactDB.setBilling_ref(f.get$());
								}
								if (f.getName().equals("Status")) {
									contactDB.setStatus(f.get$());
								}
								
								
								if (f.getName().equals("primary_selection")) {
									// The selection fields hold the name of another contact field,
									// which getSelectionType turns into a SelectionType value; for
									// example "BusinessPhone" becomes the PHONE2 value.
									contactDB.setPrimary_selection(getSelectionType(f.get$()));
								}
								
								if (f.getName().equals("secondary_selection")) {
									contactDB.setSecondary_selection(getSelectionType(f.get$()));
								}
								if (f.getName().equals("tertiary_selection")) {
									contactDB.setTertiary_selection(getSelectionType(f.get$()));
								}
								
							}
							// FIXME HANDLE ERRORS
							DbProviderClientSyn.getInstance().synContact(contactDB);
						}
					}
					// Returns once every contact in the list has been processed.
					return;
				}

			}

		} catch (Exception ex) {
			// Catches everything, including parse errors and null fields, so this step never
			// throws to syncContacts.
			Log.e(TAG + " Provider", "SHIT EXCEPTION", ex);
		}

	}
	
	
	/**
	 * Maps a field name to its SelectionType value using exact, case-sensitive matches. Any other
	 * string, such as "businessphone", gives -1. A null type throws NullPointerException, which
	 * ends the calling contact sync through its catch.
	 */
	private int getSelectionType(String type){
		
		if(type.equals("BusinessMobilePhone")){
			return BaseContact.SelectionType.PHONE1.getValue();
		}
		else if(type.equals("BusinessPhone")){
			return BaseContact.SelectionType.PHONE2.getValue();
		}
		else if(type.equals("BusinessPhone2")){
			return  BaseContact.SelectionType.PHONE3.getValue();
		}
		
		else if(type.equals("BusinessEmailAddress")){
			return  BaseContact.SelectionType.EMAIL.getValue();
		}
		else if(type.equals("BusinessPager")){
			return  BaseContact.SelectionType.PAGER.getValue();
		}
		else if(type.equals("SmartAddress")){
			return  BaseContact.SelectionType.SMART.getValue();
		}
		
		return -1;
		
	}
	
	/**
	 * Fetches groups from the server and stores them locally.
	 * 
	 * @param uname
	 */
	private void performGroupSync(String uname) {

		try {

			Context ctx = P1BaseApplication.getInstance().getApplicationContext();
			GetDataRequest getDataRequest = RestRequestFactory.getInstance().createGetDataRequest(ctx, uname, -1, 0, 100);
			//TODO HANDLE EXCEPTION HERE
			Response response = RestSynProviderClient.getInstance().getSynGroups(getDataRequest);
			if(response==null){
				return;
			}

			if (response != null) {
				// An empty group list writes nothing.
				if (response.getResponse().getGroup().size() > 0) {

					for (Group g : response.getResponse().getGroup()) {

						GroupDB groupDB = new GroupDB();
						groupDB.setUname(uname);
						groupDB.setAddress(g.getAddress());
						// Only the exact string "true" marks a DB group (1); any other value,
						// including "TRUE", stores 0. A null flag throws and is caught below.
						if(g.getIsDBGroup().equals("true")){
							  groupDB.setDbgroup(1);
						}
						else{
							 groupDB.setDbgroup(0);
						}
						
						groupDB.setDescripcion(g.getDescription());
						// FIXME HANDLE ERRORS
						DbProviderClientSyn.getInstance().synGroup(groupDB);

					}

				}

			}

		} catch (Exception ex) {
			// Any exception ends the group step; groups already written remain.
			Log.e(TAG + " Provider", "SHIT EXCEPTION", ex);
		}

	}

	/**
	 * Fetches recipient filters and their conditions from the server and stores them locally.
	 * 
	 * @param uname
	 */

	private void performFilterSync(String uname) {
		try {
			// Using the request class
			Context ctx = P1BaseApplication.getInstance().getApplicationContext();
			GetDataRequest getDataRequest = RestRequestFactory.getInstance().createGetDataRequest(ctx, uname, -1, 0, 100);
			// TODO HANDLE EXCEPTION

			Filters filters = RestSynProviderClient.getInstance().getSynFilters(getDataRequest);
			if(filters==null){
				return;
			}
			

			
				
					
					if (filters != null) {
						// More than one filter takes the loop, exactly one takes the branch below,
						// and an empty list writes nothing. In the loop each filter's conditions
						// are written before the filter itself through synFilter; the
						// single-filter branch writes the filter first through createFilter.
						if (filters.getFilter().size() > 1) {

							for (Filter f : filters.getFilter()) {

								FilterDB filterDB = new FilterDB();
								filterDB.setAlias(f.getFilterAlias());
								// IDs are parsed as longs and the four channel flags as ints, so
								// each must be a numeric string; otherwise the exception ends the
								// whole filter step.
								filterDB.setId(Long.valueOf(f.getFilterID()));
								filterDB.setAddress_book_id(Long.valueOf(f.getFilterAddressBookID()));
								filterDB.setIm(Integer.valueOf(f.getImEnabled()));
								filterDB.setPager(Integer.valueOf(f.getPagerEnabled()));
								filterDB.setSmart(Integer.valueOf(f.getSmartEnabled()));
								filterDB.setSms(Integer.valueOf(f.getSmsEnabled()));
								filterDB.setUname(uname);

								if (f.getContactFilterConditions().size() > 0) {

									for (FilterCondition fc : f.getContactFilterConditions()) {
										FilterConditionDB filterConditionDB = new FilterConditionDB();
										filterConditionDB.setId(Long.valueOf(fc.getContactConditionID()));
										filterConditionDB.setCondition(fc.getCondition());
										filterConditionDB.setField(fc.getField());
										filterConditionDB.setOrder(fc.getOrder());
										filterConditionDB.setValue(fc.getValue());
										// The condition is linked by parsing the filter's ID
										// again, giving the same value stored in filterDB.
										filterConditionDB.setFilterId(Long.parseLong(f.getFilterID()));
										DbProviderClientSyn.getInstance().createFilterCondition(filterConditionDB);
									}

								}
								// FIXME HANDLE ERRORS
								DbProviderClientSyn.getInstance().synFilter(filterDB);

							}

						}else if(filters.getFilter().size() == 1){
							FilterDB filterDB = new FilterDB();
							
							filterDB.setAlias(filters.getFilter().get(0).getFilterAlias());
							filterDB.setId(Long.valueOf(filters.getFilter().get(0).getFilterID()));
							filterDB.setAddress_book_id(Long.valueOf(filters.getFilter().get(0).getFilterAddressBookID()));
							filterDB.setIm(Integer.valueOf(filters.getFilter().get(0).getImEnabled()));
							filterDB.setPager(Integer.valueOf(filters.getFilter().get(0).getPagerEnabled()));
							filterDB.setSmart(Integer.valueOf(filters.getFilter().get(0).getSmartEnabled()));
							filterDB.setSms(Integer.valueOf(filters.getFilter().get(0).getSmsEnabled()));
							filterDB.setUname(uname);
							DbProviderClientSyn.getInstance().createFilter(filterDB);
							// No size check here: an empty condition list just writes no
							// conditions.
							for (FilterCondition fc : filters.getFilter().get(0).getContactFilterConditions()) {
								FilterConditionDB filterConditionDB = new FilterConditionDB();
								filterConditionDB.setId(Long.valueOf(fc.getContactConditionID()));
								filterConditionDB.setCondition(fc.getCondition());
								filterConditionDB.setField(fc.getField());
								filterConditionDB.setOrder(fc.getOrder());
								filterConditionDB.setValue(fc.getValue());
								// The condition is linked through the ID already parsed into
								// filterDB.
								filterConditionDB.setFilterId(filterDB.getId());
								DbProviderClientSyn.getInstance().createFilterCondition(filterConditionDB);
							}
						}

					}

			
		} catch (Exception e) {
			// Filters and conditions written before an exception remain stored.
			Log.e(TAG, "performFilterSync SHIT EXCEPTION ", e);
		}

	}

	/**
	 * Paging state of a contact sync request.
	 * 
	 */

	private class ContactResponceMeta {

		/**
		 * groupID and totalRecords start at -1 as "unknown", which makes hasMore return false
		 * until both are set.
		 */
		private int groupID = -1;

		private int totalRecords = -1;

		private int startIndex = 0;

		private int batchSize = 0;

		public ContactResponceMeta() {
		}

		public int getBatchSize() {
			return batchSize;
		}

		public void setBatchSize(int batchSize) {
			this.batchSize = batchSize;
		}

		/**
		 * @return the groupID
		 */
		public int getGroupID() {
			return groupID;
		}

		/**
		 * @param groupID
		 *            the groupID to set
		 */
		public void setGroupID(int groupID) {
			this.groupID = groupID;
		}

		/**
		 * @return the startIndex
		 */
		public int getStartIndex() {
			return startIndex;
		}

		/**
		 * @param startIndex
		 *            the startIndex to set
		 */
		public void setStartIndex(int startIndex) {
			this.startIndex = startIndex;
		}

		/**
		 * @return the totalRecords
		 */
		public int getTotalRecords() {
			return totalRecords;
		}

		/**
		 * @param totalRecords
		 *            the totalRecords to set
		 */
		public void setTotalRecords(int totalRecords) {
			this.totalRecords = totalRecords;
		}

		/**
		 * calculates whether there are more contacts to sync
		 * 
		 * @return true if records remain beyond the current batch
		 */
		public boolean hasMore() {
			// Example: groupID 5, totalRecords 250, startIndex 200, batchSize 100 gives 300 >=
			// 250, so false; with startIndex 100 it gives 200 < 250, so true. The [1] and [2] log
			// tags tell which branch returned false.
			if (getGroupID() != -1 && getTotalRecords() > 0) {
				if ((startIndex + batchSize) >= totalRecords) {
					Log.d(TAG, "Contact Sync hasMore=false[2], TOTAL REQUESTED=" + (startIndex + batchSize));
					return false;
				} else {
					Log.d(TAG, "Contact Sync hasMore=true, TOTAL REQUESTED=" + (startIndex + batchSize));
					return true;
				}
			} else {
				Log.d(TAG, "Contact Sync hasMore=false[1]");
				return false;
			}
		}
	}

}
