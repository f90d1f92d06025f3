/*
 * Turns Handler messages into calls on a BaseHistoryFragment: a Bundle whose TASK equals
 * REFRESH_LIST, in any letter case, reloads the list through loadDataList(false).
 * PopupMessageDialog sends that message after a delete. Any exception, including the null task
 * when TASK is absent, is logged and swallowed, so it never propagates out of handleMessage.
 */
package uk.co.pelvafen.android.activity.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import uk.co.pelvafen.android.fragment.BaseHistoryFragment;

public class HistoryFragmentHandler extends Handler
{
    BaseHistoryFragment mActivity =null;


    public HistoryFragmentHandler(BaseHistoryFragment _mActivity)
    {
        this.mActivity =_mActivity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        try
        {


            // process incoming messages here
            Bundle dataMap = msg.getData(); // Read Map bundle data
            String task = dataMap.getString("TASK");
            handleEvent(dataMap , task);
        }
        catch(Exception e)
        {
            Log.d("PageOne", "Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    protected void handleEvent(Bundle dataMap, String task) throws Exception
    {

        if(task.equalsIgnoreCase("REFRESH_LIST"))
        {
            mActivity.loadDataList(false);

        }

        return;

    }
}
