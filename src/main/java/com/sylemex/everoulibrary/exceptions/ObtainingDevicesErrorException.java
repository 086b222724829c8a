/*
 * An empty checked exception, with no message or cause, only the default constructor.
 */
package com.sylemex.everoulibrary.exceptions;

public class ObtainingDevicesErrorException extends Exception {
}
