/*
 * Abstract serializable group record: subclasses supply storage for id, name, description, address
 * and an Integer dbgroup value. The class itself holds only a UI selection flag, set and read
 * directly with no derivation.
 */
package uk.co.pelvafen.entity;

import java.io.Serializable;

public abstract class BaseGroup implements Serializable {

	public boolean selected = false;

	public abstract Long getId();

	public abstract String getUname();

	public abstract String getDescripcion();

	public abstract String getAddress();

	public abstract Integer getDbgroup();

	public abstract void setId(Long id);

	public abstract void setUname(String uname);

	public abstract void setDescripcion(String description);

	public abstract void setAddress(String address);

	public abstract void setDbgroup(Integer dbgroup);

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

}
