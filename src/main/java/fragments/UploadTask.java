/*
 * Sends one flight image to an upload URL. The file is found from a directory path held by the
 * flight callback and a file name held by the record, and the GraphQL client uploads it with a
 * MultiHolder that refers back to this task.
 */
package fragments;

import android.net.Uri;

import app.account.AuthSession;
import app.callback.ResultCallback;
import app.transform.MultiHolder;

import base.ProviderImpl;

import com.dratalia.smartdirt.SmartDirtActivity;

import fragment.EpsgTable;

import java.io.File;

import parts.UploadPart;
import records.RecordHolder;

/** Upload of one flight image: record holds the activity's provider and the file name, part the file id. */
public class UploadTask extends EpsgTable {
    public final RecordHolder record;
    public final UploadPart part;

    public UploadTask(AuthSession session, RecordHolder record, UploadPart part) {
        super(session);
        this.record = record;
        this.part = part;
    }

    /** Sends the image to the URL; a MultiHolder (kind 27) takes the answer. */
    public void onUploadUrl(String url) {
        // The activity is reached through the record's owner, which must be a ProviderImpl; the
        // image lies in the directory named by the flight callback's value, under the record's
        // key.
        SmartDirtActivity activity = (SmartDirtActivity) ((ProviderImpl) record.owner).activity;
        File image = new File((String) ((ResultCallback) session.callback).value, (String) record.key);
        // The record's key is also passed on as the upload's file name.
        activity.graphQL.uploadFile((String) record.key, Uri.fromFile(image), url, new MultiHolder(27, this));
    }
}
