// Stand-in for the crash reporter's analytics event receiver: the core that keeps the breadcrumbs.
package Y2;

public class o_2 {
  public final q_2 a;

  public o_2(q_2 core) {
    this.a = core;
  }
}
