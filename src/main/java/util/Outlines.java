/*
 * Static helpers that start a StringBuilder from text and give an enum's ordinal, mapping null to
 * -1.
 */
package util;

/** String and enum helpers for the screens. */
public final class Outlines {
    public static StringBuilder concat(String first, String second) {
        // Returns the builder so callers can keep appending.
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /** The constant's ordinal, or -1 for null. */
    public static int ordinalOf(Enum constant) {
        return constant == null ? -1 : constant.ordinal();
    }
}
