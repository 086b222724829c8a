/*
 * Produces a value of type V each time get is called.
 */
package app.measurement;

public interface ValueSupplier<V> {
    V get();
}
