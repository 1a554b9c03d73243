/*
 * Routes one answer of the flight-upload exchange to the object waiting for it, chosen by kind.
 * GraphQL answers arrive as JSON text, and data picks the named object under "data"; other answers
 * are passed on as plain strings. An answer that doesn't parse is logged with the file name and
 * dropped, so the waiting object is never told.
 */
package app.account;

import android.util.Log;

import app.graphql.GraphQlClient;
import app.libversion.ObjectWrapper;
import app.transform.MultiHolder;

import fragments.UploadTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a flight-upload answer for one file on, by kind: 2 upload URL to the UploadTask, 3 ETag
 * to the MultiHolder, 4 completion to the ObjectWrapper, 5 new file id to the AuthSession.
 */
public final class ListenerAdapter implements net.ResponseListener {
    public final String fileName;
    public final Object target;
    public final int kind;

    /**
     * client is not kept; its class name serves only as the log tag.
     */
    public ListenerAdapter(GraphQlClient client, String fileName, Object target, int kind) {
        this.fileName = fileName;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onResponse(Object response) {
        try {
            switch (kind) {
                case 2:
                    ((UploadTask) target).onUploadUrl(data(response, "multipartUploadURL").getString("uploadUrl"));
                    return;
                case 3:
                    ((MultiHolder) target).onSuccess((String) response);
                    return;
                case 4:
                    // Only the exact text "true" counts as completion.
                    if ("true".equals(response)) {
                        ((ObjectWrapper) target).checkForUploadCompletion(fileName);
                    } else {
                        Log.e(GraphQlClient.class.getName(), "completeMultipartUpload not executed for " + fileName);
                    }
                    return;
                // Every kind other than 2, 3 and 4 is treated as the add-file answer.
                default:
                    ((AuthSession) target).onFileAdded(fileName, data(response, "addFileV2").getString("id"));
            }
        } catch (JSONException e) {
            Log.e(GraphQlClient.class.getName(), "unexpected answer for " + fileName + ": " + response);
        }
    }

    static JSONObject data(Object response, String field) throws JSONException {
        // For example {"data":{"addFileV2":{"id":"f1"}}} with field addFileV2 yields the object
        // whose id is f1; a missing level throws JSONException.
        return new JSONObject((String) response).getJSONObject("data").getJSONObject(field);
    }
}
