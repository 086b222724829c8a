// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException: a failed Play
// services call with its Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /** The failed call's status. */
    public final Status mStatus;

    public ApiException(Status status) {
        super(status.statusCode + ": " + (status.message != null ? status.message : ""));
        this.mStatus = status;
    }
}
