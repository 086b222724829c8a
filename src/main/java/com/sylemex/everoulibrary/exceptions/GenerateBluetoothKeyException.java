/*
 * A checked exception with no message or cause, raised and caught purely by its type.
 */
package com.sylemex.everoulibrary.exceptions;

public class GenerateBluetoothKeyException extends Exception {
    public GenerateBluetoothKeyException() {
    }
}
