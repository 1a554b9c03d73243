// Stand-in for a bundled library's failure handler of work items.
package failures;

import work.WorkItem;

public interface FailureDelegate {
  void onFailure(WorkItem item, Throwable error);
}
