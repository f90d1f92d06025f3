/*
 * Answers device questions through static methods. SDK thresholds come straight from
 * Build.VERSION.SDK_INT, while orientation and screen size are read from the application context's
 * current Configuration. A lazily created singleton holds that context for isLandscape, whereas
 * isTablet fetches the context itself, and the combined checks just AND two of these answers.
 */
package uk.co.pelvafen.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import uk.co.pelvafen.app.P1BaseApplication;

/**
 * Utility class to check if the API levels of the different Android releases
 * 
 */
public class CompatibilityUtil {

	private static CompatibilityUtil compatibilityUtil = null;
	public Context ctx = null;

	public CompatibilityUtil() {
		ctx = P1BaseApplication.getInstance().getApplicationContext();

	}

	/**
	 * Builds the shared instance on the first call, capturing the application context from
	 * P1BaseApplication; every later call returns that same object.
	 */
	public static CompatibilityUtil getInstance() throws NullPointerException {
		if (compatibilityUtil == null) {
			compatibilityUtil = new CompatibilityUtil();
		}
		return compatibilityUtil;
	}

	/**
	 * gets the value of Build.VERSION.SDK_INT.
	 * 
	 * @return Build.VERSION.SDK_INT
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isFroyo() {
		return getSdkVersion() >= 8;

	}

	public static boolean isHoneycomb() {
		return getSdkVersion() >= 11;

	}

	public static boolean isLandscape() {
		return CompatibilityUtil.getInstance().ctx.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet() {
		Context ctx = P1BaseApplication.getInstance().getApplicationContext();
		
		// Masking keeps only the size bits of screenLayout, so large and xlarge both count as a
		// tablet while small and normal do not.
		return (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isTabletAndLandscape() {
		return CompatibilityUtil.isTablet() && CompatibilityUtil.isLandscape();
	}

	public static boolean isHoneycombTablet() {
		Context ctx = CompatibilityUtil.getInstance().ctx;
		return CompatibilityUtil.isHoneycomb() && CompatibilityUtil.isTablet();
	}

}
