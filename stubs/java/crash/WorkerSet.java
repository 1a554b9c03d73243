// Stand-in for the crash reporter's workers.
package crash;

public class WorkerSet {
  public final Worker common;

  public WorkerSet(Worker common) {
    this.common = common;
  }
}
