// Stand-in for a bundled library's mode target: a mode change (e) and a reset (g).
package R1;

public interface c_2 {
  void e(int mode);

  void g();
}
