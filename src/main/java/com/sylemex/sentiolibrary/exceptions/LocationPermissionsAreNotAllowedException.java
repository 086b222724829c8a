/*
 * A checked exception extending Exception directly, outside the FailureDeviceActionException
 * family, so handlers for that base miss it; its constructors only forward.
 */
package com.sylemex.sentiolibrary.exceptions;

public class LocationPermissionsAreNotAllowedException extends Exception {

    public LocationPermissionsAreNotAllowedException() {
    }

    public LocationPermissionsAreNotAllowedException(String message) {
        super(message);
    }

    public LocationPermissionsAreNotAllowedException(Throwable cause) {
        super(cause);
    }

    public LocationPermissionsAreNotAllowedException(String message, Throwable cause) {
        super(message, cause);
    }
}
