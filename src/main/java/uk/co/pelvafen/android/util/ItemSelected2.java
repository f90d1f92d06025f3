/*
 * Wraps one selected entry (a contact, group or filter record) together with a name, a dispositive
 * string and an int type. The typeObject field, 1, 2 or 3, records which kind the held object is.
 * The typed getters check typeObject and return null for any other kind. The setters store the
 * object and set typeObject, and for groups and filters they also force type to 8 or 9. Each
 * unSelect method casts the held object to its kind and clears the selected flag, so callers must
 * pick the one matching typeObject.
 */
package uk.co.pelvafen.android.util;

import java.io.Serializable;

import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;

public class ItemSelected2 implements Serializable {

	String name;
	
	String dispositive;
	
	int type;
	
	int typeObject; //1: ContactDB 2: GroupDB 3: FilterDB
	
    Object object;  
    
    public int getTypeObject() {
		return typeObject;
	}

	public ItemSelected2() {
    	
    }
	
	/**
	 * Only a contact can be supplied at construction; typeObject becomes 1 and the given type is
	 * kept.
	 */
	public ItemSelected2(String name, String dispositive, int type, ContactDB object) {
		this.name = name;
		this.dispositive = dispositive;
		this.type = type;
		this.object = object;
		this.typeObject = 1;
	}

	public void unSelectContact()
    {
    	 ContactDB contact = (ContactDB) object;
    	 // A contact's flag is cleared for this item's type value, unlike groups and filters,
    	 // which each have a single selected flag.
    	 contact.setItemSelected(type, Boolean.FALSE);
    	 
    }
    
    public void unSelectGroup()
    {
    	 GroupDB group = (GroupDB) object;
    	 group.setSelected(Boolean.FALSE);
    	 
    }
	
    public void unSelectFilter()
    {
    	 FilterDB filter = (FilterDB) object;
    	 filter.setSelected(Boolean.FALSE);
    	 
    }
    
    public ContactDB getContactDB()
    {
    	if(typeObject == 1)
    		return (ContactDB) object;
    	else
    		return null;
    }
    
    public GroupDB getGroupDB()
    {
    	if(typeObject == 2)
    		return (GroupDB) object;
    	else
    		return null;
    }
    
    public FilterDB getFilterDB()
    {
    	if(typeObject == 3)
    		return (FilterDB) object;
    	else
    		return null;
    }
    
    /**
     * Unlike the group and filter setters, this leaves type unchanged.
     */
    public void setContactDB(ContactDB object)
    {
    	this.object = object;
    	typeObject = 1;
    }
	
    public void setGroupDB(GroupDB object)
    {
    	this.object = object;
    	typeObject = 2;
    	//SOLVE THE TYPE
    	type = 8;
    }
    
    public void setFilterDB(FilterDB object)
    {
    	this.object = object;
    	typeObject = 3;
    	//SOLVE THE TYPE
    	type = 9;
    }
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDispositive() {
		return dispositive;
	}

	public void setDispositive(String dispositive) {
		this.dispositive = dispositive;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	
}
