/*
 * Declares an empty interface with no methods for types to implement.
 */
package account;

public interface Callback {
}
