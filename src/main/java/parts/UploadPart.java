/*
 * An immutable holder of one upload part's file id.
 */
package parts;

/** A file part of an upload; value is the file's id. */
public final class UploadPart {
    public final String value;

    public UploadPart(String value) {
        this.value = value;
    }
}
