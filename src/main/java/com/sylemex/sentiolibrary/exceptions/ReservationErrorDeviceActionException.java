/*
 * A checked subtype of FailureDeviceActionException with no added state; a catch of the base type
 * covers it, and its constructors only forward.
 */
package com.sylemex.sentiolibrary.exceptions;

public class ReservationErrorDeviceActionException extends FailureDeviceActionException {

    public ReservationErrorDeviceActionException() {
    }

    public ReservationErrorDeviceActionException(String message) {
        super(message);
    }

    public ReservationErrorDeviceActionException(Throwable cause) {
        super(cause);
    }

    public ReservationErrorDeviceActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
