/*
 * Stand-in for Google's FirebaseInstanceId (firebase-iid). The real one gets the device's push token
 * from Google Play services and Google's servers, which can't be had here: this one makes a random
 * token once per instance.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
