// Stand-in for the crash reporter's start-up job: the controller whose cached reports it sends.
package base;

import crash.CrashController;

public class ControllerRef {
  public final CrashController controller;

  public ControllerRef(CrashController controller) {
    this.controller = controller;
  }
}
