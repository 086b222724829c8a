/*
 * Declares a checked exception with only the implicit no-argument constructor, so it carries no
 * message or cause.
 */
package app.callbacks;

public final class DeviceException extends Exception {
}
