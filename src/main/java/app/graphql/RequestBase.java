/*
 * Public, mutable request settings for subclasses; GraphQlClient fills headers, queryParams and
 * urlSuffix.
 */
package app.graphql;

import java.util.HashMap;

public abstract class RequestBase {
    public HashMap headers;
    public HashMap queryParams;
    public String urlSuffix;
    public String encoding;
    public String mimeType;
}
