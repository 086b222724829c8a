/*
 * Checked exception with a fixed message saying the distance is too large.
 */
package com.sylemex.sentiolibrary;

public class InvalidUserPositionException extends Exception {
    public InvalidUserPositionException() {
        super("Distance is too large");
    }
}
