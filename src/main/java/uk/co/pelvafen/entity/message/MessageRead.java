/*
 * Message holding the field keyed "read.urrids", which is read and written through BaseMessage's
 * map.
 */
package uk.co.pelvafen.entity.message;

public class MessageRead extends BaseMessage
{
	
	public enum FieldID implements MessageTypesInt
	{
		READ_URRIDS("read.urrids");
				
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
