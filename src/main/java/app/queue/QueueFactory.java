package app.queue;

import android.content.Context;

import app.survey.RequestQueue;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.Map;

public final class QueueFactory {
    /** Service hosts the code names, with the port of their stand-in server. */
    static final Map<String, Integer> STANDIN_PORTS = Map.of("conx.leica-geosystems.com", 18080, "graphql.platform.example", 18081);

    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack(QueueFactory::rewriteUrl)));
        queue.start();
        return queue;
    }

    /**
     * With the system property smartdirt.standin set to a host name, https://service-host/path
     * becomes http://standin:port/path for the services above; otherwise the URL is unchanged.
     */
    public static String rewriteUrl(String url) {
        String standin = System.getProperty("smartdirt.standin");
        if (standin == null || standin.isEmpty() || !url.startsWith("https://")) {
            return url;
        }
        int end = url.indexOf('/', 8);
        String host = end < 0 ? url.substring(8) : url.substring(8, end);
        Integer port = STANDIN_PORTS.get(host);
        return port == null ? url : "http://" + standin + ":" + port + (end < 0 ? "" : url.substring(end));
    }
}
