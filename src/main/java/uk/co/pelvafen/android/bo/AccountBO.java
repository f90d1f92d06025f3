/*
 * Checks a user name and password against the REST client's login on an AsyncTask, blocking the
 * caller until the result arrives. GetAuthenticate turns a non-null login reply into true, and
 * authenticate returns false when the wait is interrupted or the task fails.
 */
package uk.co.pelvafen.android.bo;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;

import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.rest.service.RestSynProviderClient;

public class AccountBO 
{
	private Context ctx;
	
	public AccountBO(Context ctx) {
		this.ctx = ctx;
	}
	
	public boolean authenticate(String user, String pwd) {
		boolean auth = false;
		AccountRequest desc = new AccountRequest(user, pwd);
		try {
			auth = new GetAuthenticate().execute(desc).get().booleanValue();
		} catch (InterruptedException e) {
			// Catching the exception cleared the interrupt flag, so it is set again for callers to
			// see.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return auth;
	}
	
	public class GetAuthenticate extends AsyncTask<AccountRequest, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(AccountRequest... accounts) {
			if(RestSynProviderClient.getInstance().login(accounts[0])!=null)
				return Boolean.TRUE;
			else 
				return Boolean.FALSE;
			
		}
	}
}
