/*
 * Enumerates three kit roles, none, parent and child, in declared order.
 */
package app.callbacks;

public enum KitRole {
    NO_KIT,
    PARENT,
    CHILD
}
