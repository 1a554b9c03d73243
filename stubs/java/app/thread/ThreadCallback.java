// Stand-in for androidx profileinstaller's diagnostics callback, called on the installer's thread.
package app.thread;

import java.io.Serializable;

public interface ThreadCallback {
    void onInstallResult(int code, Serializable detail);

    void onDiagnosticCompressed();
}
