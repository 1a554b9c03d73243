/*
 * An immutable pair of an owner object and a key object.
 */
package records;

public final class RecordHolder {
    public final Object owner;
    public final Object key;

    public RecordHolder(Object owner, Object key) {
        this.owner = owner;
        this.key = key;
    }
}
