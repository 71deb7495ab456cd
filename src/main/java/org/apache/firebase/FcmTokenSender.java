package org.apache.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import unnamed.ApiClient;
import unnamed.UserInfo;
import unnamed.UserSession;

public class FcmTokenSender extends FirebaseInstanceIdService {

    private void sendTokenToServer(String token) {
        UserInfo user = UserSession.getInstance().getUser();

        if (user != null) {
            ApiClient.newRequest("UpdateUserGcmToken")
                    .addParam("device_id", user.deviceId)
                    .addParam("gcm_token", token)
                    .send();
        }
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Tobin", "Refreshed token received");

        sendTokenToServer(refreshedToken);
    }
}
