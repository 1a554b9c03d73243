// Stand-in for Play services tasks' SuccessContinuation under its bundled name.
package o2;

public interface f {
  n_2 A(Object result);
}
