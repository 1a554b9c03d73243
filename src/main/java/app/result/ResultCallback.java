/*
 * One method receiving the check's result plus any error met.
 */
package app.result;

/** Told the outcome of a licence check, with the error met on the way, if any. */
public interface ResultCallback {
    void onLicenseCheckResult(CheckResult result, Throwable error);
}
