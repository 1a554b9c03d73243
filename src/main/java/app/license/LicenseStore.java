/*
 * Fetches and persists a device licence. check asks the server, keeps the answer in memory and
 * mirrors it to a file; getLicense reads that file back, or falls back to the in-memory answer.
 * Both run under the instance's monitor, so a read never overlaps a rewrite.
 */
package app.license;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.entitlement.License;
import app.result.CheckResult;
import app.result.ResultCallback;

import com.dratalia.net.storage.errors.StorageException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

/** This device's licence as the licence server last answered, also stored in the file "license". */
public final class LicenseStore {
    /** Storage error codes. */
    public static final int READ_FAILED = 1000;
    /**
     * Carried as the code of the StorageException that each method raises or passes on.
     */
    public static final int WRITE_FAILED = 1001;

    /**
     * Created lazily under the class lock, so every caller shares one instance.
     */
    private static LicenseStore instance;

    /**
     * Null until the first check, which makes getLicense return the in-memory answer.
     */
    private File file;
    /** The licence server's last answer; null when it granted none. */
    private License answered;

    public static synchronized LicenseStore getInstance() {
        if (instance == null) {
            instance = new LicenseStore();
        }
        return instance;
    }

    /**
     * Asks the licence server for this device's licence of productCode, stores the answer and tells
     * callback that the check is done, with a StorageException when the answer could not be stored.
     */
    public void check(Context context, String productCode, ResultCallback callback) {
        // The platform's per-device ANDROID_ID identifies this device to the server.
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StorageException error = null;
        // The server request sits inside the lock, so getLicense waits for it to finish.
        synchronized (this) {
            file = new File(context.getFilesDir(), "license");
            answered = LicenseServer.request(device, productCode);
            try {
                if (answered == null) {
                    // With no licence the file is removed, so getLicense returns null.
                    file.delete();
                } else {
                    try (Writer out = new FileWriter(file)) {
                        // First line the expiry number, then one product per line: expiry 500 with
                        // products A and B is written as 500, A, B on separate lines.
                        out.write(answered.expiresAt + "\n" + TextUtils.join("\n", answered.products) + "\n");
                    }
                }
            } catch (IOException e) {
                error = new StorageException(WRITE_FAILED, "Cannot store the licence", e);
            }
        }
        // Called outside the lock, always with DONE; error stays null unless the write failed.
        callback.onLicenseCheckResult(new CheckResult(CheckResult.DONE), error);
    }

    /** The stored licence, or after a storage failure the server's last answer; null for none. */
    public synchronized License getLicense(boolean storageFailure) throws StorageException {
        // Before any check, or when the caller reports a storage failure, the server's last answer
        // is used unread.
        if (storageFailure || file == null) {
            return answered;
        }
        if (!file.exists()) {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            // An empty file makes readLine return null, which parseLong rejects; that
            // RuntimeException turns into READ_FAILED.
            long expiresAt = Long.parseLong(in.readLine());
            // A set, so a product listed twice is kept once.
            Set<String> products = new HashSet<>();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                products.add(line);
            }
            return new License(products, expiresAt);
        } catch (IOException | RuntimeException e) {
            throw new StorageException(READ_FAILED, "Cannot read the stored licence", e);
        }
    }
}
