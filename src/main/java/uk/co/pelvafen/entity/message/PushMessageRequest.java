package uk.co.pelvafen.entity.message;

import java.io.Serializable;
import java.util.HashMap;

import uk.co.pelvafen.entity.account.AccountRequest;

/**
 * A push message plus the account it is sent for. Serializable because it travels as the
 * "Request" extra to RestProviderService.
 */
public class PushMessageRequest extends PushMessage implements Serializable
{
	private AccountRequest account = null;

	public AccountRequest getAccount()
	{
		return account;
	}

	public void setAccount(AccountRequest account)
	{
		this.account = account;
	}

	/**
	 * Raw on purpose: callers use the same map both as a Map&lt;String, String&gt; (every value put
	 * into a push message is text) and as the HashMap&lt;String, Object&gt; of BaseMessage.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public HashMap getMessageMap()
	{
		return super.getMessageMap();
	}

}
