/*
 * Declares no members, so implementing it requires nothing.
 */
package app.location;

public interface Marker {
}
