/*
 * Declares an interface with no members, usable only as a type marker.
 */
package app.callbacks;

public interface MarkerInterface2 {}
