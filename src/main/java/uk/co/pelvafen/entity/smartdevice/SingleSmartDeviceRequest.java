/*
 * Carries a smart device ID and a description together with an account request, as a serializable
 * holder built either by the three-argument constructor or by the empty constructor plus setters.
 */
package uk.co.pelvafen.entity.smartdevice;

import java.io.Serializable;

import uk.co.pelvafen.entity.account.AccountRequest;

public class SingleSmartDeviceRequest implements Serializable
{

	private String smartDeviceID;
	private String description;
	private AccountRequest account;

	public SingleSmartDeviceRequest()
	{

	}

	/**
	 * Argument order is device ID, description, then account, unlike the registration request,
	 * which takes the account first.
	 */
	public SingleSmartDeviceRequest(String deviceID, String desc, AccountRequest ar)
	{
		smartDeviceID = deviceID;
		description = desc;
		account = ar;

	}

	public String getSmartDeviceID()
	{
		return smartDeviceID;
	}

	public void setSmartDeviceID(String value)
	{
		this.smartDeviceID = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}

	/**
	 * Despite the record name, this returns the account field set by the constructor or
	 * setAccountRecord.
	 */
	public AccountRequest getAccountRecord()
	{
		return account;
	}

	public void setAccountRecord(AccountRequest value)
	{
		this.account = value;
	}

}
