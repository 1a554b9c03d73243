/*
 * Carries one HTTP call for GraphQlClient, with an operation code fixed at construction that
 * selects the body, headers and response parsing. Codes 0 to 4 hold a JSON string, encode it as
 * UTF-8 and send the headers from buildHeaders. Code 5 is set only by the Uri constructor: it
 * reads the referenced content into the body, switches to multipart headers and returns the ETag.
 * Codes 0, 1, 2 and 5 turn the reply into a string result, while codes 3 and 4 fall through to the
 * inherited parser.
 */
package app.graphql;

import app.result.NetworkResult;

import app.request.JobRequestBuilder;

import app.account.ListenerAdapter;
import app.account.TaskCallback;

import app.parsing.ResponseInfoFactory;

import app.response.Aligner;

import net.ErrorListener;
import net.ResponseListener;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphQlRequest extends JobRequestBuilder {

    /**
     * Branch selector: 0 completeMultipartUpload, 1 completeAsset, 2 triggerUavProcessing, 3
     * createAsset, 4 addFileSpec, 5 file upload.
     */
    public final int operation;
    public final GraphQlClient client;
    /**
     * Holds a String for codes 0 to 4 and a Uri for code 5; getBody casts according to the code,
     * so a mismatched pair throws ClassCastException.
     */
    public final Comparable payload;

    public GraphQlRequest(GraphQlClient client, String url, ResponseListener responseListener, ErrorListener errorListener, String body, int operation) {
        super(1, url, responseListener, errorListener);
        this.operation = operation;
        this.client = client;
        this.payload = body;
    }

    @Override
    public byte[] getBody() {
        // Codes 0 to 4 all encode the JSON string the same way; they differ only in how the
        // response is parsed.
        switch (this.operation) {
            case 0: {
                GraphQlClient graphQlClient = this.client;
                String body = (String) this.payload;
                graphQlClient.getClass();
                return GraphQlClient.toUtf8Bytes(body);
            }
            case 1: {
                GraphQlClient graphQlClient = this.client;
                String body = (String) this.payload;
                graphQlClient.getClass();
                return GraphQlClient.toUtf8Bytes(body);
            }
            case 2: {
                GraphQlClient graphQlClient = this.client;
                String body = (String) this.payload;
                graphQlClient.getClass();
                return GraphQlClient.toUtf8Bytes(body);
            }
            case 3: {
                GraphQlClient graphQlClient = this.client;
                String body = (String) this.payload;
                graphQlClient.getClass();
                return GraphQlClient.toUtf8Bytes(body);
            }
            case 4: {
                GraphQlClient graphQlClient = this.client;
                String body = (String) this.payload;
                graphQlClient.getClass();
                return GraphQlClient.toUtf8Bytes(body);
            }
            // Code 5 reads the whole content into memory in 1024-byte chunks before sending, so
            // heap use grows with the file size.
            default: {
                byte[] byteArray = null;
                try {
                    GraphQlClient graphQlClient = this.client;
                    InputStream inputStream = graphQlClient.context.getContentResolver().openInputStream((Uri) this.payload);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    try {
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read != -1) {
                                byteArrayOutputStream.write(buffer, 0, read);
                            } else {
                                byteArray = byteArrayOutputStream.toByteArray();
                                break;
                            }
                        }
                    } catch (IOException e) {
                        // Wrapping sends read errors to the outer catch.
                        throw new RuntimeException(e);
                    } finally {
                        // Runs after both a normal end and a read error, so the stream is closed
                        // before the exception reaches the outer catch.
                        inputStream.close();
                    }
                } catch (Exception e) {
                    // Any failure, including a read error, fails the request, so Volley hands it
                    // to the error listener instead of sending no body.
                    throw new RuntimeException(e);
                }
                return byteArray;
            }
        }
    }

    @Override
    public String getBodyContentType() {
        // Every branch, including code 5, reports the same JSON type; code 5's headers separately
        // carry a multipart content-type entry.
        switch (this.operation) {
            case 0:
                return "application/json; charset=utf-8";
            case 1:
                return "application/json; charset=utf-8";
            case 2:
                return "application/json; charset=utf-8";
            case 3:
                return "application/json; charset=utf-8";
            case 4:
                return "application/json; charset=utf-8";
            default:
                return "application/json; charset=utf-8";
        }
    }

    @Override
    public HashMap getHeaders() {
        switch (this.operation) {
            case 0:
                return this.client.buildHeaders();
            case 1:
                return this.client.buildHeaders();
            case 2:
                return this.client.buildHeaders();
            case 3:
                return this.client.buildHeaders();
            case 4:
                return this.client.buildHeaders();
            default:
                // Removes the JSON Content-Type from the copy so that the lowercase multipart
                // entry added below is the only content type in this case-sensitive map;
                // Authorization is also removed, so the upload carries no such header.
                HashMap hashMap = new HashMap(this.client.headers);
                hashMap.remove("Content-Type");
                hashMap.remove("Authorization");
                hashMap.put("Accept", "application/json");
                hashMap.put("content-type", "multipart/form-data");
                return hashMap;
        }
    }

    @Override
    public NetworkResult parseNetworkResponse(Aligner networkResponse) {
        switch (this.operation) {
            case 0: {
                int statusCode = networkResponse.statusCode;
                // Defaults to the text false, which is also the result for any non-200 status; a
                // 200 reply without data.completeMultipartUpload.executed throws instead.
                String result = String.valueOf(false);
                if (statusCode == 200) {
                    try {
                        // new String(bytes) decodes the reply with the platform default charset
                        // before it is parsed as JSON.
                        result = String.valueOf(new JSONObject(new String(networkResponse.data)).getJSONObject("data").getJSONObject("completeMultipartUpload").getBoolean("executed"));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    Log.e("PlatformGraphQL - completeMultipartUpload", "status code = " + String.valueOf(statusCode));
                }
                return new NetworkResult(result, ResponseInfoFactory.fromResponse(networkResponse));
            }
            case 1: {
                int statusCode = networkResponse.statusCode;
                Boolean success = false;
                if (statusCode == 200) {
                    try {
                        success = Boolean.valueOf(new JSONObject(new String(networkResponse.data)).getJSONObject("data").getJSONObject("completeAsset").getBoolean("success"));
                        Log.i("PlatformGraphQL - completeAsset", "JSONresponse contained " + String.valueOf(success));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    Log.e("PlatformGraphQL - completeAsset", "status code = " + String.valueOf(statusCode));
                }
                // The Boolean is returned in its text form, true or false, just like in case 0.
                return new NetworkResult(String.valueOf(success), ResponseInfoFactory.fromResponse(networkResponse));
            }
            case 2: {
                int statusCode = networkResponse.statusCode;
                Boolean success = false;
                if (statusCode == 200) {
                    try {
                        // A 200 reply whose data holds an error variant has message but no success
                        // field, so getBoolean throws and the parse fails.
                        success = Boolean.valueOf(new JSONObject(new String(networkResponse.data)).getJSONObject("data").getJSONObject("triggerUavProcessing").getBoolean("success"));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    Log.e("PlatformGraphQL - triggerUAVProcessing", "status code = " + String.valueOf(statusCode));
                }
                return new NetworkResult(String.valueOf(success), ResponseInfoFactory.fromResponse(networkResponse));
            }
            case 5: {
                // Stays empty when no header is named exactly ETag; the name match is
                // case-sensitive and stops at the first hit.
                String etag = "";
                for (int i = 0; i < networkResponse.allHeaders.size(); i++) {
                    if (networkResponse.allHeaders.get(i).name.equals("ETag")) {
                        // Quotes are stripped, so a header value "abc123" becomes abc123, the form
                        // later sent as the etag.
                        etag = networkResponse.allHeaders.get(i).value.replace("\"", "");
                        break;
                    }
                }
                return new NetworkResult(etag, ResponseInfoFactory.fromResponse(networkResponse));
            }
            default:
                // Codes 3 and 4 reach this branch.
                return super.parseNetworkResponse(networkResponse);
        }
    }

    /**
     * The only constructor that sets code 5; the other one stores a String together with the
     * caller's operation code.
     */
    public GraphQlRequest(GraphQlClient client, String url, ListenerAdapter listenerAdapter, TaskCallback taskCallback, Uri uri) {
        super(2, url, listenerAdapter, taskCallback);
        this.operation = 5;
        this.client = client;
        this.payload = uri;
    }
}
