/*
 * Shows the SOS layout as a fragment with no further setup, since postCreated is empty; finish
 * asks the hosting activity to close the app when that activity is a P1AppCompactActivity.
 */
package uk.co.pelvafen.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.P1AppCompactActivity;
import uk.co.pelvafen.android.application.P1Application;

public class SosFragmentTablet extends Fragment {

	public static final String TAG = "PageOne";
	
	private LayoutInflater inflator = null;	

	// Inflated View
	private View fragView = null;

	public SosFragmentTablet() {
	}

	/**
	 * The int argument is not kept, so this builds the same fragment as the no-argument
	 * constructor.
	 */
	public SosFragmentTablet(int i) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();

	}	


	@Override
	public View onCreateView(LayoutInflater inflator_, ViewGroup container,
			Bundle savedInstanceState) {

		Log.w("PageOne Start", getClass().getSimpleName() + "onCreateView");
		
		super.onCreateView(inflator_, container, savedInstanceState);

		inflator = inflator_;

		fragView = inflator_.inflate(R.layout.sos, container, false);

		// An empty hook, called once the layout has been inflated.
		postCreated();

		return fragView;
	}	

	public P1Application getP1Application() {
		return (P1Application) getActivity().getApplication();
	}	

	public void postCreated() {
	}


	public void finish() {
		Log.d(TAG, "SmartConsoleListFragment, Activity Finished");
		closeP1App();
	}

	public void closeP1App() {
		final FragmentActivity activity = getActivity();
		// Does nothing when the fragment is detached or hosted by any other kind of activity.
		if (activity instanceof P1AppCompactActivity) {
			((P1AppCompactActivity) activity)
			.closeMyApp();
		}
	}	
}
