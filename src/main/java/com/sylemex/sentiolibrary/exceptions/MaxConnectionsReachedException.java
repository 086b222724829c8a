/*
 * A checked FailureDeviceActionException subtype with no extra fields; its four constructors hand
 * message and cause to the parent unchanged.
 */
package com.sylemex.sentiolibrary.exceptions;

public class MaxConnectionsReachedException extends FailureDeviceActionException {

    public MaxConnectionsReachedException() {
    }

    public MaxConnectionsReachedException(String message) {
        super(message);
    }

    public MaxConnectionsReachedException(Throwable cause) {
        super(cause);
    }

    public MaxConnectionsReachedException(String message, Throwable cause) {
        super(message, cause);
    }
}
