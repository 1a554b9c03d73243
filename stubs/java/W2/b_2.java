// Stand-in for the crash reporter's breadcrumb source: takes the analytics event receiver.
package W2;

public interface b_2 {
  void q(Y2.o_2 receiver);
}
