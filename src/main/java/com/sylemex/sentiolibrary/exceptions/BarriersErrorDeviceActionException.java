/*
 * A checked exception under FailureDeviceActionException, so a catch of that base also catches it;
 * its constructors forward message and cause unchanged.
 */
package com.sylemex.sentiolibrary.exceptions;

public class BarriersErrorDeviceActionException extends FailureDeviceActionException {

    public BarriersErrorDeviceActionException() {
    }

    public BarriersErrorDeviceActionException(String message) {
        super(message);
    }

    public BarriersErrorDeviceActionException(Throwable cause) {
        super(cause);
    }

    public BarriersErrorDeviceActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
