// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult.StatusListener
// (shrunk name c_2): a callback told when a pending result completes.
package com.google.android.gms.common.api;

public interface c_2 {
    void onComplete(Status status);
}
