package app.account;

public final class RequestFinishedListener implements net.RequestCompletionListener {
    public final ProjectFilesFragment fragment;

    public RequestFinishedListener(ProjectFilesFragment filesFragment) {
        this.fragment = filesFragment;
    }

    @Override
    public final void onRequestFinished(net.Request returnedRequest, int requestSeqNum) {
        // The tag is compared by reference, so only the same string instance matches. Projects
        // refresh only when requestSeqNum is 5.
        if (returnedRequest.tag == "/me/" && requestSeqNum == 5) {
            this.fragment.refreshProjects();
        }

    }
}
