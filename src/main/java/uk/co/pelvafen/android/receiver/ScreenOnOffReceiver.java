package uk.co.pelvafen.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.service.ButtonMonitorService;

/**
 * One shared receiver for SCREEN_ON / SCREEN_OFF (registered by ButtonMonitorService, and by
 * P1Application.initScreenOnOffReceiver). Each power-key press toggles the screen; PRESS_COUNT
 * toggles within PRESS_WINDOW_MS start an SOS when the SOS power key is enabled.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    public static final int PRESS_COUNT = 3;
    public static final long PRESS_WINDOW_MS = 3000;

    private static ScreenOnOffReceiver instance = null;

    private String lastAction = null;
    private final long[] pressTimes = new long[PRESS_COUNT];
    private int pressIndex = 0;

    public static synchronized ScreenOnOffReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenOnOffReceiver();
        }
        return instance;
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only real toggles count; the same state twice (e.g. the instance registered from two
        // contexts) is one press.
        if (action == null || action.equals(lastAction)) {
            return;
        }
        lastAction = action;

        long now = System.currentTimeMillis();
        pressTimes[pressIndex] = now;
        pressIndex = (pressIndex + 1) % PRESS_COUNT;
        // pressTimes[pressIndex] is now the oldest of the last PRESS_COUNT toggles.
        long oldest = pressTimes[pressIndex];
        if (oldest > 0 && now - oldest <= PRESS_WINDOW_MS) {
            Arrays.fill(pressTimes, 0);
            if (ButtonMonitorService.isSosPowerKeyEnabled(context)) {
                Log.d("PageOne", "Power key SOS");
                try {
                    ((P1Application) context.getApplicationContext()).getServiceUtil().startSOS();
                } catch (Exception e) {
                    Log.e("PageOne", "Power key SOS failed", e);
                }
            }
        }
    }
}
