/*
 * Shows a licence-required message with the product code and two buttons. Retry starts a new
 * LicenseStore check with this activity as the callback; Exit finishes the screen.
 * onLicenseCheckResult then looks up the stored licence. If the licence covers the product code,
 * the screen ends with RESULT_OK; otherwise the status line shows the refused text.
 */
package com.dratalia.activity.license;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.entitlement.License;
import app.license.LicenseStore;
import app.main.MainActivity;
import app.result.CheckResult;
import app.result.ResultCallback;

import com.dratalia.smartdirt.R;

/**
 * The licence screen: says that no licence covers the app, and asks the licence server again on
 * request. It answers RESULT_OK once a licence covers the app; Exit (or Back) answers RESULT_CANCELED.
 */
public class TabbedLicenseActivity extends Activity implements ResultCallback {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.license_screen);
        ((TextView) findViewById(R.id.license_message)).setText(
                getString(R.string.license_required, MainActivity.productCode));
        findViewById(R.id.license_retry).setOnClickListener(
                view -> LicenseStore.getInstance().check(this, MainActivity.productCode, this));
        findViewById(R.id.license_exit).setOnClickListener(view -> finish());
    }

    @Override
    public void onLicenseCheckResult(CheckResult result, Throwable error) {
        TextView status = findViewById(R.id.license_status);
        try {
            // Whether the check failed is passed on as the flag; the result object itself is never
            // read.
            License license = LicenseStore.getInstance().getLicense(error != null);
            if (license != null && license.covers(MainActivity.productCode)) {
                setResult(RESULT_OK);
                finish();
                // The return keeps the refused text from being set on a screen that is closing.
                return;
            }
            status.setText(R.string.license_refused);
        } catch (Exception e) {
            status.setText(getString(R.string.license_refused) + " " + e.getMessage());
        }
    }
}
