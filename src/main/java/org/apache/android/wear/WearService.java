package org.apache.android.wear;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import unnamed.GoogleApiClient;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.Node;
import unnamed.NodeApi;
import unnamed.Wearable;
import unnamed.WearableListenerService;

public class WearService extends WearableListenerService {

    private GoogleApiClient apiClient;
    private LocalBroadcastManager localBroadcastManager;

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d("Wear", "onConnected");
            loadNodes();
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    private void loadNodes() {
        Log.d("Wear_", "getNodes");
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(apiClient).await();
                List<Node> nodes = result.getNodes();

                if (nodes.size() > 0) {
                    Log.d("Wear_", "Size > 0 " + nodes.get(0).getId());
                    broadcastNode("android.wear.connected", nodes.get(0).getId());
                } else {
                    Log.d("Wear_", "Size = 0");
                }
            }
        }).start();
    }

    private void broadcastNode(String action, String node) {
        Intent intent = new Intent(action);
        intent.putExtra("node", node);

        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onConnectedNodes(List<Node> list) {
        Log.d("Wear_", "onConnectedNodes");
        if (list.size() > 0) {
            broadcastNode("android.wear.connected", list.get(0).getId());
        } else if (list.size() == 0) {
            broadcastNode("android.wear.disconnect", "");
        }
        super.onConnectedNodes(list);
    }

    @Override
    public void onCreate() {
        Log.d("Wear_", "onCreate");
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(connectionCallbacks)
                .build();
        apiClient.connect();
    }

    @Override
    public void onDestroy() {
        Log.d("Wear_", "onDestroy");

        apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Wear_", "onStartCommand");
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("Wear_", "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }
}
