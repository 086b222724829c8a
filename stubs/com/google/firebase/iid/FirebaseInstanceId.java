// Stand-in for Firebase's FirebaseInstanceId: hands out a push token. Firebase Cloud Messaging and
// the Play services host app are not on these machines, so the token is made here, once per process
// (a random id), and push messages reach the app only when a caller delivers them to
// ZalnovelFCMService. Members as the app's code calls them: getInstance(), getToken() (also per
// sender and scope), getId(), metadata (isGmscorePresent(): never here), startSync() (nothing to
// sync with here).
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private static String id;

    public final Metadata metadata = new Metadata();
    private String token;

    /** The Play services metadata: whether a host that delivers push is present. */
    public static final class Metadata {
        public boolean isGmscorePresent() {
            return false;
        }
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The instance id (the part of the token before ':'). */
    public static synchronized String getId() {
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        }
        return id;
    }

    /** The push token of this app install. */
    public synchronized String getToken() {
        if (token == null) {
            token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** The push token for a sender and scope; this stand-in has one token per install for all of them. */
    public String getToken(String senderId, String scope) throws java.io.IOException {
        // Sender and scope are ignored here; Firebase issues a separate token for each pair.
        return getToken();
    }

    /** Starts a token sync with the push host; there is none here. */
    public void startSync() {
    }
}
