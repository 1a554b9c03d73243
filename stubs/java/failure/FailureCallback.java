// Stand-in for a bundled library's work callback: a failed item (onFailure), a finished result handed on (dispatch).
package failure;

import work.WorkItem;

public interface FailureCallback {
  void onFailure(WorkItem item, Throwable error);

  void dispatch();
}
