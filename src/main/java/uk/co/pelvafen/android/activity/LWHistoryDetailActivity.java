/*
 * Shows lone worker history by hosting one LWHistoryFragment, built from the launching intent, in
 * the activity's content area, and passes each received broadcast on to that fragment.
 */
package uk.co.pelvafen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import uk.co.pelvafen.android.fragment.LWHistoryFragment;

public class LWHistoryDetailActivity extends P1AppCompactActivity {

	private LWHistoryFragment details = null;
	public static final String EXTRA_RECIPE_INDEX = "recipeIndex";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a configuration change the fragment manager has already restored the fragment, so
		// it is looked up first and a new one is only added when none exists.
		details = (LWHistoryFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (details == null) {
			details = new LWHistoryFragment(getIntent());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
		}
	}

	@Override
	protected boolean onP1Recieve(Context context, Intent intent) {
		details.onP1Recieve(context, intent);
		return false;
	}

}
