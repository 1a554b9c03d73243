// Stand-in for the crash reporter's crash-time job: store the fatal report, then send reports if settings are known.
package crash;

import java.util.concurrent.Callable;

import settings.SettingsProvider;
import tasks.Task;
import taskutil.TaskResults;

public class CrashHandlerCallable implements Callable<Task> {
  public final CrashController controller;
  public final long timeMillis;
  public final Throwable error;
  public final Thread thread;
  public final SettingsProvider settingsProvider;

  public CrashHandlerCallable(CrashController controller, long timeMillis, Throwable error, Thread thread,
      SettingsProvider settingsProvider) {
    this.controller = controller;
    this.timeMillis = timeMillis;
    this.error = error;
    this.thread = thread;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public Task call() throws Exception {
    controller.reportCoordinator.writeFatal(timeMillis, error, thread);
    if (settingsProvider.settings == null) {
      return TaskResults.forResult(null);
    }
    return controller.reportCoordinator.sendReports(controller.workerSet.common, null);
  }
}
