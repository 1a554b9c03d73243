// Stand-in for a bundled library's mode interface forwarded to R1.c_2; d() is its kind.
package T1;

public interface b_2 {
  void e(int mode);

  void g();

  int d();
}
