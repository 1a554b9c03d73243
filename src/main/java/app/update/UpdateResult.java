package app.update;

/** The result of a cache update, handed to a ResultCallback. */
public abstract class UpdateResult {
}
