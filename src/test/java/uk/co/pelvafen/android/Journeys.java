package uk.co.pelvafen.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

/** Test helper: the steps a person takes from the launcher, shared by the job tests. */
public class Journeys {

    /** Launcher, splash, permission guide (OK), permission prompt (allow): the login form. */
    public static Activity toLoginForm(AppHost host, String serverUrl) {
        if (serverUrl != null) {
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("URL", serverUrl).commit();
        }
        host.launch();
        host.waitFor(1300);
        host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        return host.grantRequestedPermissions();
    }

    /** The launcher again, the permissions granted before: splash, then the login form (which may sign in by itself). */
    public static Activity reopen(AppHost host) {
        host.launch();
        return host.waitFor(1300);
    }

    /** Fills the login form, accepts the terms and signs in. */
    public static Activity signIn(AppHost host, String user, String password) {
        Activity login = host.top();
        ((TextView) login.findViewById(R.id.etUserName)).setText(user);
        ((TextView) login.findViewById(R.id.etPass)).setText(password);
        CheckBox terms = login.findViewById(R.id.termsCB);
        if (!terms.isChecked()) terms.performClick();
        return host.click(R.id.btnSingIn);
    }
}
