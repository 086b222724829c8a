/*
 * A checked exception that is the parent of seven of the exceptions shown here, so one catch
 * covers them all; its constructors forward to Exception.
 */
package com.sylemex.sentiolibrary.exceptions;

public class FailureDeviceActionException extends Exception {

    public FailureDeviceActionException() {
    }

    public FailureDeviceActionException(String message) {
        super(message);
    }

    public FailureDeviceActionException(Throwable cause) {
        super(cause);
    }

    public FailureDeviceActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
