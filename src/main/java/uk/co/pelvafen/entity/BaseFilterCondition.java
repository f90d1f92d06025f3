/*
 * Abstract serializable contract for one condition record linked to a filter through a primitive
 * filterId. Field, condition, value and order are all plain strings, and subclasses supply the
 * storage.
 */
package uk.co.pelvafen.entity;

import java.io.Serializable;

public abstract class BaseFilterCondition implements Serializable{

	public abstract Long getId();
	public abstract void setId(Long id);
	public abstract long getFilterId();
	public abstract void setFilterId(long filterId);
	public abstract String getField();
	public abstract void setField(String field);
	public abstract String getCondition();
	public abstract void setCondition(String condition);
	public abstract String getValue();
	public abstract void setValue(String value);
	public abstract String getOrder();
	public abstract void setOrder(String order);
}
