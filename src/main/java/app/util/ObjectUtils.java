/*
 * Null-tolerant equality and hashing delegated to java.util.Objects; hash combines the given
 * values' own hashes.
 */
package app.util;

import java.util.Objects;

public final class ObjectUtils {
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return Objects.hash(values);
    }
}
