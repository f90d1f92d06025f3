/*
 * Push message whose FieldID constants give the map keys for device and message details. rowID
 * sits outside the map, so createMessageComponents never writes it.
 */
package uk.co.pelvafen.entity.message;

import java.io.Serializable;

public class PushMessage extends BaseMessage implements Serializable
{
	private int rowID;

	public int getRowID()
	{
		return rowID;
	}

	public void setRowID(int rowID)
	{
		this.rowID = rowID;
	}

	public enum FieldID implements MessageTypesInt
	{
		BATTERY("device.barttery"),
		/**
		 * Shares the key "msg.lid" with MSG_LID, so both constants read and write the same map
		 * entry.
		 */
		MESSAGE_ID("msg.lid"),
		DEVICE_ID("device.id"),
		MESSAGE_DEST("msg.destination"),
		DEVICE_ADDR("device.addr"),
		MSG_TEXT("msg.text"),
		MSG_SOURCE("msg.source"),
		MSG_TYPE("msg.type"),
		DEVICE_FW("device.fw"),
		DEVICE_OS("device.os"),
		MSG_TX("msg.tx"),
		MSG_LID("msg.lid"),
		DEVICE_GPS("device.gps"),
		MSG_PART("msg.part");
		
		private String value;
		
		FieldID(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
		
	}
	
}
