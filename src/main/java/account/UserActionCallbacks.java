/*
 * Empty interface that declares no methods.
 */
package account;

public interface UserActionCallbacks {}
