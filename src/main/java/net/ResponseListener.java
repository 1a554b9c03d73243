package net;

import com.android.volley.Response;

/** Receives a parsed response (a JSONObject or a String, as the request parses it). */
public interface ResponseListener extends Response.Listener<Object> {
}
