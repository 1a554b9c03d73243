/*
 * Locates the app's storage folder and owns the store of device-made projects. The folder is
 * chosen lazily on the first call to dir() and then shared through a static field.
 */
package app.cache;

import android.os.Environment;

import app.storage.ProjectStore;

import java.io.File;

/** The app's storage folder and the files it keeps there. */
public final class AppStorage {
    /** User and Base64 token of the last login, as Properties (User, Token). */
    public static File tokenFile;
    /** The storage folder; unset, the SmartDirt folder of the external storage. */
    public static File root;
    /** The projects made on the device, kept in the storage folder. */
    public final ProjectStore projects = new ProjectStore();

    public static File dir() {
        if (root == null) {
            root = new File(Environment.getExternalStorageDirectory(), "SmartDirt");
        }
        // mkdirs runs on every call, not only when root is first set, so the folder is there even
        // if it was removed or root was assigned elsewhere.
        root.mkdirs();
        return root;
    }
}
