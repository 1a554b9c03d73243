/*
 * Form-encodes text as UTF-8, so a space becomes a plus sign.
 */
package app.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class UrlEncoder {
    public static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
