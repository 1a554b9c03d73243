/*
 * Routes one string response to the listener given with it, chosen by kind. Kind 10 is parsed
 * first, and every kind except 8 ends at ResultCallback.onResult.
 */
package app.util;

import android.util.Log;

import app.callback.ResultCallback;
import app.transform.MultiHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands an asset answer on, by kind: 7 completeAsset's "true"/"false" and 10 the new asset's id
 * ("error" without one) to a ResultCallback, 8 the trigger's "true"/"false" to a MultiHolder.
 */
public final class ResponseParserAdapter implements net.ResponseListener {
    public final int kind;
    public final Object listener;

    public ResponseParserAdapter(int kind, Object listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void onResponse(Object response) {
        // The response must be a String; any other type throws ClassCastException here.
        String result = (String) response;
        switch (kind) {
            case 8:
                // Only the exact lowercase "true" counts as success; anything else goes to onError
                // with the raw text.
                if ("true".equals(result)) {
                    ((MultiHolder) listener).onSuccess(result);
                } else {
                    ((MultiHolder) listener).onError(result);
                }
                // Returning here keeps case 8 from falling into default, where its MultiHolder
                // would be cast to ResultCallback.
                return;
            case 10:
                try {
                    // Reads data.createAssetV3.id; a missing level or key throws JSONException.
                    result = new JSONObject(result).getJSONObject("data").getJSONObject("createAssetV3").getString("id");
                } catch (JSONException e) {
                    Log.e(ResponseParserAdapter.class.getName(), "createAsset: no asset in " + response);
                    // The listener then receives the literal "error" instead of an id.
                    result = "error";
                }
                // fall through
            default:
                ((ResultCallback) listener).onResult(result);
        }
    }
}
