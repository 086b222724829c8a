// Stand-in for Firebase Crashlytics (crash reporting). No Firebase project or host app is on these
// machines: nothing is uploaded; the stand-in only keeps the user id the app sets and the last
// exception it reports.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private volatile String userId;
    private volatile Throwable lastException;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    /** Keeps the last reported exception (nothing is uploaded here). */
    public void recordException(Throwable t) {
        this.lastException = t;
    }

    public String getUserId() {
        return userId;
    }
}
