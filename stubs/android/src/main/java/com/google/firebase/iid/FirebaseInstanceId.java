// Stand-in for Firebase's FirebaseInstanceId (firebase-iid is not served): holds the token the push service last delivered.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Null until a token has been delivered (see FirebaseMessagingService.deliverToken). */
    public String getToken() {
        return token;
    }

    /** Called by FirebaseMessagingService when the push service hands out a new token. */
    public void onTokenDelivered(String token) {
        this.token = token;
    }
}
