/*
 * Declares a checked exception type with no fields or custom constructors.
 */
package app.callbacks;

public final class OriginalTypeMismatchException extends Exception {
}
