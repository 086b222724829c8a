/*
 * Checked exception with no fields and only the default constructor.
 */
package app.callbacks;

public final class ActionException extends Exception {}
