/*
 * Thin wrappers over Volley's HttpHeaderParser: one picks the charset from headers, the other
 * builds a ResponseInfo from a response's cache headers.
 */
package app.parsing;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import net.ResponseInfo;

public final class ResponseInfoFactory {
    /** The charset of the Content-Type header, or defaultCharset. */
    public static String parseCharset(String defaultCharset, Map headers) {
        // Volley takes the headers first and the fallback second, the reverse of this method's
        // parameters.
        return HttpHeaderParser.parseCharset(headers, defaultCharset);
    }

    public static ResponseInfo createResponseInfo(NetworkResponse response) {
        return new ResponseInfo(HttpHeaderParser.parseCacheHeaders(response));
    }

    public static ResponseInfo fromResponse(NetworkResponse response) {
        return createResponseInfo(response);
    }
}
