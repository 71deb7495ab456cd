// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), which is not served here: a push message built
// from the key/value pairs it arrives with. As on the wire, "from" is the sender and "gcm.notification.title" /
// "gcm.notification.body" make the notification part; the other pairs are the data.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> message) {
        data = new HashMap<>(message);
        from = data.remove("from");
        String title = data.remove("gcm.notification.title");
        String body = data.remove("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        public String getTitle() {
            return title;
        }
    }
}
