package org.apache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keep-alive tick for the signed-in user: FragmentActivity registers it for
 * {@link Intent#ACTION_TIME_TICK} (once a minute) when the main screen starts and
 * unregisters it in onDestroy.
 */
public class PingReceiver extends BroadcastReceiver {
    private final int userId;
    private long lastPing;

    public PingReceiver(int userId) {
        this.userId = userId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            return;
        }
        lastPing = System.currentTimeMillis();
        Log.d("PingReceiver", "ping user " + userId + " at " + lastPing);
    }
}
