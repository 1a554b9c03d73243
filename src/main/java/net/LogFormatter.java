/*
 * Formats log text with Locale.US, so numbers look the same on every device.
 */
package net;

import java.util.Locale;

public final class LogFormatter {
    public static String format(String message, Object... args) {
        // Only a null array skips formatting. A call with no extra arguments passes an empty array
        // and still goes through String.format.
        return args == null ? message : String.format(Locale.US, message, args);
    }
}
