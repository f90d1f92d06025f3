/*
 * Exercises the SOS screen opened from the main screen's sosIB button and the SOS conversation
 * screen for alice, whose configuration has SOS on. start builds a SafetySteps signed in as alice,
 * and stop closes it. s.host drives the screens, while s.device and s.deviceNumber give alice's
 * device fields. A send is judged by the Sos, SosTime and TxID fields, and a closed countdown by
 * the newest media player reaching END.
 */
package uk.co.pelvafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import uk.co.pelvafen.android.activity.ResponderActivity;
import uk.co.pelvafen.android.activity.SOSHistoryDetailActivity;
import uk.co.pelvafen.android.activity.SosActivity;

/** J20 SosActivity and J21 the SOS conversation, for alice (sos on), against the stand-in server. */
@RunWith(AppProcessRunner.class)
public class SosTest {
    private SafetySteps s;

    @Before
    public void start() throws Exception {
        s = new SafetySteps();
        s.signIn("alice");
    }

    @After
    public void stop() {
        s.close();
    }

    private boolean beeping() {
        // The newest MediaPlayer in s.players is taken as the countdown beep, and it counts as
        // beeping only when started and looping.
        MediaPlayer beep = s.players.get(s.players.size() - 1);
        return shadowOf(beep).getState() == ShadowMediaPlayer.State.STARTED && beep.isLooping();
    }

    private void assertBeepReleased() {
        // END is the state of a released player, so this checks that leaving the countdown
        // released the beep.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(s.players.get(s.players.size() - 1)).getState());
    }

    @Test
    public void sosButtonCountsDownWithTheBeepAndSendClosesOnTheSosResult() throws Exception {
        s.host.click(R.id.sosIB);
        assertEquals(SosActivity.class, s.host.top().getClass());
        assertTrue(s.host.visibleTexts().contains("01:00"));
        assertTrue(beeping());
        AudioManager audio = (AudioManager) s.host.app.getSystemService(Context.AUDIO_SERVICE);
        // Opening the SOS screen must raise the music stream to its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Three seconds of simulated time take the countdown from 01:00 to 00:57.
        s.host.waitFor(3000);
        assertTrue(s.host.visibleTexts().contains("00:57"));

        s.host.top().findViewById(R.id.sendBtn).performClick();
        assertTrue(s.host.visibleTexts().contains("Status: SOS Sent!"));
        assertBeepReleased();
        s.until(() -> s.host.top() instanceof ResponderActivity);
        assertEquals("1", s.device("alice", "Sos"));
        assertTrue(s.host.visibleTexts().contains("SOS Help Requested"));
    }

    @Test
    public void sosIsSentFromAPhoneWhoseSimReportsNoNumber() throws Exception {
        shadowOf(s.host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) s.host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // A null line number covers a SIM that reports no number, and the SOS must still reach the
        // server.
        shadowOf(phone).setLine1Number(null);
        s.host.click(R.id.sosIB);
        s.host.click(R.id.sendBtn);
        s.until(() -> s.host.top() instanceof ResponderActivity && "1".equals(s.device("alice", "Sos")));
        assertTrue(s.host.visibleTexts().contains("SOS Help Requested"));
    }

    @Test
    public void cancelBackAndTheCountdownsEndCloseWithoutSending() throws Exception {
        s.host.click(R.id.sosIB);
        s.host.click(R.id.cancelBtn);
        assertEquals(ResponderActivity.class, s.host.top().getClass());
        assertBeepReleased();

        s.host.click(R.id.sosIB);
        s.host.top().onBackPressed();
        assertEquals(ResponderActivity.class, s.host.settle().getClass());
        assertBeepReleased();

        s.host.click(R.id.sosIB);
        // The countdown runs sixty seconds. At 59 s the SOS screen is still open, and 1.5 s later
        // it has closed itself.
        s.host.waitFor(59_000);
        assertEquals(SosActivity.class, s.host.top().getClass());
        s.host.waitFor(1_500);
        assertEquals(ResponderActivity.class, s.host.top().getClass());
        assertBeepReleased();

        s.quiet();
        // After all three ways out of the screen, alice's Sos and TxID are still 0.
        assertEquals("0", s.device("alice", "Sos"));
        assertEquals("0", s.device("alice", "TxID"));
    }

    @Test
    public void sosConversationRequestsCancelsSendsNowAndSendsATypedMessage() throws Exception {
        s.host.click(R.id.sosIB);
        s.host.click(R.id.sendBtn);
        s.until(() -> s.host.top() instanceof ResponderActivity && "1".equals(s.device("alice", "Sos")));
        s.clickRow("SOS CENTRE");
        assertEquals(SOSHistoryDetailActivity.class, s.host.top().getClass());
        View countDown = s.host.top().findViewById(R.id.sosCountDownLayout);
        View send = s.host.top().findViewById(R.id.sosSendLayout);

        s.host.click(R.id.sosSendRequestBtn);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals(View.GONE, send.getVisibility());
        assertTrue(s.host.visibleTexts().contains("01:00"));
        assertTrue(beeping());
        s.host.click(R.id.sosCancelBtn);
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals(View.VISIBLE, send.getVisibility());
        assertBeepReleased();

        s.host.click(R.id.sosSendRequestBtn);
        // Letting the countdown run past 60 s in the conversation brings back the send layout and
        // releases the beep. SosTime and TxID are read afterwards as the baseline for the next
        // send.
        s.host.waitFor(61_000);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertBeepReleased();
        s.quiet();
        long sosTime = s.deviceNumber("alice", "SosTime");
        long tx = s.deviceNumber("alice", "TxID");

        s.host.click(R.id.sosSendRequestBtn);
        // Send now skips the countdown. SosTime must rise and TxID go up by one, for example from
        // 4 to 5, and a second "SOS Help Requested" row must appear.
        s.host.click(R.id.sosSendNowBtn);
        assertBeepReleased();
        s.until(() -> s.deviceNumber("alice", "SosTime") > sosTime);
        assertEquals(tx + 1, s.deviceNumber("alice", "TxID"));
        assertEquals(2, s.host.visibleTexts().stream().filter("SOS Help Requested"::equals).count());

        // A typed message is one more transaction, so TxID reaches the baseline plus two, and no
        // countdown text remains on screen.
        s.type("Need help");
        s.until(() -> s.deviceNumber("alice", "TxID") == tx + 2);
        assertTrue(s.host.visibleTexts().contains("Need help"));
        assertFalse(s.host.visibleTexts().contains("01:00"));

        s.host.click(R.id.sosSendRequestBtn);
        s.host.top().onBackPressed();   // leaving the thread during the countdown silences the beep
        assertEquals(ResponderActivity.class, s.host.settle().getClass());
        assertBeepReleased();
    }
}
