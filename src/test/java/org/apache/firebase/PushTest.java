package org.apache.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.apache.android.AppDriver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import unnamed.FriendsStore;
import unnamed.LastMessage;
import unnamed.LocalizedStrings;
import unnamed.R;
import unnamed.UserSession;

/** Push messages (FcmService), the push token (FcmTokenSender) and the followers socket (NginxService). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppDriver d;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        notifications = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void strangersMessageIsNotifiedSavedAndCountedAndTheTokenIsSent() throws Exception {
        d.launch();
        assertTrue(d.screen(), d.runUntil(() -> d.find(R.id.et_date) != null, 30_000));
        int me = UserSession.getInstance().getUser().userId;
        Robolectric.buildService(FcmTokenSender.class).create().get().onTokenRefresh();
        assertTrue(d.runUntil(() -> FirebaseInstanceId.getInstance().getToken().equals(d.backend.gcmToken(me)), 10_000));
        d.type(R.id.et_date, "1990");
        d.find(R.id.btn_ok).performClick();
        assertTrue(d.runUntil(() -> d.shows(LocalizedStrings.enter_name), 30_000));
        d.editText().setText("Tester");
        d.tap(LocalizedStrings.save);
        assertTrue(d.runUntil(() -> d.shows(LocalizedStrings.chat), 10_000));
        FriendsStore.deleteFriend(1003); // other tests in this JVM may have chatted with her

        push(d.backend.sendMessage(1003, me, "Hola"));
        assertTrue(d.runUntil(() -> "1".equals(badge(R.id.new_messages)), 10_000));
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Carla", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hola", n.extras.getString(Notification.EXTRA_TEXT));
        List<LastMessage> saved = FriendsStore.getInstance().queryAllLastMessages();
        assertEquals(1003, saved.get(0).getSenderId());
        assertEquals("Hola", saved.get(0).getText());
    }

    @Test
    public void eachNotificationOpensItsSendersChatABlockedSenderIsDroppedFollowerPushesSetTheBadge() throws Exception {
        d.signIn("1990", "Tester");
        assertTrue(d.runUntil(() -> d.shows(LocalizedStrings.chat), 10_000));
        int me = UserSession.getInstance().getUser().userId;
        FriendsStore.clearFriends();
        push(d.backend.sendMessage(1001, me, "Hallo"));
        push(d.backend.sendMessage(1002, me, "Hi"));
        assertTrue(d.runUntil(() -> shadowOf(notifications).size() == 2, 10_000));
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            String sender = n.extras.getString(Notification.EXTRA_TITLE);
            d.controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
            assertTrue(sender, d.runUntil(() -> sender.equals(
                    ((TextView) d.activity().findViewById(R.id.title)).getText().toString()), 10_000));
            d.activity().onBackPressed();
            assertTrue(d.runUntil(() -> d.shows(LocalizedStrings.chat), 10_000));
        }

        FriendsStore.blockFriend(1002);
        int[] updates = {0};
        LocalBroadcastManager.getInstance(d.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter(FcmService.uiUpdateAction));
        push(d.backend.sendMessage(1002, me, "Again"));
        d.runFor(1000);
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(0, updates[0]);
        int saved = FriendsStore.getInstance().queryAllLastMessages().size();

        push(Map.of("type", "update_followers", "followers_count", "3"));
        assertTrue(d.runUntil(() -> "3".equals(badge(R.id.my_followers)), 5_000));
        push(Map.of("type", "update_followers", "followers_count", "0"));
        assertTrue(d.runUntil(() -> badge(R.id.my_followers) == null, 5_000));

        push(Map.of("message", "{\"other\": {}}"));
        push(Map.of("message", "not json"));
        d.runFor(500);
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(saved, FriendsStore.getInstance().queryAllLastMessages().size());
    }

    @Test
    public void pushSocketCountsFollowersForTheSignedInUser() throws Exception {
        d.signIn("1990", "Tester");
        int me = UserSession.getInstance().getUser().userId;
        d.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the system's part
        ServiceController<NginxService> service = startedService(NginxService.class);
        // a new user starts with the two followers the backend gives
        assertTrue(d.screen(), d.runUntil(() -> "2".equals(badge(R.id.my_followers)), 10_000));
        String url = "ws://127.0.0.1:" + (android.net.Uri.parse(d.app.getString(R.string.base_url)).getPort() + 1)
                + "/push/" + me;
        assertTrue(ShadowLog.getLogsForTag("Tobin").stream().anyMatch(l -> l.msg.equals("host " + url)));
        int opened = d.backend.count("socket:" + me);
        d.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));   // connected again: a new socket
        assertTrue("the first socket closes", d.runUntil(
                () -> d.backend.count("socket:" + me) == opened + 1 && d.backend.sockets(me) == 1, 10_000));

        assertEquals(3, d.backend.addFollower(me, 1002));
        assertTrue(d.runUntil(() -> "3".equals(badge(R.id.my_followers)), 10_000));

        service.destroy(); // as the activity's onDestroy stops it: the socket closes for good
        d.runFor(500);
        d.backend.addFollower(me, 1003);
        d.runFor(1000);
        assertEquals("3", badge(R.id.my_followers));
    }

    private void push(Map<String, String> data) {
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The text of a toolbar badge, null while it is hidden. */
    private String badge(int id) {
        TextView view = d.activity().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The host's part: creates and starts the service the app asked to start. */
    private <T extends Service> ServiceController<T> startedService(Class<T> type) {
        for (Intent next; (next = shadowOf(d.app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildService(type, next).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("the app did not start " + type.getSimpleName());
    }
}
