// Stand-in for the crash reporter's core: its workers (o), start time (d) and breadcrumb log.
package Y2;

import java.util.ArrayList;
import java.util.List;

public class q_2 {
  public final r_2 o;
  public final long d;
  /** Breadcrumb lines, "elapsed-millis message", oldest first. */
  public final List<String> log = new ArrayList<>();

  public q_2(r_2 workers, long startTimeMillis) {
    this.o = workers;
    this.d = startTimeMillis;
  }
}
