/*
 * Builds error text for the user from a prefix and a Throwable, which must not be null.
 */
package app.transform;

/** Texts for errors shown to the user. */
public final class ErrorMessages {
    /** "prefix: message", with the error's class name when it has no message. */
    public static String describe(String prefix, Throwable error) {
        String message = error.getMessage();
        // Example: "Save" with an IOException "disk full" gives "Save: disk full"; with a
        // NullPointerException that has no message it gives "Save: NullPointerException".
        return prefix + ": " + (message != null ? message : error.getClass().getSimpleName());
    }
}
