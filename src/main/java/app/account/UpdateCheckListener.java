/*
 * Handles the reply to an update check for a cached file. It dismisses the progress dialog, builds
 * a FileInfo from the JSON, and compares that file's modification time with the one stored in the
 * cache settings. A newer remote file gets a dialog that offers a download through
 * ProjectDownloadListener; otherwise the dialog only reports that no update exists.
 */
package app.account;

import app.cache.CacheFile;
import model.FileInfo;
import model.ProjectInfo;
import ui.Downloader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

public final class UpdateCheckListener implements net.ResponseListener {
    public final AlertDialog.Builder dialogBuilder;
    public final Context context;
    public final Downloader downloader;
    public final String userName;
    public final AuthSession session;
    public final ProgressDialog progressDialog;
    public final CacheFile settings;

    public UpdateCheckListener(AuthSession auth, ProgressDialog progressDialog, CacheFile settings, AlertDialog.Builder dialogBuilder, Context context, String userName, Downloader downloader) {
        this.session = auth;
        this.progressDialog = progressDialog;
        this.settings = settings;
        this.dialogBuilder = dialogBuilder; this.context = context; this.userName = userName;
        this.downloader = downloader;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonresponse = (JSONObject) response;
        progressDialog.dismiss();

        FileInfo fileInfo = new FileInfo(jsonresponse);
        // The project keeps the cached name but takes its id from the file entry.
        ProjectInfo projectInfo = new ProjectInfo(this.settings.project.name, fileInfo.entry.id);

        DialogInterface.OnClickListener proceedBtnListener = null;
        String msg;
        long fileModifiedTime = fileInfo.date.getTime();
        // Only a strictly newer time counts: with a stored time of 1000 and a remote time of 2000
        // an update is offered, while equal times count as no update.
        if (fileModifiedTime > this.settings.modifiedTime) {
            msg = this.context.getString(R.string.unavailable_update, new Object[]{this.userName});
            proceedBtnListener = new ProjectDownloadListener(this.session, projectInfo, fileInfo, this.downloader, this.context);
        } else {
            msg = this.context.getString(R.string.update_not_available, new Object[]{this.userName});
        }
        AlertDialog.Builder dialogBuilder = this.dialogBuilder;
        dialogBuilder.setMessage(msg);
        // This method adds buttons only when an update is offered; the no-update dialog gets none
        // from here.
        if (proceedBtnListener != null) {
            dialogBuilder.setPositiveButton(R.string.execute, proceedBtnListener);
            dialogBuilder.setNegativeButton(R.string.cancel, new JobRequestBuilder(0));
        }
        dialogBuilder.show();
    }
}
