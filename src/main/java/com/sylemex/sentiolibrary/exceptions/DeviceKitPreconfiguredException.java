/*
 * A checked FailureDeviceActionException subtype that adds no state; each constructor passes its
 * message and cause straight to the parent.
 */
package com.sylemex.sentiolibrary.exceptions;

public class DeviceKitPreconfiguredException extends FailureDeviceActionException {

    public DeviceKitPreconfiguredException() {
    }

    public DeviceKitPreconfiguredException(String message) {
        super(message);
    }

    public DeviceKitPreconfiguredException(Throwable cause) {
        super(cause);
    }

    public DeviceKitPreconfiguredException(String message, Throwable cause) {
        super(message, cause);
    }
}
