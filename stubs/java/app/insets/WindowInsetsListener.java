// Stand-in for androidx core's OnApplyWindowInsetsListener.
package app.insets;

import android.view.View;

public interface WindowInsetsListener {
    WindowInsets onApplyWindowInsets(View view, WindowInsets insets);
}
