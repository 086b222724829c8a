/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package app.location;

public interface LocationListener2 {
}
