/*
 * Abstract serializable contact whose seven channels, phone1 to phone3, email, pager, IM and
 * smart, are numbered 1 to 7 through SelectionType. listItem holds the channels the contact has,
 * filled by initListItem. listItemSelected holds the channels chosen in the UI, and the selected
 * flag is recomputed from it. Position numbers given to getSelectionType, getDispositiveNumber and
 * setItemSelected, and the codes returned by containDispositive, all use this same 1 to 7
 * numbering.
 */
package uk.co.pelvafen.entity;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseContact implements Serializable {

	/**
	 * The values 1 to 7 match the position numbers used throughout this class and the icon numbers
	 * in TagLayOut.setIm.
	 */
	public static enum SelectionType {
		PHONE1(1),
		PHONE2(2),
		PHONE3(3),
		EMAIL(4),
		PAGER(5),
		IM(6),
		SMART(7);

		public int value;

		SelectionType(int value) {

			this.value = value;

		}

		public int getValue() {
			return this.value;
		}
	}

	public boolean selected = false;
	/**
	 * Channels chosen by the user, in the order they were chosen; the contact counts as selected
	 * while this list is non-empty.
	 */
	public ArrayList<SelectionType> listItemSelected = new ArrayList<SelectionType>();
	/**
	 * Channels this contact has a value for, in the fixed order PHONE1 to SMART as added by
	 * initListItem.
	 */
	public ArrayList<SelectionType> listItem = new ArrayList<SelectionType>();

	public abstract Long getId();

	public abstract Long getGroup_id();

	public abstract String getUname();

	public abstract Integer getService_type();

	public abstract Long getDate_time_milli();

	public abstract String getFirst_name();

	public abstract String getLast_name();

	public abstract String getPhone1();

	public abstract String getPhone2();

	public abstract String getPhone3();

	public abstract String getEmail();

	public abstract String getPager();

	public abstract String getIm();

	public abstract String getSmart();

	public abstract String getStatus();

	public abstract String getBilling_ref();

	public abstract void setId(Long id);

	public abstract void setGroup_id(Long group_id);

	public abstract void setUname(String uname);

	public abstract void setService_type(Integer service_type);

	public abstract void setDate_time_milli(Long date_time_milli);

	public abstract void setFirst_name(String first_name);

	public abstract void setLast_name(String last_name);

	public abstract void setPhone1(String phone1);

	public abstract void setPhone2(String phone2);

	public abstract void setPhone3(String phone3);

	public abstract void setEmail(String email);

	public abstract void setPager(String pager);

	public abstract void setIm(String im);

	public abstract void setSmart(String smart);

	public abstract void setStatus(String status);

	public abstract void setBilling_ref(String billing_ref);

	/**
	 * Maps 1 to 7 to the matching constant; any other position gives null.
	 */
	public SelectionType getSelectionType(int position) {
		if (position == 1) {
			return SelectionType.PHONE1;
		} else if (position == 2) {
			return SelectionType.PHONE2;
		} else if (position == 2) {
			return SelectionType.PHONE2;
		} else if (position == 3) {
			return SelectionType.PHONE3;
		} else if (position == 4) {
			return SelectionType.EMAIL;
		} else if (position == 5) {
			return SelectionType.PAGER;
		} else if (position == 6) {
			return SelectionType.IM;
		} else if (position == 7) {
			return SelectionType.SMART;
		}
		return null;
	}

	/**
	 * 
	 * Get the dispositive number from position selected
	 * 
	 * @param position
	 *            the position (1 to 7)
	 * @return the dispositive, or null for an unknown position
	 */
	public String getDispositiveNumber(int position) {
		if (position == 1) {
			return getPhone1();
		} else if (position == 2) {
			return getPhone2();
		} else if (position == 3) {
			return getPhone3();
		} else if (position == 4) {
			return getEmail();
		} else if (position == 5) {
			return getPager();
		} else if (position == 6) {
			return getIm();
		} else if (position == 7) {
			return getSmart();
		}
		return null;
	}

	/**
	 * Replaces the list rather than clearing it, so a list obtained earlier from
	 * getListItemSelected keeps its old contents.
	 */
	public void cleanItemSelect() {

		listItemSelected = new ArrayList<SelectionType>();
	}

	/**
	 * Recomputes selected from listItemSelected before returning, so a value stored through
	 * setSelected lasts only until the next call here.
	 */
	public boolean isSelected() {
		isContactSelected();
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void isContactSelected() {
		if (listItemSelected.size() > 0)
			selected = true;
		else
			selected = false;

	}

	public ArrayList<SelectionType> getListItemSelected() {
		return listItemSelected;
	}

	public ArrayList<SelectionType> getListItem() {
		return listItem;
	}

	/**
	 * Toggles: removes the item if present, adds it otherwise, so calling twice restores the
	 * original state.
	 */
	public void setItemSelected(SelectionType item) {

		if (listItemSelected.contains(item)) {
			listItemSelected.remove(item);

		} else
			listItemSelected.add(item);
	}

	public void setItemSelected(int position) {

		SelectionType item = getSelectionType(position);

		if (listItemSelected.contains(item)) {
			listItemSelected.remove(item);

		} else
			listItemSelected.add(item);
	}

	/**
	 * Unlike the toggling overloads, this is idempotent: passing true never adds a second copy,
	 * and passing false on an absent item does nothing.
	 */
	public void setItemSelected(SelectionType item, boolean b) {

		if (b && !listItemSelected.contains(item)) {
			listItemSelected.add(item);
		} else if (!b && listItemSelected.contains(item)) {
			listItemSelected.remove(item);
		}
	}

	public void setItemSelected(int position, boolean b) {

		SelectionType item = getSelectionType(position);

		if (!b && listItemSelected.contains(item))
			listItemSelected.remove(item);
	}

	public boolean isItemSelected(SelectionType item) {

		if (listItemSelected.contains(item))
			return true;

		return false;
	}

	/**
	 * Returns the item's row in listItem. For example, a contact with only phone2 and email has
	 * listItem [PHONE2, EMAIL], so EMAIL gives 1 and PHONE1 gives -1.
	 */
	public int getRowContactSelection(SelectionType item) {

		if (listItem.contains(item))
			return listItem.indexOf(item);

		return -1;
	}

	/**
	 * Appends without clearing, so a second call adds every present channel again; deleteListItem
	 * must be called first to rebuild the list.
	 */
	public void initListItem() {

		if (this.getPhone1() != null)
			listItem.add(SelectionType.PHONE1);

		if (this.getPhone2() != null)
			listItem.add(SelectionType.PHONE2);

		if (this.getPhone3() != null)
			listItem.add(SelectionType.PHONE3);

		if (this.getEmail() != null)
			listItem.add(SelectionType.EMAIL);

		if (this.getPager() != null)
			listItem.add(SelectionType.PAGER);

		if (this.getIm() != null)
			listItem.add(SelectionType.IM);

		if (this.getSmart() != null)
			listItem.add(SelectionType.SMART);

	}

	/**
	 * Matches the first name only, ignoring case and ignoring the last name.
	 */
	public boolean isContact(String query) {

		if (this.getFirst_name().equalsIgnoreCase(query))
			return true;

		return false;

	}

	/**
	 * 
	 * Find and get the dispositive from a contacts
	 * 
	 * @param query
	 * 
	 * @return Return: 1 to 7 according to dispositive , 0 if is not a dispositive
	 */
	public int containDispositive(String query) {

		if ((this.getPhone1() != null) && (this.getPhone1().equalsIgnoreCase(query))) {
			return 1;
		} else if ((this.getPhone2() != null) && (this.getPhone2().equalsIgnoreCase(query))) {
			return 2;
		} else if ((this.getPhone3() != null) && (this.getPhone3().equalsIgnoreCase(query))) {
			return 3;
		} else if ((this.getEmail() != null) && (this.getEmail().equalsIgnoreCase(query))) {
			return 4;
		} else if ((this.getPager() != null) && (this.getPager().equalsIgnoreCase(query))) {
			return 5;
		} else if ((this.getIm() != null) && (this.getIm().equalsIgnoreCase(query))) {
			return 6;
		} else if ((this.getSmart() != null) && (this.getSmart().equalsIgnoreCase(query))) {
			return 7;
		}
		return 0;
	}

	public void deleteListItem() {
		listItem = new ArrayList<SelectionType>();

	}
}
