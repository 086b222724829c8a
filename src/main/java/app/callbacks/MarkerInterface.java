/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package app.callbacks;

public interface MarkerInterface {
}
