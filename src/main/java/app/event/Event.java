/*
 * Immutable pair of a payload and a priority with value equality. Equals and hashCode both use
 * only these two fields, and toString prints fixed nulls next to them.
 */
package app.event;

public final class Event {

    public final Object payload;
    public final Priority priority;

    public Event(Object payload, Priority priority) {
        this.payload = payload;
        this.priority = priority;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Event) {
            Event that = (Event)o;
            // A null payload on this Event throws NullPointerException here and in hashCode.
            if (this.payload.equals(that.payload) && this.priority.equals(that.priority)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // code, productData and eventContext are always null and hash as 0
        int hash = 1;
        hash = hash * 1000003 ^ 0;
        hash = hash * 1000003 ^ this.payload.hashCode();
        hash = hash * 1000003 ^ this.priority.hashCode();
        hash = hash * 1000003 ^ 0;
        hash = hash * 1000003 ^ 0;
        return hash;
    }

    @Override
    public final String toString() {
        return "Event{code=" + null + ", payload=" + this.payload + ", priority=" + this.priority + ", productData=" + null + ", eventContext=" + null + "}";
    }
}
