/*
 * Pairs an account request with a registration ID in a serializable holder, filled either through
 * the two-argument constructor or through the empty constructor and its setters.
 */
package uk.co.pelvafen.entity.smartdevice;

import java.io.Serializable;

import uk.co.pelvafen.entity.account.AccountRequest;

public class SendRegistrationRequest implements Serializable
{
	private AccountRequest account;
	private String registrationID;

	public SendRegistrationRequest()
	{

	}

	public SendRegistrationRequest(AccountRequest ar, String id)
	{
		account = ar;
		registrationID = id;
	}

	/**
	 * Named for an account record, this getter and its setter use the same account field as the
	 * constructor.
	 */
	public AccountRequest getAccountRecord()
	{
		return account;
	}

	public void setAccountRecord(AccountRequest value)
	{
		this.account = value;
	}

	public String getRegistrationID()
	{
		return registrationID;
	}

	public void setRegistrationID(String value)
	{
		this.registrationID = value;
	}

}
