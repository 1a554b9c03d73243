// Stand-in for Play services' Preconditions: argument checks.
package app.util;

public final class Guards {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
