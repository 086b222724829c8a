/*
 * A checked FailureDeviceActionException subtype carrying nothing beyond message and cause, so a
 * handler for the base type also receives it.
 */
package com.sylemex.sentiolibrary.exceptions;

public class NeedsInternetConnectionDeviceActionException extends FailureDeviceActionException {

    public NeedsInternetConnectionDeviceActionException() {
    }

    public NeedsInternetConnectionDeviceActionException(String message) {
        super(message);
    }

    public NeedsInternetConnectionDeviceActionException(Throwable cause) {
        super(cause);
    }

    public NeedsInternetConnectionDeviceActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
