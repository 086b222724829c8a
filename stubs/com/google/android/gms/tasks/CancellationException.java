// Stand-in for Google Play services' Tasks API: getResult() of a canceled task.
package com.google.android.gms.tasks;

public class CancellationException extends IllegalStateException {
    public CancellationException(String message) {
        super(message);
    }
}
