/*
 * Bundles an upload id, its URL and an UploadListener as plain fields.
 */
package app.graphql;

public final class UploadRecord {
    public String uploadId;
    public String uploadUrl;
    public UploadListener listener;
}
