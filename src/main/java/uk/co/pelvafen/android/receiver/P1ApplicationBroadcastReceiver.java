package uk.co.pelvafen.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.pelvafen.android.application.P1Application;

/**
 * Registered by P1Application.initBroadcastReceiver for the app's own callback broadcasts
 * (P1Application.broadCastInfo, FCMListenerService.sendUIUpdate); hands each one to
 * P1Application.onP1DefaultReceive.
 */
public class P1ApplicationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((P1Application) context.getApplicationContext()).onP1DefaultReceive(context, intent);
    }
}
