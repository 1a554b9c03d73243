// Stand-in for androidx core's simple object pool (only its creation is used here).
package app.pool;

public final class ObjectPool {
    /** Slots for released objects kept for reuse. */
    public final Object[] pool;

    public ObjectPool(int maxSize) {
        pool = new Object[maxSize];
    }
}
