/*
 * Marker interface that declares no methods.
 */
package app.location;

public interface LocationLogContext {
}
