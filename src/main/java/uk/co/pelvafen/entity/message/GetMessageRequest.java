/*
 * Serializable request for fetching messages, carrying the sync start, mode, paging start and
 * batch size, the account and an optional remote row id. Numbers default to -1 and references to
 * null to mark values that were not given.
 */
package uk.co.pelvafen.entity.message;

import java.io.Serializable;

import uk.co.pelvafen.entity.account.AccountRequest;

public class GetMessageRequest implements Serializable
{
	private int syncFrom = -1;
	private int mode = -1; 
	private int startIndex = -1;
	private int bartchSize = -1;
	/**
	 * Serialized along with the request when set, so its type must be Serializable for Java
	 * serialization to succeed.
	 */
	private AccountRequest mAccountRecord = null;
	private String remoteRowID = null;

	public GetMessageRequest()
	{
	}
	
	/**
	 * Passes every argument through its setter and leaves remoteRowID null until setRemoteRowID is
	 * called.
	 */
	public GetMessageRequest(int pSyncFrom, int pMode, int pStartIndex, int pBatchSize, AccountRequest pAccountRecord)
	{
		setSyncFrom(pSyncFrom);
		setMode(pMode);
		setStartIndex(pStartIndex);
		setBartchSize(pBatchSize);
		setAccountRecord(pAccountRecord);
	}
	
	public String getRemoteRowID()
	{
		return remoteRowID;
	}

	public void setRemoteRowID(String pRemoteRowID)
	{
		remoteRowID = pRemoteRowID;
	}

	public int getSyncFrom() 
	{
		return syncFrom;
	}
	
	public void setSyncFrom(int syncFrom)
	{
		this.syncFrom = syncFrom;
	}
	
	public int getMode() 
	{
		return mode;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public int getStartIndex()
	{
		return startIndex;
	}

	public void setStartIndex(int startIndex)
	{
		this.startIndex = startIndex;
	}

	public int getBartchSize()
	{
		return bartchSize;
	}

	public void setBartchSize(int bartchSize)
	{
		this.bartchSize = bartchSize;
	}

	public AccountRequest getAccountRecord()
	{
		return mAccountRecord;
	}

	public void setAccountRecord(AccountRequest mAccountRecord)
	{
		this.mAccountRecord = mAccountRecord;
	}
}
