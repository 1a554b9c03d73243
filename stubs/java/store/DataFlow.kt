// Stand-in for androidx datastore's data flow: the current value, then every new one.
package store

import flows.Flow
import flows.FlowCollector

class DataFlow(private val store: DataStoreImpl) : Flow {
    override suspend fun collect(collector: FlowCollector) {
        var last = store.value
        collector.emit(last)
        while (true) {
            store.awaitChange(last)
            last = store.value
            collector.emit(last)
        }
    }
}
