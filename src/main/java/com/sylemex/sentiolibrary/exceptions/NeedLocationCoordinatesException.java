/*
 * A checked subtype of FailureDeviceActionException, caught along with its siblings through that
 * base type; its constructors only forward message and cause.
 */
package com.sylemex.sentiolibrary.exceptions;

public class NeedLocationCoordinatesException extends FailureDeviceActionException {

    public NeedLocationCoordinatesException() {
    }

    public NeedLocationCoordinatesException(String message) {
        super(message);
    }

    public NeedLocationCoordinatesException(Throwable cause) {
        super(cause);
    }

    public NeedLocationCoordinatesException(String message, Throwable cause) {
        super(message, cause);
    }
}
