/*
 * Message type whose FieldID constants supply the map keys that BaseMessage uses, with a factory
 * that fills a new message from a list of simple fields.
 */
package uk.co.pelvafen.entity.message;

import java.util.List;

import uk.co.pelvafen.gson.SimpleField;

public class Message extends BaseMessage
{
	public enum FieldID implements MessageTypesInt
	{
		ACC_OWNER("account.owner"),
		DELIVERED("delivered"),
		TS("ts"),
		ADDR_LOCAL("addr.local"),
		STATUS_DEST("status.desc"),
		STATUS("status"),
		ACC_SENDER("account.sender"),
		TYPE("type"),
		URRID("urrid"),
		TX("tx"),
		LID("lid"),
		DIR("dir"),
		RID("rid"),
		ADD_REMOTE("addr.remote"),
		CALLER_REF("caller.ref"),
		UTS("uts"),
		READ("read"),
		PART("part"),
		DISPLAYNAME("displayname"),
		TXT("txt"),
		ADDR_REM_TYPE("addr.remote.type");
				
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
	
	/**
	 * Stores each field under its id as given. A repeated id keeps the last value, and an empty
	 * list yields an empty message.
	 */
	public static Message parse(List<SimpleField> pSimpleFieldList)
	{
		Message message = new Message();
		
		for(SimpleField field : pSimpleFieldList)
		{
			message.set(field.getId(), field.get$());
		}
		
		return message;
	}

}
