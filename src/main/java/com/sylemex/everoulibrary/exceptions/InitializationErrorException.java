/*
 * A checked exception whose message is always the fixed not-initialized text, set in its only
 * constructor.
 */
package com.sylemex.everoulibrary.exceptions;

@SuppressWarnings({"WeakerAccess", "unused"})
public class InitializationErrorException extends Exception {

    public InitializationErrorException() {
        super("Everou Library has not been initialized");
    }
}
