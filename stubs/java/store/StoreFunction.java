// Stand-in for the bundled event-transport library's store function: work on an open SQLiteDatabase.
package store;

public interface StoreFunction {
    Object apply(Object database);
}
