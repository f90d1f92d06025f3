/*
 * Shows a two-tab device dashboard, with a summary list and a lone-worker list, by hiding one
 * fragment and showing the other whenever the action bar changes tabs. A preferences screen is
 * opened for a result, and when it returns PREFERENCE_UPDATED both lists are asked to refresh. The
 * compose actions look up one device, or every device sharing a status, and pass them as a
 * semicolon-separated recipient string to HistoryDetailActivity. The inner RefreshUI thread posts
 * a REFRESH_LIST message to a handler about once a minute until cancelRefresh is called. Each
 * lifecycle stop point cancels that thread if it is still alive.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.handler.SmartConsoleHandler;
import uk.co.pelvafen.android.fragment.SmartLoneWorkerConsoleListFragment;
import uk.co.pelvafen.android.fragment.SmartSummaryListFragment;
import uk.co.pelvafen.p1db2.dao.SmartDeviceDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

public class SmartConsoleActivity extends P1AppCompactActivity implements ActionBar.TabListener {
    private Handler loopHandler;
    private SmartDeviceDB smartDeviceBean;
    SmartLoneWorkerConsoleListFragment lwFragement = null;
    SmartSummaryListFragment summaryFragement = null;
    ActionBar.Tab summaryListTab = null;
    ActionBar.Tab lwListTab = null;
    private Menu menu = null;
    /**
     * Periodic refresher. The thread clears this back to null itself when its loop ends.
     */
    private RefreshUI refreshThread = null;

    /**
     * Tab order fixes the positions that onTabSelected switches on: summary is position 0 and lone
     * worker is position 1. Any failure during tab setup is logged and does not stop the activity.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_console_activity);
        setTitle("Device Dashboard");
        try {
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            summaryListTab = getSupportActionBar().newTab();
            summaryListTab.setText("Summary");
            lwListTab = getSupportActionBar().newTab();
            lwListTab.setText("Lone Worker");
            summaryListTab.setTabListener(this);
            lwListTab.setTabListener(this);
            getSupportActionBar().addTab(summaryListTab, true);
            getSupportActionBar().addTab(lwListTab);
        } catch (Exception e) {
            Log.e("PageOne", "Prob C Service", e);
        }
    }

    public void onResume(){
        super.onResume();
    }

    public void onPause(){
        // onPause, onStop and onDestroy each cancel the refresher. The isAlive check skips a
        // thread that was never started or has already ended.
        if (refreshThread!=null&&refreshThread.isAlive()) refreshThread.cancelRefresh();
        super.onPause();
    }

    protected void onStop(){
        if (refreshThread!=null&&refreshThread.isAlive()) refreshThread.cancelRefresh();
        super.onStop();
    }

    protected void onDestroy(){
        if (refreshThread!=null&&refreshThread.isAlive()) refreshThread.cancelRefresh();
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lw_menu, menu);
        this.menu = menu;


        return true;
    }

    /**
     * The base class gets the first chance at the item. The preferences entry is handled only when
     * the base class returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("PageOne", "onOptionsItemSelected");
        boolean retVal = super.onOptionsItemSelected(item);
        if (!retVal) {
            if (item.getItemId() == R.id.lwMenOptions)
            {
                showPreferences();
                return true;
            }
        }
        return retVal;
    }

    public void showPreferences() {
        Intent i = new Intent(getBaseContext(), SmartConsolePreferenceActivity.class);
        // PREFERENCE_NOT_CHANGED is passed here as the request code. onActivityResult looks only
        // at the result code.
        startActivityForResult(i, SmartConsolePreferenceActivity.PREFERENCE_NOT_CHANGED);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("PageOne", "Got reault = "+requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The preference screen already sets PREFERENCE_UPDATED in its onCreate, so a normal
        // return from it takes this branch even when the sort order was left unchanged. The
        // SORT_ORDER value is only logged here.
        if (resultCode == SmartConsolePreferenceActivity.PREFERENCE_UPDATED){
            String sortOpt = data.getStringExtra("SORT_ORDER");
            summaryFragement.refreshList();
            lwFragement.refreshList();
            Log.d("PageOneE PREF", "Sort Order Changed To "+sortOpt);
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
     * Keeps the chosen device and switches to the lone-worker tab. Selecting that tab runs
     * onTabSelected for position 1, which shows the lone-worker fragment.
     */
    public void showLoneWorker(SmartDeviceDB sd){
        smartDeviceBean = sd;

        lwListTab.select();

    }

    /**
     * The supplied transaction is not used. A fresh one is begun on the support fragment manager
     * and committed at once. It hides the other list rather than removing it, so both fragments
     * stay attached.
     */
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d("ActionBarTabsActivity", "tab " + tab.getPosition()
                + " clicked");
        if (tab.getPosition() == 0) {
            FragmentManager sfm = getMyActivity().getSupportFragmentManager();
            ft = sfm.beginTransaction();
            ft.hide(lwFragement);
            ft.show(summaryFragement);
            ft.commit();
        } else if (tab.getPosition() == 1) {
            FragmentManager sfm = getMyActivity().getSupportFragmentManager();


            ft = sfm.beginTransaction();
            ft.hide(summaryFragement);
            ft.show(lwFragement);
            ft.commit();

        }
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d("ActionBarTabsActivity", "tab " + tab.getPosition()
                + " un-clicked");

    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {


    }

    /**
     * Created on first request and reused afterwards, so every caller gets the same
     * SmartConsoleHandler bound to this activity.
     */
    public Handler getLoopHandler(){
        if (loopHandler==null){
            loopHandler = new SmartConsoleHandler(this);
        }
        return loopHandler;
    }

    public void refreshData(){
        Log.d("PageOne", "REFRESH DATA!!!");
        summaryFragement.reSyncData(true);
    }

    /**
     * Returns null when the lookup throws, so callers must treat null the same as an empty result.
     * The cast assumes the provider returns an ArrayList.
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
    public void composeStatusMessage(View button, SmartDeviceDB member) {

        // The recipients are every device that shares this member's presence status. Each device
        // is followed by "; ", so devices A and B give "A; B; ".
        String status = member.getPresence_status();
        ArrayList<SmartDeviceDB> statusMembers = getStatusMembers(status);
        // A failed lookup (null) and an empty one both end here, with a toast and no compose
        // screen.
        if (statusMembers == null || statusMembers.size()<=0){
           Toast.makeText(getMyContext(),"No device availalbe with a status of "+status, Toast.LENGTH_LONG).show();
            return;
        }
        String to = "";
        for(SmartDeviceDB sm : statusMembers){
            to+= sm.getDevice();
            to+="; ";
        }

        Intent idb = new Intent(this.getMyContext(), HistoryDetailActivity.class);
        Bundle conData = new Bundle();

        conData.putString("TYPE", "COMPOSE_TO");
        conData.putString("TO", to);
        conData.putString("SENDER", "Status Compose");
        idb.putExtras(conData);

        composeConversationMessage(idb);
    }

    /**
     * Builds the same compose request as composeStatusMessage, but addressed to this one device
     * only.
     */
    public void composeMessage(View button, SmartDeviceDB member){
        String device = member.getDevice();
        Intent idb = new Intent(this.getMyContext(), HistoryDetailActivity.class);
        Bundle conData = new Bundle();

        conData.putString("TYPE", "COMPOSE_TO");
        conData.putString("TO", device);
        conData.putString("SENDER", "Status Compose");
        idb.putExtras(conData);

        composeConversationMessage(idb);
    }


    public void composeConversationMessage(Intent i){
        // Started for a result with request code 1. onActivityResult checks only the result code,
        // not the request code.
        startActivityForResult(i, 1);
    }

    /**
     * run is synchronized and waits on the thread object itself. wait releases that monitor, which
     * lets the synchronized cancelRefresh get in, clear the flag and wake the thread.
     */
    public class RefreshUI extends Thread{
        private Handler loopHandler = null;
        private boolean serviceActive = false;
        public RefreshUI(Handler loopHandler){
            this.loopHandler = loopHandler;
        }

        public synchronized void run(){
            serviceActive = true;
            while (serviceActive){
                try {
                    this.wait(60000);
                    // The flag is checked again after waking, so a cancel, which also ends the
                    // wait early, does not send one last update.
                    if (serviceActive) requestListUpdate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Clears the activity's reference, so the lifecycle checks no longer see this thread.
            refreshThread = null;
        }
        public synchronized void cancelRefresh(){
            serviceActive = false;
            this.notifyAll();
        }
        public void requestListUpdate(){
            // The message carries TASK=REFRESH_LIST in its data bundle and is handled on the
            // handler's own thread, not this one.
            Message msg = loopHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("TASK", "REFRESH_LIST");
            msg.setData(bundle);
            loopHandler.sendMessage(msg);
        }
    }

    private P1AppCompactActivity getMyActivity(){
        return this;
    }

}
