/*
 * Abstract location record: subclasses supply storage for a located message's id, times, sender
 * and remote address details, transaction id, direction and coordinates. Latitude and longitude
 * are boxed Doubles. Unlike most entity bases here, it is not Serializable and adds no behaviour
 * of its own.
 */
package uk.co.pelvafen.entity;

public abstract class BaseLocation {

	public abstract Long getId();

	public abstract Long getDate_time_milli();

	public abstract String getUname();

	public abstract Integer getRemote_id();

	public abstract String getDisplay_name();

	public abstract Integer getType_id();

	public abstract String getMessagetext();

	public abstract String getRemote_address();

	public abstract String getRemote_address_name();

	public abstract Long getTransactionid();

	public abstract Integer getDirection();

	public abstract Double getLatitude();

	public abstract Double getLongitude();

	public abstract void setId(Long id);

	public abstract void setDate_time_milli(Long date_time_milli);

	public abstract void setUname(String uname);

	public abstract void setRemote_id(Integer remote_id);

	public abstract void setDisplay_name(String display_name);

	public abstract void setType_id(Integer type_id);

	public abstract void setMessagetext(String messagetext);

	public abstract void setRemote_address(String remote_address);

	public abstract void setRemote_address_name(String remote_address_name);

	public abstract void setTransactionid(Long transactionid);

	public abstract void setDirection(Integer direction);

	public abstract void setLatitude(Double latitude);

	public abstract void setLongitude(Double longitude);
}
