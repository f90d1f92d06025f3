/*
 * Checks how the app starts. The launcher path through the permission guide must end on the login
 * form with the user name field and sign-in button shown. Pressing back on the first screen must
 * leave no activity on top after 1.3 seconds and no dialog.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import uk.co.pelvafen.android.activity.LoginActivity;

@RunWith(AppProcessRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughThePermissionGuideToTheLoginForm() {
        AppHost host = new AppHost();
        Activity shown = Journeys.toLoginForm(host, null);
        assertEquals(LoginActivity.class, shown.getClass());
        assertTrue(shown.findViewById(R.id.etUserName).isShown());
        assertTrue(shown.findViewById(R.id.btnSingIn).isShown());
    }

    @Test
    public void backOnTheSplashLeavesTheAppWithNothingOpeningAfter() {
        AppHost host = new AppHost();
        host.launch().onBackPressed();
        assertNull(host.waitFor(1300));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
