/*
 * Message whose fields live in one map, keyed by the string each MessageTypesInt constant returns.
 * The typed setters store String, Integer or Long values. parse copies every field of a
 * MessageComponents into the map, and createMessageComponents writes each map entry back out as a
 * SimpleField.
 */
package uk.co.pelvafen.entity.message;

import java.io.Serializable;
import java.util.HashMap;

import uk.co.pelvafen.gson.SimpleField;
import uk.co.pelvafen.gson.pushmessage.MessageComponents;

public class BaseMessage implements Serializable
{
	protected HashMap<String, Object> messageMap;

	public BaseMessage()
	{
		messageMap = new HashMap<String, Object>();
	}

	public HashMap<String, Object> getMessageMap()
	{
		return messageMap;
	}

	public void setMessageMap(HashMap<String, Object> messageMap)
	{
		this.messageMap = messageMap;
	}
	
	public void set(MessageTypesInt fieldID, String val)
	{
		messageMap.put(fieldID.getValue(), val);
	}
	
	public void set(MessageTypesInt fieldID, int val)
	{
		messageMap.put(fieldID.getValue(), Integer.valueOf(val));
	}
	
	public void set(MessageTypesInt fieldID, long val)
	{
		messageMap.put(fieldID.getValue(), Long.valueOf(val));
	}
	
	
	public void set(String fieldID, Object val)
	{
		messageMap.put(fieldID, val);
	}
	
	public String getAsString(MessageTypesInt fieldID)
	{
		return ((String) messageMap.get(fieldID.getValue()));
	}
	
	/**
	 * Casts the stored value, so a missing key throws NullPointerException, and a value stored as
	 * another type, such as text or a Long, throws ClassCastException.
	 */
	public int getAsInt(MessageTypesInt fieldID)
	{
		return ((Integer) messageMap.get(fieldID.getValue())).intValue();
	}
	
	/**
	 * A value stored through the int setter is an Integer, so this Long cast fails on it.
	 */
	public long getAsLong(MessageTypesInt fieldID)
	{
		return ((Long) messageMap.get(fieldID.getValue())).longValue();
	}
	
	public void parse(MessageComponents pMessageComponents)
	{
		// A field whose id repeats overwrites the earlier one, leaving the last value.
		for(int x = 0; x < pMessageComponents.getField().size(); x++)
		{
			set(pMessageComponents.getField().get(x).getId(), pMessageComponents.getField().get(x).get$());
		}
	}
	
	public MessageComponents createMessageComponents()
	{
		MessageComponents messageComponents = new MessageComponents();
		
		// HashMap order is unspecified, so fields do not come out in insertion order. Each value
		// is written out in its string form.
		for(String key : messageMap.keySet())
		{
			Object value = messageMap.get(key);
			messageComponents.setFieldComponent(new SimpleField(key, value == null ? null : value.toString()));
		}
		
		return messageComponents;
	}

}
