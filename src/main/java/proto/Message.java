/*
 * A common base that gives each message presence bits and a build step that returns the object
 * itself.
 */
package proto;

/**
 * Base of the messages that the app builds. A builder is its message's subclass, so build()
 * hands back the builder itself as the message; Wire carries it.
 */
public abstract class Message<T extends Message<T>> {
    /** Presence bits, set by the callers as each field is filled. */
    public int bitField0_;

    /** Builders have no parent to tell of a change. */
    public void onChanged() {
    }

    @SuppressWarnings("unchecked")
    public T build() {
        // The unchecked cast holds because every builder extends the message type that it names as
        // T.
        return (T) this;
    }
}
