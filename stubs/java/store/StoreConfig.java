// Stand-in for the bundled event-transport library's event-store limits.
package store;

public final class StoreConfig {
    /**
     * Keeps only the batch size of the library's defaults; its storage-size cap, lock timeout and
     * event age limit have no counterpart here.
     */
    public static final StoreConfig DEFAULT = new StoreConfig(200);

    /** Most events one batch loads. */
    public final int loadBatchSize;

    public StoreConfig(int loadBatchSize) {
        this.loadBatchSize = loadBatchSize;
    }
}
