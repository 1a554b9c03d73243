package app.ui.handler;

/** Listener of a folder query to the GraphQL service. */
public interface FoldersCallback {
}
