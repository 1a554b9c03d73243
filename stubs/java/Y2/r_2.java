// Stand-in for the crash reporter's workers; a is the common worker.
package Y2;

public class r_2 {
  public final s_2 a;

  public r_2(s_2 common) {
    this.a = common;
  }
}
