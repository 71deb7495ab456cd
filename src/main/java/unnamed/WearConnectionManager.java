/*
 * Tracks wearable connection events by listening for two local broadcast actions and passing them
 * on to a Listener. On a connection it also sends an "AndroidWear" request naming the device
 * model. Constructing it registers the receiver and starts WearService at once. unregister undoes
 * both, so it belongs once at the end of the owner's use.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.apache.android.wear.WearService;

public class WearConnectionManager {
    /**
     * Created before the constructor sets listener, but it only receives after register runs, by
     * which time listener is set.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "android.wear.disconnect":
                    listener.onDisconnected();
                    break;
                case "android.wear.connected":{
                    // getStringExtra returns null when no "node" extra is present, so model can be
                    // null here.
                    String model = intent.getStringExtra("node");
                    listener.onConnected();
                    ApiClient.newRequest("AndroidWear")
                            .addParam("model", model)
                            .send();
                    break;
                }
            }
        }
    };

    private Context context;
    private WearConnectionManager.Listener listener;
    private LocalBroadcastManager localBroadcastManager;

    public WearConnectionManager(Context context, WearConnectionManager.Listener listener) {
        this.context = context;
        this.listener = listener;
        register();
    }

    protected void register() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.wear.disconnect");
        filter.addAction("android.wear.connected");
        localBroadcastManager.registerReceiver(receiver, filter);
        // Registering first means the receiver is already listening when the service starts.
        context.startService(new Intent(context, WearService.class));
    }

    public void unregister() {
        localBroadcastManager.unregisterReceiver(receiver);
        // Uses the same manager instance and receiver as register, which must have run; the
        // constructor guarantees this.
        context.stopService(new Intent(context, WearService.class));
    }

    public interface Listener{
        void onConnected();
        void onDisconnected();
    }
}
