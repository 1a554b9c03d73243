// Stand-in for a bundled library's source implementation.
package S3;

public class h_2 implements R3.l_2 {
}
