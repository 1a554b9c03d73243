/*
 * Runs one step of a flight upload from a string result. For the asset-created step it lists the
 * flight folder's JPEG images and resets the activity's upload counters. It then registers a file
 * spec for each image under the new asset id, with all images sharing one AuthSession built around
 * this callback. For the asset-completed step it starts UAV processing with the activity's EPSG
 * code. Any other outcome logs the step and hides the progress view.
 */
package app.callback;

import android.util.Log;
import android.view.View;

import app.account.AuthSession;
import app.cache.ExtensionFilter;
import app.graphql.Payload;
import app.transform.MultiHolder;

import base.ProviderImpl;

import com.dratalia.smartdirt.SmartDirtActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Flight upload step, by tag: 17 asset created (result: its id), so each image of the flight
 * folder (value) gets its file spec; 18 asset completed ("true"), so processing is triggered for
 * the asset id (key). owner is the SmartDirtActivity. Other results end the upload.
 */
public final class ResultCallback {
    /**
     * The extensions are lower case because ExtensionFilter lower-cases only the name, so .JPG
     * files match too.
     */
    static final ExtensionFilter IMAGES = new ExtensionFilter(".jpg", ".jpeg");

    public final Object owner;
    public final String key;
    public final Object value;
    public final int tag;

    public ResultCallback(Object owner, String key, Object value, int tag) {
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.tag = tag;
    }

    public void onResult(String result) {
        SmartDirtActivity activity = (SmartDirtActivity) owner;
        // The folder is listed only for tag 17. listFiles returns null when the path is not a
        // readable folder, and that case falls through to the end branch, like an empty folder
        // does.
        File[] images = tag == 17 ? new File((String) value).listFiles((dir, name) -> IMAGES.accept(name)) : null;
        // An "error" result, a missing folder or a folder with no images all end the upload
        // instead of creating specs.
        if (images != null && images.length > 0 && !"error".equals(result)) {
            // File sorts by path, so the specs are added in file-name order on every run.
            Arrays.sort(images);
            Payload asset = new Payload();
            asset.value = result;
            AuthSession upload = new AuthSession(this, asset);
            // The counters are reset before any spec is added. For example, 12 images give total
            // 12 with 0 completed and 0 finished.
            activity.totalUploads = images.length;
            activity.completedUploads = 0;
            activity.finishedUploads = 0;
            for (File image : images) {
                activity.graphQL.addFileSpec(result, image.getName(), image.length(), upload);
            }
        } else if (tag == 18 && "true".equals(result)) {
            activity.graphQL.triggerUavProcessing(key, activity.flightEpsg, new MultiHolder(28, new ProviderImpl(activity)));
        } else {
            Log.e(SmartDirtActivity.Companion.TAG, "handleFlightData - step " + tag + " ended: " + result);
            activity.progressView.setVisibility(View.INVISIBLE);
        }
    }
}
