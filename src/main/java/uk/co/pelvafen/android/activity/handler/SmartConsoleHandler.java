/*
 * Refreshes whichever console activity it was built for when a message's bundle carries the task
 * REFRESH_LIST, in any letter case.
 */
package uk.co.pelvafen.android.activity.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import uk.co.pelvafen.android.activity.ConsoleActivity;
import uk.co.pelvafen.android.activity.SmartConsoleActivity;

public class SmartConsoleHandler extends Handler{
	
	SmartConsoleActivity mSmartActivity = null;
	ConsoleActivity mConsoleActivity = null;
	
	public SmartConsoleHandler(ConsoleActivity mMPA){
		mConsoleActivity = mMPA;
	}
	public SmartConsoleHandler(SmartConsoleActivity mMPA){
		mSmartActivity = mMPA;
	}

	@Override
	public void handleMessage(Message msg) {
		try{
			Bundle data = msg.getData();
			// A missing TASK key gives null here, and the exception from equalsIgnoreCase is
			// caught and logged above.
			String task = data.getString("TASK");
			handleEvent(data, task);
		}catch(Exception e){
			Log.d("PageOne", "Error:"+ e.getMessage());
			e.printStackTrace();
		}
	}
	
	protected void handleEvent(Bundle data,String task) throws Exception{
		
		if(task.equalsIgnoreCase("REFRESH_LIST")){
			// Each constructor sets only one activity, so at most one of these branches runs.
			if(mSmartActivity != null){
				mSmartActivity.refreshData();
			}else if(mConsoleActivity != null){
				mConsoleActivity.refreshData();
			}
			
		}
		
	}

}
