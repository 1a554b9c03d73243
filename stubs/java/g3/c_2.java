// Stand-in for the crash reporter's app settings (present once fetched).
package g3;

public class c_2 {
}
