/*
 * Takes two strings and returns one string built by the implementation.
 */
package app.measurement;

public interface StringCombiner {
    String combine(String str, String str2);
}
