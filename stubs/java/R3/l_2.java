// Stand-in for a bundled library's source type.
package R3;

public interface l_2 {
}
