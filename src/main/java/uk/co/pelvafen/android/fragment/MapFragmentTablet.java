/*
 * A plain fragment that inflates the simple map layout and offers helpers to reach the application
 * or close the app through the hosting activity. postCreated runs right after inflation as a hook
 * and is empty here.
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

public class MapFragmentTablet extends Fragment{
    public static final String TAG = "PageOne";
    private LayoutInflater inflator = null;
    private View fragView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.w("PageOne Start", this.getClass().getSimpleName() + "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflator = inflater;
        fragView = inflater.inflate(R.layout.map_p1_simple, container, false);
        postCreated();
        return fragView;
    }

    public void postCreated() {
    }
    public P1Application getP1Application(){
        // Requires the fragment to be attached, and the cast requires the application to be a
        // P1Application.
        return (P1Application)this.getActivity().getApplication();
    }

    public void finish (){
        Log.d(TAG, "SmartConsoleListFragment, Activity Finished");
        this.closeP1App();
    }

    public void closeP1App(){
        // Closes the app only when the host is a P1AppCompactActivity. Any other host is left
        // untouched.
        FragmentActivity fa = this.getActivity();
        if (fa instanceof P1AppCompactActivity){
            ((P1AppCompactActivity)fa).closeMyApp();
        }
    }
}
