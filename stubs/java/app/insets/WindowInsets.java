// Stand-in for androidx core's WindowInsetsCompat: platform window insets, compared by value.
package app.insets;

public final class WindowInsets {
    public final InsetsCompat impl;

    public WindowInsets(android.view.WindowInsets platform) {
        this.impl = new InsetsCompat(platform);
    }

    public int getTopInset() {
        return impl.platform.getSystemWindowInsetTop();
    }

    public android.view.WindowInsets toPlatform() {
        return impl.platform;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WindowInsets && impl.platform.equals(((WindowInsets) other).impl.platform);
    }

    @Override
    public int hashCode() {
        return impl.platform.hashCode();
    }
}
