package uk.co.pelvafen.android.sync.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the system (action android.accounts.AccountAuthenticator) to reach the Authenticator.
 */
public class AuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
