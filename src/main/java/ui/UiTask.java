/*
 * A Runnable that updates the main activity's upload progress label with finished and total
 * counts, reaching the activity through the owner's payload.
 */
package ui;

import android.view.View;

import app.account.R;
import app.transform.MultiHolder;

import base.ProviderImpl;

import com.dratalia.smartdirt.SmartDirtActivity;

import fragments.UploadTask;

/** UI-thread work; kind 10 shows how many images of the holder's flight are uploaded. */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object owner;

    public UiTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        // kind is not checked. owner must be a MultiHolder whose payload is an UploadTask whose
        // record owner is a ProviderImpl holding a SmartDirtActivity, or a cast fails.
        UploadTask task = (UploadTask) ((MultiHolder) owner).payload;
        SmartDirtActivity activity = (SmartDirtActivity) ((ProviderImpl) task.record.owner).activity;
        // It changes views, so it must run on the UI thread.
        activity.progressView.label.setText(activity.getString(R.string.uploaded_images, activity.finishedUploads, activity.totalUploads));
        activity.progressView.label.setVisibility(View.VISIBLE);
    }
}
