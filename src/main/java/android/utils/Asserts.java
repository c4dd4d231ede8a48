/*
 * Throws IllegalArgumentException with the given message when an object is null or when a
 * condition is true.
 */
package android.utils;

public class Asserts {

    public static void assertNullArgument(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void assertTrueArgument(boolean condition, String message) {
        if (condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
