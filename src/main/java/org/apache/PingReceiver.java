package org.apache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PingReceiver extends BroadcastReceiver {
    private final int userId;

    public PingReceiver(int userId) {
        this.userId = userId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            return;
        }
        Log.d("PingReceiver", "ping user " + userId + " at " + System.currentTimeMillis());
    }
}
