/*
 * Immutable holder of a licence-check status code, with DONE the only named code.
 */
package app.result;

/** The outcome of a licence check. */
public final class CheckResult {
    /** The check ran to its end; whether a licence was granted is then asked of LicenseStore. */
    public static final int DONE = 4;

    public final int status;

    public CheckResult(int status) {
        this.status = status;
    }
}
