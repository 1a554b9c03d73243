// Stand-in for the crash reporter's log write: adds one breadcrumb line to the core's log (kind 0, the only kind).
package Y2;

public class p_2 implements Runnable {
  public final q_2 core;
  public final long elapsedMillis;
  public final String message;

  public p_2(q_2 core, long elapsedMillis, String message, int kind) {
    this.core = core;
    this.elapsedMillis = elapsedMillis;
    this.message = message;
  }

  @Override
  public void run() {
    synchronized (core.log) {
      core.log.add(elapsedMillis + " " + message);
    }
  }
}
