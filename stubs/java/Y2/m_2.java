// Stand-in for the crash reporter's report coordinator with its send call (k).
package Y2;

import java.io.File;
import java.util.function.Consumer;

import o2.n_2;

public class m_2 extends crash.ReportCoordinator {
  public m_2(File folder, Consumer<String> sender) {
    super(folder, sender);
  }

  /** Sends the stored reports on worker (all but those of session skipSession, when given). */
  public n_2 k(crash.Worker worker, String skipSession) {
    return send(worker.executor, skipSession, new n_2());
  }
}
