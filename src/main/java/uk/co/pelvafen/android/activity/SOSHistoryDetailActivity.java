package uk.co.pelvafen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import uk.co.pelvafen.android.fragment.SOSHistoryFragment;

public class SOSHistoryDetailActivity extends P1AppCompactActivity
{
 private SOSHistoryFragment details = null;
	
	public static final String EXTRA_RECIPE_INDEX = "recipeIndex";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	
			// A restored fragment is reused; otherwise one reads its data from the launching intent
			// and fills the content root.
			details = (SOSHistoryFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			if (details == null) {
				details = new SOSHistoryFragment(this.getIntent());
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
			}
		
	}

	
	protected boolean onP1Recieve(Context context,Intent intent)
	{
		// Forwards to the fragment and always returns false.
		details.onP1Recieve(context,intent);
		return false;
	}


	
}
