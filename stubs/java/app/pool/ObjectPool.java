// Stand-in for androidx core's simple object pool (only its creation is used here).
package app.pool;

public final class ObjectPool {
    /**
     * maxSize is ignored; androidx's SimplePool rejects sizes below one.
     */
    public ObjectPool(int maxSize) {
    }
}
