/*
 * Runs one kind of background sync for an account; the kind is fixed at construction by
 * serviceType. onPerformSync first asks AccountManager for an auth token, then looks up the local
 * AccountDB record for the service named in resources. It then hands off to the matching manager.
 * After a contact or template sync the account's synched-at time is set, and a contact sync also
 * posts completion events on EventBus. Each P1Sync*Service in this package builds one adapter with
 * its own serviceType and gives its binder to the system.
 */
package uk.co.pelvafen.android.sync.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

import org.apache.http.ParseException;
import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.sync.platform.ContactManager;
import uk.co.pelvafen.android.sync.platform.FirebaseManager;
import uk.co.pelvafen.android.sync.platform.MessageManager;
import uk.co.pelvafen.android.sync.platform.SmartDeviceManager;
import uk.co.pelvafen.android.sync.platform.TemplateManager;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;

public class P1SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "PageOne";
    private final Context mContext;
    private final AccountManager mAccountManager;
    /**
     * Set at the start of every sync and reused as the synched-at value, so that stamp records
     * when the sync began, not when it ended.
     */
    private Date mLastUpdated;
    /**
     * Values for serviceType; each service in this package passes exactly one of them.
     */
    public static final int SYNC_CONTACTS = 0;
    public static final int SYNC_TEMPLATES = 1;
    public static final int SYNC_MESSAGES = 2;
    public static final int SYNC_SMART_DEVICES = 3;
    public static final int SYNC_FIREBASE = 4;

    private int serviceType = -1;

    /**
     * Creates a sync adapter that runs the sync selected by serviceType.
     */
    public P1SyncAdapter(Context context, int serviceType, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
        // Any value other than 0 to 4 matches no branch in onPerformSync: the token fetch and
        // account lookup still run, then nothing is synced.
        this.serviceType = serviceType;
        mAccountManager = AccountManager.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // blockingGetAuthToken blocks this worker thread and its token is discarded, so the call
        // only checks that the account can authenticate. With notifyAuthFailure set to true, the
        // system may show a notification asking the user to sign in.
        try {
            // get the auth token for the current account
            mAccountManager.blockingGetAuthToken(account,
                    "uk.co.pelvafen.sync", true);


            // Taken before any manager runs and reused for every synched-at stamp below.
            mLastUpdated = new Date();


            Resources resources = mContext.getResources();
            // The service name from resources chooses which stored account record is used; the
            // Account passed in supplies only its name and the event payloads.
            String accountService = resources.getString(R.string.serviceType);


            AccountDB accountdb = DbProviderClientSyn.getInstance().findAccountByService(accountService);
            // A missing record ends the sync without counting anything in syncResult, so the
            // framework sees no error.
            if (accountdb==null)
            {
                Log.e(TAG, "P1SyncAdapter - Error sync messages.  Account is NULL.");
                return;
            }

            if (serviceType == P1SyncAdapter.SYNC_CONTACTS) {
                Log.d(TAG, "Calling contactManager's sync contacts");

                ContactManager contactManager = new ContactManager();
                contactManager.syncContacts(account.name);
                // The stamp is set whether or not the contact sync worked, because no result from
                // syncContacts is checked.
                accountdb.setContact_synched_at(mLastUpdated.getTime());
                // Two events go out after the sync returns: a database event, and a REST event
                // with status 200, one for each kind of listener.
                EventBus.getDefault().post(new P1DbEvent(account, DBEventType.SYNC_CONTACT_COMPLETE));
                EventBus.getDefault().post(new P1RestEvent(RestEventType.SYNC_CONTACT_COMPLETE, account, 200, ""));
            } else if (serviceType == P1SyncAdapter.SYNC_MESSAGES) {
                Log.d(TAG, "Calling messageManager's sync messages");
                MessageManager messageManager = new MessageManager();
                // Message and smart-device syncs set no synched-at stamp and record no failure in
                // syncResult.
                messageManager.syncMessages(account.name);
            } else if (serviceType == P1SyncAdapter.SYNC_SMART_DEVICES) {
                Log.d(TAG, "Calling smartDeviceManager's sync devices");
                SmartDeviceManager manager = new SmartDeviceManager();
                manager.syncSmartDevices(account.name);
            }else if (serviceType == P1SyncAdapter.SYNC_TEMPLATES) {
                Log.d(TAG, "Calling templateManager's sync templates");
                TemplateManager templateManager = new TemplateManager();
                // A false result is counted as an I/O error, which marks the run as failed for the
                // sync framework.
                if (templateManager.syncTemplates(account.name)) {
                    accountdb.setTemplate_synched_at(mLastUpdated.getTime());
                } else {
                    syncResult.stats.numIoExceptions++;
                }
            }else if (serviceType == P1SyncAdapter.SYNC_FIREBASE) {
                Log.d(TAG, "Calling Firebase registration's sync templates");
                FirebaseManager fireBaseManager = new FirebaseManager();
                fireBaseManager.syncRegistration();
            }
        } catch (final AuthenticatorException e) {
            // Only these checked exceptions are caught. SmartDeviceManager and TemplateManager
            // catch their own; TemplateManager reports a failure by its result.
            syncResult.stats.numAuthExceptions++;
            Log.e(TAG, "AuthenticatorException", e);
        } catch (final OperationCanceledException e) {
            // A cancelled token request is logged but not counted in syncResult.
            Log.e(TAG, "OperationCanceledExcetpion", e);
        } catch (final IOException e) {
            Log.e(TAG, "IOException", e);
            syncResult.stats.numIoExceptions++;
        } catch (final ParseException e) {
            syncResult.stats.numParseExceptions++;
            Log.e(TAG, "ParseException", e);
        }
    }

    /**
     * Casts the application context, which throws ClassCastException if the app's Application
     * class is not a P1Application.
     */
    public P1Application getP1Application() {
        return (P1Application) mContext.getApplicationContext();
    }
}
