/*
 * A checked exception with no message or cause, so callers tell it apart only by its type.
 */
package com.sylemex.everoulibrary.exceptions;

public class FailedEnablingDeviceException extends Exception {
    public FailedEnablingDeviceException() {
        super();
    }
}
