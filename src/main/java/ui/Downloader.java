/*
 * Downloads one project file through the session's request queue while a progress dialog is shown.
 * The response body is written to the path that target computes, and the file's modification time
 * is set to the date the service gave. On delivery the dialog closes and the host receives the
 * file.
 */
package ui;

import android.app.ProgressDialog;
import android.content.Context;

import app.account.AuthSession;
import app.account.R;
import app.account.TaskCallback;
import app.parsing.ResponseInfoFactory;
import app.response.Aligner;
import app.result.NetworkResult;

import com.android.volley.VolleyError;

import host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import model.FileInfo;
import model.ProjectInfo;

/**
 * Fetches a project file into the cache folder (projects/<project id>/<name>), dated with the service's
 * modification time, and hands it to the host.
 */
public class Downloader {
    public final Host host;

    public Downloader(Host host) {
        this.host = host;
    }

    public void download(AuthSession session, ProjectInfo project, FileInfo file, Context context) {
        File target = target(context, project, file);
        ProgressDialog dialog = AuthSession.showProgress(context, context.getString(R.string.downloading, file.name));
        String url = AuthSession.API + "projects/" + project.id + "/data/" + file.id + "/download/";
        net.Request request = new net.Request(0, url, new TaskCallback(dialog, 0, context.getString(R.string.remote_session_exception))) {
            @Override
            public NetworkResult parseNetworkResponse(Aligner response) {
                // Creates the projects/<project id> folder under the cache directory the first
                // time a file of that project is downloaded.
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    out.write(response.data);
                } catch (IOException e) {
                    // A write failure is returned as an error result that wraps the IOException.
                    return new NetworkResult(new VolleyError(e));
                }
                // The cached copy carries the service's modification time, not the time it was
                // written.
                target.setLastModified(file.date.getTime());
                return new NetworkResult(target, ResponseInfoFactory.fromResponse(response));
            }

            @Override
            protected void deliverResponse(Object response) {
                dialog.dismiss();
                host.onFileDownloaded(target);
            }

            @Override
            public Map<String, String> getHeaders() {
                // Every request carries the session's headers, which include its Authorization
                // entry.
                return session.headers;
            }
        };
        // The queue does not cache the response, so each download fetches the body again.
        request.setShouldCache(false);
        session.requestQueue.add(request);
    }

    /** Where the file of the project is cached. */
    public static File target(Context context, ProjectInfo project, FileInfo file) {
        return new File(new File(context.getCacheDir(), "projects/" + project.id), file.name);
    }
}
