// Stand-in for a bundled library's unit of work, as reported when it fails.
package work;

public interface WorkItem {
}
