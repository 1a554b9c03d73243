/*
 * An immutable wrapper of one Volley cache entry, which may be null.
 */
package net;

import com.android.volley.Cache;

/** Cache metadata of a response, as Volley stores it (null entry: not cacheable). */
public final class ResponseInfo {
    public final Cache.Entry entry;

    public ResponseInfo(Cache.Entry entry) {
        this.entry = entry;
    }
}
