/*
 * A checked exception that carries a numeric code with its message; the two constructors take
 * their arguments in different orders.
 */
package com.dratalia.net.storage.errors;

/** An error from storage or the Access server, with its numeric code. */
public class StorageException extends Exception {
    public final int code;

    public StorageException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * Here the code comes first, and the cause is kept for getCause.
     */
    public StorageException(int code, String message, Exception cause) {
        super(message, cause);
        this.code = code;
    }
}
