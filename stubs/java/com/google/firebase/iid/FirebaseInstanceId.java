/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (no served version fits the
 * app): the process-wide instance and its token, which here is generated locally once.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() { return token; }
}
