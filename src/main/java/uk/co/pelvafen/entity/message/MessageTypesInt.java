/*
 * Supplies the string key under which BaseMessage stores a field.
 */
package uk.co.pelvafen.entity.message;

public interface MessageTypesInt
{
	public String getValue();

}
