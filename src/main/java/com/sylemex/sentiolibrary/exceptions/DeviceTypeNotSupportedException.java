/*
 * A checked exception extending Exception directly, not FailureDeviceActionException, so a catch
 * of that base type does not intercept it.
 */
package com.sylemex.sentiolibrary.exceptions;

public class DeviceTypeNotSupportedException extends Exception {

    public DeviceTypeNotSupportedException() {
    }

    public DeviceTypeNotSupportedException(String message) {
        super(message);
    }

    public DeviceTypeNotSupportedException(Throwable cause) {
        super(cause);
    }

    public DeviceTypeNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
