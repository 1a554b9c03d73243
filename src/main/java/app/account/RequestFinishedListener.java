package app.account;

public final class RequestFinishedListener implements net.RequestCompletionListener {
    public final ProjectFilesFragment fragment;

    public RequestFinishedListener(ProjectFilesFragment filesFragment) {
        this.fragment = filesFragment;
    }

    @Override
    public final void onRequestFinished(net.Request request, int event) {
        // The tag is compared by reference, so only the same string instance matches. Projects
        // refresh only when event is REQUEST_FINISHED.
        if (request.tag == "/me/" && event == REQUEST_FINISHED) {
            this.fragment.refreshProjects();
        }

    }
}
