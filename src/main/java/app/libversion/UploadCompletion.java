/*
 * Callback taking the key of the asset whose upload finished.
 */
package app.libversion;

/** Told when a file of a flight upload is complete. */
public interface UploadCompletion {
    void checkForUploadCompletion(String assetKey);
}
