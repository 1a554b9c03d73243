// Stand-in for the crash reporter's crash-time job: the controller whose reports it sends once settings arrive.
package Y2;

public class j_2 {
  public final k_2 e;

  public j_2(k_2 controller) {
    this.e = controller;
  }
}
