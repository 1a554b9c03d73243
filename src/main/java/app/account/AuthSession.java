/*
 * Talks to the account web service through one Volley request queue, shared through a single
 * process-wide instance. login posts the credentials, and LoginListener then chains a request for
 * the user profile. fetchProjects and openFile queue further AccountRequests, each with its own
 * progress dialog, whose listeners fill adapters or decide about downloads. A second constructor
 * builds an instance with no queue or headers that only holds a flight's callback and payload, so
 * that onFileAdded can ask for the upload URL of a file spec.
 */
package app.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ArrayAdapter;

import app.cache.CacheFile;
import app.callback.ResultCallback;
import app.graphql.Payload;
import app.queue.QueueFactory;

import base.ProviderImpl;

import com.android.volley.RequestQueue;
import com.dratalia.smartdirt.SmartDirtActivity;

import dialogs.ErrorDialog;

import fragments.UploadTask;

import host.Host;

import java.io.File;
import java.util.HashMap;

import model.FileInfo;
import model.ProjectInfo;
import model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import parts.UploadPart;
import records.RecordHolder;
import ui.Downloader;

/**
 * Session with the account service: headers (the token once /me/ was asked), the signed-in user
 * and company, and the request queue. The same class is the file-spec listener of a flight upload,
 * holding the flight's ResultCallback and the asset id.
 */
public class AuthSession extends AccountController {
    public static final String API = "https://conx.leica-geosystems.com/api/one/v1/";
    /**
     * Created on first use by getInstance with the application context, so the shared session does
     * not keep an activity alive.
     */
    static AuthSession instance;

    /**
     * JSON content and accept headers; only the context constructor fills them.
     */
    public HashMap headers;
    public String token;
    public RequestQueue requestQueue;
    public UserInfo user;
    /**
     * Set only by the upload constructor; onFileAdded casts it to ResultCallback and casts its
     * owner to the activity type.
     */
    public Object callback;
    public Object payload;

    public AuthSession(Context context) {
        headers = new HashMap();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        requestQueue = QueueFactory.newRequestQueue(context);
    }

    public AuthSession(ResultCallback callback, Payload payload) {
        this.callback = callback;
        this.payload = payload;
    }

    /**
     * Synchronized so that two threads asking at the same time cannot create two sessions.
     */
    public static synchronized AuthSession getInstance(Host host) {
        if (instance == null) {
            instance = new AuthSession(host.getContext().getApplicationContext());
        }
        return instance;
    }

    public static ProgressDialog showProgress(Context context, String message) {
        // Indeterminate and not cancellable by the user; callers hand it on to their listeners,
        // which close it.
        return ProgressDialog.show(context, null, message, true);
    }

    /** Signs in (mode 0); LoginListener stores the token and user and asks /me/. */
    public void login(Context context, String username, String password) {
        ProgressDialog dialog = showProgress(context, context.getString(R.string.signing_in));
        ErrorDialog errorDialog = new ErrorDialog(context);
        JSONObject body = new JSONObject();
        try {
            body.put("username", username).put("password", password);
        } catch (JSONException e) {
            // Putting two string values cannot normally fail, so a failure is raised as an
            // unchecked exception instead of being reported to the user.
            throw new IllegalArgumentException(e);
        }
        requestQueue.add(new AccountRequest(this, body, new LoginListener(this, context, errorDialog, dialog),
                new ErrorResponseHandler(this, context, errorDialog, dialog, 0)));
    }

    /** Loads the projects into the adapter (mode 2, TaskCallback 2). */
    public void fetchProjects(ArrayAdapter adapter, Context context) {
        ProgressDialog dialog = showProgress(context, context.getString(R.string.loading_projects));
        // page_size=2000 asks for up to 2000 projects in a single page.
        requestQueue.add(new AccountRequest(this, API + "projects/?page_size=2000", new TaskCallback(dialog, 2, adapter),
                new TaskCallback(dialog, 0, context.getString(R.string.remote_session_exception)), 2));
    }

    /**
     * Downloads the file and hands it to the callback. A file already in the cache is asked for
     * first (mode 3): UpdateCheckListener offers the download only when the service's copy is newer.
     */
    public void openFile(ProjectInfo project, FileInfo file, Host callback, Context context) {
        Downloader downloader = new Downloader(callback);
        File cached = Downloader.target(context, project, file);
        // A file not in the cache is downloaded at once, without asking the service first.
        if (!cached.exists()) {
            downloader.download(this, project, file, context);
            return;
        }
        ProgressDialog dialog = showProgress(context, context.getString(R.string.checking_update, file.name));
        // The cached copy's modification time goes to the listener so it can be compared with the
        // service's copy.
        requestQueue.add(new AccountRequest(this, API + "projects/" + project.id + "/data/" + file.id + "/",
                new UpdateCheckListener(this, dialog, new CacheFile(project, cached.lastModified()), new AlertDialog.Builder(context),
                        context, file.name, downloader), new ErrorResponseHandler(this, context, new ErrorDialog(context), dialog, 0), 3));
    }

    public void addRequestFinishedListener(net.RequestCompletionListener listener) {
        // Adapts the Volley finished-request callback to the app's listener, always with the
        // REQUEST_FINISHED state.
        requestQueue.addRequestFinishedListener(request ->
                listener.onRequestFinished((net.Request) request, net.RequestCompletionListener.REQUEST_FINISHED));
    }

    /** Flight upload: the file spec was added, so its upload URL is asked for. */
    public void onFileAdded(String fileName, String fileId) {
        // Needs an instance built with the upload constructor; on the shared session callback is
        // null and the cast fails.
        SmartDirtActivity activity = (SmartDirtActivity) ((ResultCallback) callback).owner;
        UploadTask task = new UploadTask(this, new RecordHolder(new ProviderImpl(activity), fileName), new UploadPart(fileId));
        activity.graphQL.getMultipartUploadUrl(fileName, fileId, task);
    }
}
