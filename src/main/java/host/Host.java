/*
 * Callback contract a screen implements to give a file browser a Context and to receive the files
 * it downloads.
 */
package host;

import android.content.Context;

import java.io.File;

/** A screen that hosts a file browser fragment and opens the files it downloads. */
public interface Host {
    Context getContext();

    void onFileDownloaded(File file);
}
