/*
 * A FailureDeviceActionException subtype whose four constructors only forward the message and
 * cause, so callers can catch this case on its own.
 */
package com.sylemex.sentiolibrary.exceptions;

public class RoomNotExistsException extends FailureDeviceActionException {

    public RoomNotExistsException() {
    }

    public RoomNotExistsException(String message) {
        super(message);
    }

    public RoomNotExistsException(Throwable cause) {
        super(cause);
    }

    public RoomNotExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
