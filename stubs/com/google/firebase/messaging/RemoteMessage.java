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

    /** getFrom. */
    public String a() {
        return from;
    }

    /** getData. */
    public Map<String, String> b() {
        return data;
    }

    /** getNotification: null when the message has no notification part. */
    public Notification c() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** getBody. */
        public String a() {
            return body;
        }

        /** getTitle. */
        public String b() {
            return title;
        }
    }
}
