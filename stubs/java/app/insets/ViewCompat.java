// Stand-in for androidx core's ViewCompat: window-insets listeners set on views.
package app.insets;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewCompat {
    /** The insets listener set on each view. */
    public static final WeakHashMap<View, WindowInsetsListener> registry = new WeakHashMap<>();


    public static void setOnApplyWindowInsetsListener(View view, WindowInsetsListener listener) {
        registry.put(view, listener);
        view.setOnApplyWindowInsetsListener(listener == null ? null
                : (target, insets) -> listener.onApplyWindowInsets(target, new WindowInsets(insets)).toPlatform());
    }
}
