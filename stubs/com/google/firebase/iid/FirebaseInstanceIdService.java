// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), which is not served here: a Service whose
// onTokenRefresh the app overrides. There is no Firebase connection, so nothing refreshes the token by itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
