package uk.co.pelvafen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import uk.co.pelvafen.android.fragment.HistoryFragment;

public class HistoryDetailActivity extends P1AppCompactActivity {

	public static final String EXTRA_RECIPE_INDEX = "recipeIndex";
    private HistoryFragment details = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // A restored fragment is reused; otherwise one is built from the launching Intent and
            // added to the content root. A failure is only logged, so the activity stays open.
            details = (HistoryFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (details == null) {
                details = new HistoryFragment(getIntent());
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
            }
        } catch (Exception e) {
            Log.e("PageOne", " HistoryDetailActivity - " + e);
			e.printStackTrace();
		}
    }

    @Override
    protected boolean onP1Recieve(Context context, Intent intent) {
        // Broadcasts are forwarded to the fragment, and false is always returned.
        details.onP1Recieve(context, intent);
        return false;
    }
}
