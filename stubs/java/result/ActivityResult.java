// Stand-in for androidx activity's ActivityResult: result code and data of a finished activity.
package result;

import android.content.Intent;

public final class ActivityResult {
  public final int resultCode;
  public final Intent data;

  public ActivityResult(int resultCode, Intent data) {
    this.resultCode = resultCode;
    this.data = data;
  }
}
