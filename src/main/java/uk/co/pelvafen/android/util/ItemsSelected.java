/*
 * Carries three lists of selected records, for contacts, groups and filters, as one Serializable
 * value. The lists are public fields and are also exposed through getters and setters, which store
 * and return the same list references, so a change made through either path is seen by every
 * holder of the list.
 */
package uk.co.pelvafen.android.util;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;

public class ItemsSelected implements Serializable {

		
		  public ArrayList<ContactDB> contactsSelected;
		  
		  public ArrayList<GroupDB> groupsSelected;
		  
		  public ArrayList<FilterDB> filtersSelected;
		  
		 
		
		/**
		 * Stores the given lists as they are, with no null check.
		 */
		public ItemsSelected(ArrayList<ContactDB> contactsSelected,
				ArrayList<GroupDB> groupsSelected, ArrayList<FilterDB> filtersSelected) {
			super();
			this.contactsSelected = contactsSelected;
			this.groupsSelected = groupsSelected;
			this.filtersSelected = filtersSelected;
		}
		
		

		/**
		 * Leaves all three lists null, so they must be set before any getter result is used.
		 */
		public ItemsSelected() {
			
		}



		public ArrayList<ContactDB> getContactsSelected() {
			return contactsSelected;
		}

		public void setContactsSelected(ArrayList<ContactDB> contactsSelected) {
			this.contactsSelected = contactsSelected;
		}

		public ArrayList<GroupDB> getGroupsSelected() {
			return groupsSelected;
		}

		public void setGroupsSelected(ArrayList<GroupDB> groupsSelected) {
			this.groupsSelected = groupsSelected;
		}

		public ArrayList<FilterDB> getFiltersSelected() {
			return filtersSelected;
		}

		public void setFiltersSelected(ArrayList<FilterDB> filtersSelected) {
			this.filtersSelected = filtersSelected;
		}

		  


}
