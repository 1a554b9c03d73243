// Stand-in for androidx appcompat's text view helper (only its creation is used here).
package text;

import android.widget.TextView;

public final class TextViewWrapper {
  /**
   * Keeps nothing of view; androidx's AppCompatTextHelper holds the TextView to apply its
   * attributes later.
   */
  public TextViewWrapper(TextView view) {
  }
}
