/*
 * Abstract Application that records itself in a static field during onCreate, so other code can
 * reach it through getInstance. Subclasses supply the account, credential and location-sharing
 * operations.
 */
package uk.co.pelvafen.app;

import android.app.Application;

public abstract class P1BaseApplication extends Application{

	public static final String APP_UPDATE_ACTION = "uk.co.pelvafen.android.application.P1Application";
	private static P1BaseApplication p1BaseApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		p1BaseApplication = this;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static P1BaseApplication getInstance() {
		return p1BaseApplication;
	}


	public abstract void clearServiceUtilAccount();
	public abstract String getPassword();
	public abstract String getUser_2();
	public abstract void setLocationSharingEnabled(boolean enabled);
	public abstract void resetLocationSharingEnabled();
}
