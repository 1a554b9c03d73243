// Stand-in for androidx datastore's data flow: the current value, then every new one.
package store

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DataFlow(private val store: DataStoreImpl) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        var last = store.value
        collector.emit(last)
        while (true) {
            store.awaitChange(last)
            last = store.value
            collector.emit(last)
        }
    }
}
