/*
 * Connects a dialog button to a download. The listener keeps the session, project, file,
 * downloader and context it was built with and, on a click, hands all of them unchanged to
 * Downloader.download.
 */
package app.account;

import android.content.Context;
import android.content.DialogInterface;

import model.FileInfo;
import model.ProjectInfo;

import ui.Downloader;

/** The download button of the update dialog: fetches the newer file. */
public final class ProjectDownloadListener implements DialogInterface.OnClickListener {
    public final AuthSession session;
    public final ProjectInfo project;
    public final FileInfo file;
    public final Downloader downloader;
    public final Context context;

    public ProjectDownloadListener(AuthSession session, ProjectInfo project, FileInfo file, Downloader downloader, Context context) {
        this.session = session;
        this.project = project;
        this.file = file;
        this.downloader = downloader;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so attaching this listener to more than one button starts
        // the same download from each of them.
        downloader.download(session, project, file, context);
    }
}
