// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult and its
// StatusListener: a callback told when a pending result completes.
package com.google.android.gms.common.api;

public abstract class PendingResult {
    public interface StatusListener {
        void onComplete(Status status);
    }
}
