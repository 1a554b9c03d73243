/*
 * The app's own name for Volley's error callback, adding nothing to it.
 */
package net;

import com.android.volley.Response;

public interface ErrorListener extends Response.ErrorListener {
}
