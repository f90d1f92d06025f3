package uk.co.pelvafen.p1utils.util;

import android.preference.PreferenceManager;

import java.util.TimeZone;

import uk.co.pelvafen.app.P1BaseApplication;

/**
 * Small application-wide helpers.
 */
public class AppUtils {

	/** Same preference that P1Application reads its time zone from. */
	public static final String TIMEZONE_PREF = "timezonePref";

	private AppUtils() {
	}

	/**
	 * The time zone the user picked in the "timezonePref" preference, or the device's default
	 * when none is stored or the application is not running yet. As in P1Application,
	 * TimeZone.getTimeZone gives GMT for an ID it does not recognise.
	 */
	public static TimeZone getMyTimeZone() {
		P1BaseApplication app = P1BaseApplication.getInstance();
		if (app != null) {
			String id = PreferenceManager.getDefaultSharedPreferences(app).getString(TIMEZONE_PREF, null);
			if (id != null && id.trim().length() > 0) {
				return TimeZone.getTimeZone(id.trim());
			}
		}
		return TimeZone.getDefault();
	}
}
