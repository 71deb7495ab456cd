// Stand-in for Play services' WearableListenerService (com.google.android.gms.wearable), which is not served here: a
// Service whose onConnectedNodes the app overrides. No watch is connected, so nothing calls it.
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public abstract class WearableListenerService extends Service {
    public void onConnectedNodes(List<Node> connectedNodes) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
