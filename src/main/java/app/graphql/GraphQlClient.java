/*
 * Builds GraphQL queries and mutations for an asset upload and processing flow. It turns each one
 * into a JSON body or a query URL and adds the resulting request object to a Volley RequestQueue
 * that is created on first use and then reused. Each public operation picks a GraphQlRequest or an
 * UploadUrlRequest, and the request's integer operation code decides how that request writes its
 * body and headers and reads its response. The headers map and urlSuffix set here are read again
 * by those requests when they are sent, so editing them affects every later request. Inputs chain
 * across calls: for example, the etag passed to completeMultipartUpload is the value the upload
 * request parses from its response.
 */
package app.graphql;

import app.util.UrlEncoder;
import app.util.ResponseParserAdapter;

import app.callback.ResultCallback;

import app.request.JobRequestBuilder;

import app.account.AuthSession;
import app.account.ListenerAdapter;
import app.account.TaskCallback;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.RequestQueue;

import app.libversion.ObjectWrapper;

import app.transform.MultiHolder;

import fragment.EpsgTable;

import app.text.UrlBuilder;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class GraphQlClient extends RequestBase {
    public final Context context;
    public String authToken;
    public RequestQueue requestQueue;
    public boolean started;
    public String pendingQuery;
    public String lastQuery;

    public GraphQlClient(Context context) {
        this.requestQueue = null;
        this.started = false;
        this.pendingQuery = "";
        this.lastQuery = "";
        this.context = context;
        this.authToken = null;
        // Base headers used by every request: buildHeaders and the upload branch copy this map,
        // and UploadUrlRequest sends it directly.
        this.headers = new HashMap<>();
        this.headers.put("Content-Type", "application/json");
        // Appended to the endpoint URL by every operation; when empty, requests go to the bare
        // endpoint.
        this.urlSuffix = "";
    }

    /**
     * Null input gives null, and so does the catch branch; UTF-8 is a charset every Java platform
     * must support, so that branch is not expected to run.
     */
    public static byte[] toUtf8Bytes(String str) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Unsupported Encoding while trying to get the bytes of %s using utf-8", str);
            return null;
        }
    }

    /**
     * Places the query inside the JSON string value without escaping it, so callers must already
     * have JSON-escaped its quotes; the mutations below write GraphQL quotes as \\\" in source,
     * which becomes \" in the body.
     */
    public static String wrapQuery(String query) {
        return UrlBuilder.concat("{ \"query\" : \"", query, "\"}");
    }

    // Escapes backslashes and quotes so a value stays inside a GraphQL string literal
    public static String escapeGraphQl(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // Mutation values sit in a GraphQL string inside the JSON body, so they are escaped for both
    public static String escapeForBody(String value) {
        // Example: a"b becomes a\"b after one pass and a\\\"b after two; JSON decoding turns that
        // back into a\"b, and GraphQL string parsing then gives a"b.
        return escapeGraphQl(escapeGraphQl(value));
    }

    public final void addFileSpec(String groupedAssetId, String fileName, long fileSize, AuthSession listener) {
        String url = "https://graphql.platform.example/graphql" + this.urlSuffix;
        Log.i(GraphQlClient.class.getName(), "addFileSpec: " + fileName);
        // fileSize is sent as a quoted string literal, not as a number; operation 4 posts this
        // body and leaves the response to the inherited parser.
        String body = wrapQuery(String.format("mutation{addFileV2(params: { fileSize: \\\"%d\\\", groupedAssetId: \\\"%s\\\", fileName: \\\"%s\\\"} ) { ... on FileOutput { id assetPath downloadLink } } }", Long.valueOf(fileSize), escapeForBody(groupedAssetId), escapeForBody(fileName)));
        enqueue(new GraphQlRequest(this, url, new ListenerAdapter(this, fileName, listener, 5), new TaskCallback(this, 15, listener), body, 4));
    }

    public final void enqueue(JobRequestBuilder request) {
        // Set before queuing, so each request gets a 5000 ms timeout, up to 5 retries and the
        // default backoff multiplier, replacing any policy already on it.
        request.retryPolicy = new DefaultRetryPolicy(5000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // The queue is built from the stored context on first use and shared by all later
        // requests.
        if (this.requestQueue == null) {
            this.requestQueue = app.queue.QueueFactory.newRequestQueue(this.context);
        }
        this.requestQueue.add(request);
    }

    public final void completeAsset(String groupedAssetId, ResultCallback listener) {
        String url = "https://graphql.platform.example/graphql" + this.urlSuffix;
        Log.i(GraphQlClient.class.getName(), "completeAsset: " + groupedAssetId);
        // Operation 1 makes GraphQlRequest read data.completeAsset.success and return it as the
        // text true or false.
        String body = wrapQuery("mutation{completeAsset(params: {groupedAssetId: \\\"" + escapeForBody(groupedAssetId) + "\\\"}) {... on CompleteAssetOutput {message success} } }");
        enqueue(new GraphQlRequest(this, url, new ResponseParserAdapter(7, listener), new TaskCallback(this, 9, listener), body, 1));
    }

    public final void completeMultipartUpload(String fileName, String etag, String fileId, ObjectWrapper callback) {
        String url = "https://graphql.platform.example/graphql" + this.urlSuffix;
        Log.i(GraphQlClient.class.getName(), "completeMultipartUpload: " + etag + " file file " + fileName);
        // The part number is fixed at 1, which matches the single part that getMultipartUploadUrl
        // asks for; the etag is what the upload request extracts from its response.
        String body = wrapQuery(String.format("mutation{completeMultipartUpload(params: {multipartUploadsETags: {part: %d, etag: \\\"%s\\\"}, fileId: \\\"%s\\\"}) {message executed}}", 1, escapeForBody(etag), escapeForBody(fileId)));
        enqueue(new GraphQlRequest(this, url, new ListenerAdapter(this, fileName, callback, 4), new TaskCallback(this, 10, callback), body, 0));
    }

    public final void createAsset(String name, String folderId, ResultCallback listener) {
        String url = "https://graphql.platform.example/graphql" + this.urlSuffix;
        Log.i(GraphQlClient.class.getName(), "createAsset: " + name);
        // Asset type and description are fixed values; operation 3 posts the body and uses the
        // inherited response parser.
        String body = wrapQuery("mutation{createAssetV3( params: { name: \\\"" + escapeForBody(name) + "\\\", folderId: \\\"" + escapeForBody(folderId) + "\\\", assetType: UAV_IMAGES_UPLOAD, description: \\\"Process flight\\\"} ) { ... on GroupedAssetOutput { id name folder {id name} } } }");
        enqueue(new GraphQlRequest(this, url, new ResponseParserAdapter(10, listener), new TaskCallback(this, 13, listener), body, 3));
    }

    /**
     * Works on a copy, so adding Cache-Control and Accept here never changes the client's shared
     * map.
     */
    public final HashMap buildHeaders() {
        HashMap hashMap = new HashMap(this.headers);
        hashMap.put("Cache-Control", "no-cache");
        hashMap.put("Accept", "application/json");
        return hashMap;
    }

    public final void getMultipartUploadUrl(String fileName, String fileId, EpsgTable listener) {
        // This query goes in the URL rather than a JSON body, so it gets only GraphQL escaping and
        // plain quotes; partNumber is fixed at 1.
        String url = buildGetUrl(String.format("query{multipartUploadURL(params: { partNumber: %d, fileId:\"%s\"} ) { ... on MultipartUploadUrlOutput {  __typename fileId partNumber expirationDate uploadUrl } } }", 1, escapeGraphQl(fileId)));
        Log.i(GraphQlClient.class.getName(), "getMultipartUploadURL: " + fileName);
        // With operation 3, UploadUrlRequest sends the client's headers map as is, without the
        // Cache-Control and Accept entries that buildHeaders adds.
        enqueue(new UploadUrlRequest(this, url, new ListenerAdapter(this, fileName, listener, 2), new TaskCallback(this, 7, listener), 3));
    }

    public final String buildGetUrl(String query) {
        // Puts the encoded query after ?query= and also stores it unencoded in a fresh queryParams
        // map, so that map holds only the most recent query built here.
        String url = app.strings.StringBuilders.start("https://graphql.platform.example/graphql" + this.urlSuffix, "?query=").append(UrlEncoder.encode(query)).toString();
        this.queryParams = new HashMap();
        this.queryParams.put("query", query);
        return url;
    }

    public final void triggerUavProcessing(String groupedAssetId, String epsgCode, MultiHolder callback) {
        String url = "https://graphql.platform.example/graphql" + this.urlSuffix;
        Log.i(GraphQlClient.class.getName(), "completeAsset: " + groupedAssetId);
        // epsgCode is appended after an EPSG: prefix, so a bare code such as 4326 gives EPSG:4326.
        // Only TriggerProcessingOutput selects success; the error variants select message instead.
        String body = wrapQuery("mutation triggerUavProcessing {" + "triggerUavProcessing(params: {" + "groupedAssetId: \\\"" + escapeForBody(groupedAssetId) + "\\\"" + ", outputProjection: \\\"EPSG:" + escapeForBody(epsgCode) + "\\\"" + "}) {" + "... on TriggerProcessingOutput {" + "__typename " + "success" + "} " + "... on ProcessingErrorOperationNotAllowedOutput {" + "__typename " + "message" + "} " + "... on ProcessingErrorResourceNotFoundOutput {" + "__typename " + "message" + "} " + "... on ProcessingErrorInvalidInputForProcessingPaymentErrorOutput {" + "__typename " + "message" + "} " + "... on ProcessingErrorStorageLimitReachedOutput {" + "__typename " + "message" + "} " + "... on ProcessingErrorAccountNotInSyncOrInvalidAddressErrorOutput {" + "__typename " + "message" + "} " + "... on ProcessingErrorProcessingLimitReachedOutput {" + "__typename " + "message" + "} " + "... on ProcessingErrorResourceAccessDeniedOutput {" + "__typename " + "message" + "} " + "} " + "}");
        enqueue(new GraphQlRequest(this, url, new ResponseParserAdapter(8, callback), new TaskCallback(this, 11, callback), body, 2));
    }

    public final void uploadFile(String fileName, Uri uri, String url, MultiHolder callback) {
        Log.i(GraphQlClient.class.getName(), "uploadFile: " + fileName);
        // The Uri constructor fixes operation 5: the file's bytes become the body, the headers
        // drop Authorization, and the response yields the ETag. url is the upload address supplied
        // by the caller, not the GraphQL endpoint.
        enqueue(new GraphQlRequest(this, url, new ListenerAdapter(this, fileName, callback, 3), new TaskCallback(this, 8, callback), uri));
    }
}
