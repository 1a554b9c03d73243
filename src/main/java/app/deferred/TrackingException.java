/*
 * Final StorageException subtype for tracking errors; both constructors pass code, message and any
 * cause unchanged to the superclass.
 */
package app.deferred;

import com.dratalia.net.storage.errors.StorageException;

public final class TrackingException extends StorageException {

    public TrackingException(int code, String message, Exception e) {
        super(code, message, e);
    }

    public TrackingException(String message, int code) {
        super(message, code);
    }
}
