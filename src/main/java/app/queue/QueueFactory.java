/*
 * Builds a started Volley queue whose disk cache sits in a volley folder under the app cache and
 * whose HTTP stack passes every URL through rewriteUrl before connecting.
 */
package app.queue;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public final class QueueFactory {
    /** The GraphQL service's host; every other https host is the REST service of AuthSession. */
    static final String GRAPHQL_HOST = "graphql.platform.example";

    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack(QueueFactory::rewriteUrl)));
        queue.start();
        return queue;
    }

    /**
     * With the system property smartdirt.standin set to a host name, https://service-host/path
     * becomes http://standin:18081/path for the GraphQL host and http://standin:18080/path for any
     * other host; otherwise the URL is unchanged.
     */
    public static String rewriteUrl(String url) {
        String standin = System.getProperty("smartdirt.standin");
        // Without the property, or for a URL not using https, nothing is rewritten.
        if (standin == null || standin.isEmpty() || !url.startsWith("https://")) {
            return url;
        }
        int end = url.indexOf('/', 8);
        String host = end < 0 ? url.substring(8) : url.substring(8, end);
        // A host equal to GRAPHQL_HOST maps to port 18081 and any other to 18080, with the path
        // kept as it was.
        int port = host.equals(GRAPHQL_HOST) ? 18081 : 18080;
        return "http://" + standin + ":" + port + (end < 0 ? "" : url.substring(end));
    }
}
