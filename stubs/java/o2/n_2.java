// Stand-in for Play services tasks' Task under its bundled name.
package o2;

public class n_2 extends tasks.Task {
}
