package uk.co.pelvafen.entity.account;

import java.io.Serializable;

/**
 * Serializable pairing of an account with the presence status text to send for it.
 */
public class SendStatusRequest implements Serializable
{
	private AccountRequest account;
	private String status;

	public SendStatusRequest()
	{

	}

	public SendStatusRequest(AccountRequest ar, String status)
	{
		this.account = ar;
		this.status = status;
	}

	public AccountRequest getAccountRecord()
	{
		return account;
	}

	public void setAccountRecord(AccountRequest value)
	{
		this.account = value;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String value)
	{
		this.status = value;
	}

}
