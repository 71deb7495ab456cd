// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), which is not served here: getInstance() is the
// instance and getToken() the push token, a random id made once per run (there is no Firebase server to issue one).
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
