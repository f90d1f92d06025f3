/*
 * Turns Handler messages into calls on a ResponderActivity: a Bundle whose TASK equals
 * REFRESH_LIST, in any letter case, reloads the conversation fragment's member list. Exceptions
 * from handling, such as those raised by a message without TASK, are logged and dropped.
 */
package uk.co.pelvafen.android.activity.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import uk.co.pelvafen.android.activity.ResponderActivity;

public class MessageServiceFragmetnHandler extends Handler
{
    ResponderActivity mActivity =null;


    /**
     * Leaves mActivity null, so the guard in handleEvent ignores REFRESH_LIST messages.
     */
    public MessageServiceFragmetnHandler()
    {

    }
    public MessageServiceFragmetnHandler(ResponderActivity _mActivity)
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
            // Reload the conversation member list
            if (mActivity != null)
            {
                mActivity.getConversationFragment().loadMemberListData();
            }
        }

        return;

    }
}
