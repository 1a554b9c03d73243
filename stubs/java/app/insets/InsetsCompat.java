// Stand-in for androidx core's WindowInsetsCompat implementation: the platform insets it wraps.
package app.insets;

public final class InsetsCompat {
    public final android.view.WindowInsets platform;

    public InsetsCompat(android.view.WindowInsets platform) {
        this.platform = platform;
    }

    public boolean isConsumed() {
        return platform.isConsumed();
    }
}
