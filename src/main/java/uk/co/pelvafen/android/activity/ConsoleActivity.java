package uk.co.pelvafen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.handler.SmartConsoleHandler;
import uk.co.pelvafen.android.fragment.ConsoleTabbedFragment;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

/**
 * Device dashboard: the paged twin of SmartConsoleActivity. It hosts ConsoleTabbedFragment
 * (page 0 "Devices", page 1 "Lone Worker") and offers the same refresh and compose API to the
 * list rows (MySmartDashClickListener) and to SmartConsoleHandler.
 */
public class ConsoleActivity extends P1AppCompactActivity {

    private static final int LONE_WORKER_PAGE = 1;

    private Handler loopHandler;
    private ConsoleTabbedFragment consoleFragment = null;
    private RefreshUI refreshThread = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Device Dashboard");

        // No layout of its own: the tabbed fragment fills the content view. After a restore the
        // fragment manager has already re-added it.
        consoleFragment = (ConsoleTabbedFragment) getSupportFragmentManager().findFragmentByTag(ConsoleTabbedFragment.TAG);
        if (consoleFragment == null) {
            consoleFragment = ConsoleTabbedFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, consoleFragment, ConsoleTabbedFragment.TAG)
                    .commit();
        }
    }

    public void onResume(){
        super.onResume();
        if (refreshThread == null) {
            refreshThread = new RefreshUI(getLoopHandler());
            refreshThread.start();
        }
    }

    public void onPause(){
        if (refreshThread != null) {
            refreshThread.cancelRefresh();
            refreshThread = null;
        }
        super.onPause();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lw_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles Up; anything it leaves is checked for the options entry.
        boolean retVal = super.onOptionsItemSelected(item);
        if (!retVal && item.getItemId() == R.id.lwMenOptions) {
            showPreferences();
            return true;
        }
        return retVal;
    }

    public void showPreferences() {
        Intent i = new Intent(getBaseContext(), SmartConsolePreferenceActivity.class);
        startActivityForResult(i, SmartConsolePreferenceActivity.PREFERENCE_NOT_CHANGED);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // SmartConsolePreferenceActivity always answers PREFERENCE_UPDATED, with the new
        // consoleSortPref value in SORT_ORDER; the lists read the preference themselves.
        if (resultCode == SmartConsolePreferenceActivity.PREFERENCE_UPDATED){
            consoleFragment.refreshList();
            Log.d("PageOneE PREF", "Sort Order Changed To " + (data == null ? null : data.getStringExtra("SORT_ORDER")));
        }
    }

    public Context getMyContext(){
        return this.getBaseContext();
    }

    public void closeMyApp(){
        super.closeMyApp();
        super.finish();
    }

    /**
     * Lone-worker button of a device row: shows the Lone Worker page.
     */
    public void showLoneWorker(SmartDeviceDB sd){
        if (consoleFragment.mViewPager != null) {
            consoleFragment.mViewPager.setCurrentItem(LONE_WORKER_PAGE);
        }
    }

    /**
     * Created lazily and reused, so the activity has one handler for its whole life.
     */
    public Handler getLoopHandler(){
        if (loopHandler == null){
            loopHandler = new SmartConsoleHandler(this);
        }
        return loopHandler;
    }

    /**
     * Called by SmartConsoleHandler on REFRESH_LIST: reloads the pages already created.
     */
    public void refreshData(){
        Log.d("PageOne", "REFRESH DATA!!!");
        consoleFragment.refreshList();
    }

    /**
     * Returns null if the lookup throws.
     */
    public ArrayList<SmartDeviceDB> getStatusMembers(String status){
        ArrayList<SmartDeviceDB> statusMembers = null;
        try {
            statusMembers = (ArrayList<SmartDeviceDB>) DbProviderClientSyn.getInstance().findMembersByStatus(status);
        } catch (Exception e) {
            Log.e("PageOne", "loadDataList", e);
        }
        return statusMembers;
    }

    /**
     * Composes to every device with the same presence status, e.g. "A; B; ".
     */
    public void composeStatusMessage(View button, SmartDeviceDB member) {
        String status = member.getPresence_status();
        ArrayList<SmartDeviceDB> statusMembers = getStatusMembers(status);
        if (statusMembers == null || statusMembers.size() <= 0){
            Toast.makeText(getMyContext(), "No device availalbe with a status of " + status, Toast.LENGTH_LONG).show();
            return;
        }
        String to = "";
        for (SmartDeviceDB sm : statusMembers){
            to += sm.getDevice();
            to += "; ";
        }
        composeConversationMessage(getComposeIntent(to));
    }

    public void composeMessage(View button, SmartDeviceDB member){
        composeConversationMessage(getComposeIntent(member.getDevice()));
    }

    private Intent getComposeIntent(String to) {
        Intent idb = new Intent(this.getMyContext(), HistoryDetailActivity.class);
        Bundle conData = new Bundle();
        conData.putString("TYPE", "COMPOSE_TO");
        conData.putString("TO", to);
        conData.putString("SENDER", "Status Compose");
        idb.putExtras(conData);
        return idb;
    }

    public void composeConversationMessage(Intent i){
        startActivityForResult(i, 1);
    }

    /**
     * Background timer: every 60 s it posts a REFRESH_LIST message to the handler until
     * cancelRefresh is called.
     */
    public class RefreshUI extends Thread{
        private Handler loopHandler = null;
        private boolean serviceActive = true;

        public RefreshUI(Handler loopHandler){
            this.loopHandler = loopHandler;
        }

        public synchronized void run(){
            while (serviceActive){
                try {
                    this.wait(60000);
                    if (serviceActive) requestListUpdate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public synchronized void cancelRefresh(){
            serviceActive = false;
            this.notifyAll();
        }

        public void requestListUpdate(){
            Message msg = loopHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("TASK", "REFRESH_LIST");
            msg.setData(bundle);
            loopHandler.sendMessage(msg);
        }
    }

}
