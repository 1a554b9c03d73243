// Stand-in for the crash reporter's controller: its workers, reports and the reports-sent signal.
package crash;

import tasks.Task;

public class CrashController {
  public final WorkerSet workerSet;
  public final ReportCoordinator reportCoordinator;
  /** Completed once the cached reports were handed on at start. */
  public final Task reportSentTask = new Task();

  public CrashController(WorkerSet workerSet, ReportCoordinator reportCoordinator) {
    this.workerSet = workerSet;
    this.reportCoordinator = reportCoordinator;
  }

  /** Creates the report folder when it is missing. */
  public static void ensureReady(CrashController controller) {
    controller.reportCoordinator.folder.mkdirs();
  }
}
