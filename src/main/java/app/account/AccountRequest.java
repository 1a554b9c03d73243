/*
 * Builds JSON HTTP requests against a remote account API and turns replies into JSONObject
 * results. Every constructor chains down to the five-argument one, which stores the method code,
 * URL, body text and listeners. The session-taking constructors then set requestMode and the
 * AuthSession, whose shared header map getHeaders returns. A reply goes through
 * parseNetworkResponse into a NetworkResult, and deliverResponse passes a response on to the
 * listener.
 */
package app.account;

import app.result.NetworkResult;
import app.parsing.ResponseInfoFactory;
import app.response.Aligner;

import android.util.Log;

import com.android.volley.ParseError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountRequest extends net.Request {

    public final net.ResponseListener listener;
    public final Object lock = new Object();

    public final String requestBody;
    public AuthSession session;
    /**
     * Chooses the header handling in getHeaders: the login constructor sets 0, the profile
     * constructor sets 1, and other values come from callers, e.g. 4 for file listings.
     */
    public int requestMode;

    public AccountRequest(String url, net.ResponseListener listener, net.ErrorListener errLst) {
        // Method code 0 with a null body, so getBody returns null for these requests.
        this(0, url, (String)null, listener, errLst);
    }

    public AccountRequest(String url, JSONObject jsonReqBody, net.ResponseListener listener, net.ErrorListener errLst) {
        // Method code 1; the JSON object is turned into text once here, so later changes to
        // jsonReqBody do not reach the request.
        this(1, url, jsonReqBody.toString(), listener, errLst);
    }

    public AccountRequest(int method, String url, String body, net.ResponseListener listener, net.ErrorListener errLst) {
        super(method, url, errLst);
        this.listener = listener;
        this.requestBody = body;
    }

    public AccountRequest(AuthSession session, JSONObject authRequestBody, LoginListener listener, ErrorResponseHandler errLst) {
        this("https://conx.leica-geosystems.com/api/one/v1/login/", authRequestBody, listener, errLst);
        this.requestMode = 0;
        this.session = session;
    }

    public AccountRequest(AuthSession session, TaskCallback listener, ErrorResponseHandler errLst) {
        this("https://conx.leica-geosystems.com/api/one/v1/me/", listener, errLst);
        this.requestMode = 1;
        this.session = session;
    }

    public AccountRequest(AuthSession session, String url, JSONObject jsonReqBody, net.ResponseListener listener, net.ErrorListener errLst, int requestMode) {
        this(url, jsonReqBody, listener, errLst);
        this.requestMode = requestMode;
        this.session = session;
    }

    public AccountRequest(AuthSession session, String url, net.ResponseListener listener, net.ErrorListener errLst, int requestMode) {
        this(url, listener, errLst);
        this.requestMode = requestMode;
        this.session = session;
    }

    @Override
    public final HashMap getHeaders() {
        // Case 1 edits the session's own header map rather than a copy. It drops Content-Type and
        // sets Authorization to "Token " plus the session token, and both changes stay in that map
        // for every later request using the same session. All other modes, unlisted ones included,
        // return the map unchanged.
        switch(requestMode) {
            case 0:
                return this.session.headers;
            case 1:
                this.session.headers.remove("Content-Type");
                HashMap headers = this.session.headers;
                headers.put("Authorization", "Token " + this.session.token);
                return headers;
            case 2:
                return this.session.headers;
            case 3:
                return this.session.headers;
            case 4:
                return this.session.headers;
            case 5:
                return this.session.headers;
        }
        return this.session.headers;
    }

    @Override
    public final void deliverResponse(Object response) {
        net.ResponseListener listener;
        // The listener is read under the lock, and delivery is skipped when it is null.
        synchronized(this.lock) {
            listener = this.listener;
        }

        if (listener != null) {
            listener.onResponse(response);
        }

    }

    @Override
    public final String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public final byte[] getBody() {
        String requestBody = this.requestBody;
        // Requests built by the URL-only constructors have no body text and send none.
        if (requestBody == null) {
            return null;
        } else {
            try {
                return requestBody.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                String message = "Unsupported Encoding while trying to get the bytes of %s using %s";
                Object[] args = new Object[]{requestBody, "utf-8"};
                Log.wtf("Volley", net.LogFormatter.format(message, args));
                return null;
            }
        }
    }

    @Override
    public final byte[] getPostBody() {
        // Delegates so both body accessors return the same bytes.
        return this.getBody();
    }

    @Override
    public final NetworkResult parseNetworkResponse(Aligner response) {
        try {
            // The charset comes from ResponseInfoFactory.parseCharset, given utf-8 and the
            // response headers. The text must be a JSON object: a JSON array or malformed text
            // throws JSONException.
            String jsonString = new String(response.data, ResponseInfoFactory.parseCharset("utf-8", response.headers));
            JSONObject responseObject = new JSONObject(jsonString);
            net.ResponseInfo responseInfo = ResponseInfoFactory.createResponseInfo(response);
            return new NetworkResult(responseObject, responseInfo);
        } catch (UnsupportedEncodingException e) {
            ParseError parseErr = new ParseError(e);
            return new NetworkResult(parseErr);
        } catch (JSONException e) {
            ParseError parseErr = new ParseError(e);
            return new NetworkResult(parseErr);
        }
    }


}
