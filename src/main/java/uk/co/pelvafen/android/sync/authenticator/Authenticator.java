package uk.co.pelvafen.android.sync.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Authenticator for account type "uk.co.pelvafen.ACCOUNT" (bound by AuthenticatorService).
 * The login screen is AuthenticatorActivity. The REST calls carry the password itself, so the
 * "uk.co.pelvafen.sync" auth token is the stored token or else the account's password.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    public static final String ACCOUNT_TYPE = "uk.co.pelvafen.ACCOUNT";
    public static final String AUTHTOKEN_TYPE = "uk.co.pelvafen.sync";

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        return loginIntentBundle(response, null, authTokenType);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        if (!AUTHTOKEN_TYPE.equals(authTokenType)) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        AccountManager am = AccountManager.get(mContext);
        String token = am.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(token)) {
            token = am.getPassword(account);
        }
        if (TextUtils.isEmpty(token)) {
            // Nothing stored: ask the user to log in again.
            return loginIntentBundle(response, account.name, authTokenType);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    /**
     * AuthenticatorActivity reads username, authtokenType, confirmCredentials, ID, AUTO_CONNECT
     * and CLOSE_ON_CANCEL; its onResume needs the extras to be present.
     */
    private Bundle loginIntentBundle(AccountAuthenticatorResponse response, String username, String authTokenType) {
        Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, username);
        intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(AuthenticatorActivity.PARAM_CONFIRMCREDENTIALS, false);
        intent.putExtra("ID", "Authenticator");
        intent.putExtra("AUTO_CONNECT", false);
        intent.putExtra("CLOSE_ON_CANCEL", false);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }
}
