/*
 * Declares an empty final class with no declared fields or methods.
 */
package app.zalnovel.tasks;

public final class NullCursorSource {
}
