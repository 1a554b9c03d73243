// Stand-in for a bundled library's mode target handed to ObjectWrapper.
package Z1;

public interface a_2 extends R1.c_2 {
}
