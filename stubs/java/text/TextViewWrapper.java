// Stand-in for androidx appcompat's text view helper: the TextView it serves.
package text;

import android.widget.TextView;

public final class TextViewWrapper {
  public final TextView view;

  public TextViewWrapper(TextView view) {
    this.view = view;
  }
}
