/*
 * Opens a reply dialog on the owning history fragment when the fixed reply button is tapped,
 * passing it the current reply options keyed by integer.
 */
package uk.co.pelvafen.android.activity.handler;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.TreeMap;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.fragment.BaseHistoryFragment;

public class ReplyClickListener implements View.OnClickListener{
	
	Context ctx = null;
	BaseHistoryFragment act = null;
	/**
	 * Stays null when the one-argument constructor is used and setReplyOptions is never called,
	 * and is then passed to prepareReplyDialog as null.
	 */
	TreeMap<Integer, String> rOptionsTree;
	
	public ReplyClickListener(BaseHistoryFragment act) {
		super();
		this.act = act;
	}

	public ReplyClickListener(BaseHistoryFragment act, TreeMap<Integer, String> rOptionsTree) {
		super();
		this.act = act;
		this.rOptionsTree = rOptionsTree;
	}
	
	
	public void setReplyOptions(TreeMap<Integer, String> rOptionsTree){
		this.rOptionsTree = rOptionsTree;
	}
	public TreeMap<Integer, String> getReplyOptions(){
		return rOptionsTree;
	}
	

	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.fixedReplySelectBtn){
			Log.d("PageOne","ReplyClickListener Clicked");
			act.prepareReplyDialog(rOptionsTree).show();
		}
	}

}
