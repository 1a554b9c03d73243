/*
 * Joins the given parts in order, with no separator between them.
 */
package app.text;

public final class UrlBuilder {
    public static String concat(String... parts) {
        return String.join("", parts);
    }
}
