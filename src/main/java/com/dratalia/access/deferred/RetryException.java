/*
 * A StorageException subclass, so code that catches StorageException also catches it; the code is
 * passed through unchanged.
 */
package com.dratalia.access.deferred;

import com.dratalia.net.storage.errors.StorageException;

/** The server asked for the request to be repeated later (busy); a retry spends no attempt. */
public final class RetryException extends StorageException {
    public RetryException(String message, int code) {
        super(message, code);
    }
}
