// Stand-in for the components library's lazy provider of one dependency.
package providers;

public interface Provider {
    Object get();
}
