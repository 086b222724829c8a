// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException: a failed Play
// services call with its Status (shrunk field c, as the app's code reads it).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /** The failed call's status. */
    public final Status c;

    public ApiException(Status status) {
        super(status.d + ": " + (status.message != null ? status.message : ""));
        this.c = status;
    }
}
