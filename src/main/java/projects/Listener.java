package projects;

/** Listener of a project query to the GraphQL service. */
public interface Listener {
}
