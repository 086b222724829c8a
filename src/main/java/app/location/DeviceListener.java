/*
 * Declares a marker interface with no methods.
 */
package app.location;

public interface DeviceListener {
}
