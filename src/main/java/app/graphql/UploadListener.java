package app.graphql;

/** The party an UploadRecord links to its upload; no caller tells it anything yet. */
public interface UploadListener {
}
