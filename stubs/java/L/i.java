// Stand-in for androidx core's differential motion fling target: start (b), scroll factor (n), stop (t).
package L;

public interface i {
  boolean b(float velocity);

  float n();

  void t();
}
