/*
 * Starts a StringBuilder holding first then second, ready for further appends.
 */
package app.strings;

public final class StringBuilders {
    public static StringBuilder start(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
