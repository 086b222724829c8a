package com.sylemex.sentiolibrary;

/**
 * Thrown when a computed distance is too large for the user's position to be accepted.
 */
public class ZalnovelExceptions$InvalidUserPositionException extends Exception {
    public ZalnovelExceptions$InvalidUserPositionException() {
        super("Distance is too large");
    }
}
