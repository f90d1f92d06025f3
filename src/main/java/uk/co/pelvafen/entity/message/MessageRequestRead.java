/*
 * Read-state message extended with the account it applies to and a row id, where -1 and null mark
 * unset values.
 */
package uk.co.pelvafen.entity.message;

import java.io.Serializable;

import uk.co.pelvafen.entity.account.AccountRequest;

public class MessageRequestRead extends MessageRead implements Serializable
{
	private AccountRequest account = null;
	private int rowID = -1;

	public AccountRequest getAccount()
	{
		return account;
	}

	public void setAccount(AccountRequest account)
	{
		this.account = account;
	}

	public int getRowID() 
	{
		return rowID;
	}

	public void setRowID(int rowID) 
	{
		this.rowID = rowID;
	}
	
}
