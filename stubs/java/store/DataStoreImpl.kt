// Stand-in for androidx datastore's store: one value kept in memory; collectors of data see each new value.
package store

import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DataStoreImpl(initial: Any?) : DataStore {
    @Volatile
    var value: Any? = initial
        private set
    private val waiters = ArrayList<Continuation<Unit>>()

    override val data: Flow<Any?> = DataFlow(this)

    /** Stores what transform makes of the current value and returns it. */
    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        // Updates are not serialized here, so two concurrent calls can both transform the same
        // value; androidx DataStore runs updates one at a time.
        val next = transform(value)
        val woken = synchronized(waiters) {
            value = next
            ArrayList(waiters).also { waiters.clear() }
        }
        woken.forEach { it.resume(Unit) }
        return next
    }

    /** Suspends until the value is no longer seen. */
    suspend fun awaitChange(seen: Any?) = suspendCoroutine<Unit> { waiter ->
        val changed = synchronized(waiters) { (value !== seen).also { if (!it) waiters.add(waiter) } }
        if (changed) waiter.resume(Unit)
    }
}
