package org.apache.firebase;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import unnamed.ApiClient;
import unnamed.Counter;
import com.google.gson.annotations.Expose;
import com.google.gson.Gson;
import android.support.v4.content.LocalBroadcastManager;
import com.google.gson.annotations.SerializedName;
import org.java_websocket.handshake.ServerHandshake;
import unnamed.UserSession;
import org.java_websocket.client.WebSocketClient;

public class NginxService extends Service {

    private WebSocketClient socket;
    private String host;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkConnected()) {
                fetchPushSettings();
            }
        }
    };

    private void fetchPushSettings() {
        ApiClient.newRequest("GetPushSettings")
                .sendTyped(new ApiClient.TypedResultListener<PushSettings>() {
                    @Override
                    public void onFailure(String error) {
                        fetchPushSettings();
                    }

                    @Override
                    public void onSuccess(PushSettings result) {
                        host = result.scheme +
                                result.pushIp + ":" + result.port +
                                result.path + UserSession.getInstance().getUser().userId;

                        if (result.moduleEnable) {
                            connectSocket();
                        }

                        Log.d("Tobin", "host " + host);
                    }
                });
    }

    private void handleMessage(String messageJson) {
        try {
            Counter counter = new Gson().fromJson(messageJson, Counter.class);
            if (counter != null) {
                broadcastFollowers(counter.getCount());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void broadcastFollowers(String count) {
        Intent updateIntent = new Intent(FcmService.uiUpdateAction);
        updateIntent.putExtra("followers", count);

        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    private void connectSocket() {
        try {
            URI url = new URI(host);

            if (socket != null) {
                socket.close();
            }
            socket = new WebSocketClient(url) {
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d("Tobin", "Socket onClose code = " + code + " reason = " + reason + " remote = " + remote);

                    if (remote) {
                        socket = null;
                        connectSocket();
                    }
                }

                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.d("Tobin", "Socket onOpen");
                }

                @Override
                public void onError(Exception ex) {
                    Log.d("Tobin", "Socket onError");
                    ex.printStackTrace();
                }

                @Override
                public void onMessage(String message) {
                    Log.d("Tobin", "Socket send " + message);
                    handleMessage(message);
                }
            };

            Log.d("Tobin", "Socket is opening");
            socket.connect();

        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Tobin", "service onDestroy");

        if (socket != null) {
            socket.close();
        }

        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        return Service.START_NOT_STICKY;
    }

    class PushSettings {
        @Expose
        @SerializedName(value = "module_enable")
        private boolean moduleEnable;

        @Expose
        @SerializedName(value = "push_ip")
        private String pushIp;

        @Expose
        @SerializedName(value = "port")
        private String port;

        @Expose
        @SerializedName(value = "scheme")
        private String scheme;

        @Expose
        @SerializedName(value = "path")
        private String path;
    }

}
