// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging), which is not served here: a Service
// whose onMessageReceived the app overrides. There is no Firebase connection; a host hands a message in by calling
// onMessageReceived(new RemoteMessage(data)) on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
