/*
 * Rebuilds a NetworkResponse from another's status, body, header map, notModified flag and timing,
 * and adds allHeaders, one pair per map entry.
 */
package app.response;

import app.callbacks.HeaderPair;

import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Volley's network response with its headers also as a list of name/value pairs. */
public final class Aligner extends NetworkResponse {
    public final List<HeaderPair> allHeaders = new ArrayList<>();

    public Aligner(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
        // Null headers leave allHeaders empty; the pairs follow the map's iteration order.
        if (response.headers != null) {
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                allHeaders.add(new HeaderPair(header.getKey(), header.getValue()));
            }
        }
    }
}
