/*
 * A checked subtype of FailureDeviceActionException, caught by any handler for that base; its
 * constructors only forward to the parent.
 */
package com.sylemex.sentiolibrary.exceptions;

public class DeviceNotExistsException extends FailureDeviceActionException {

    public DeviceNotExistsException() {
    }

    public DeviceNotExistsException(String message) {
        super(message);
    }

    public DeviceNotExistsException(Throwable cause) {
        super(cause);
    }

    public DeviceNotExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
