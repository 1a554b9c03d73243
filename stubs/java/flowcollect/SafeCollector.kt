// Stand-in for kotlinx coroutines' SafeCollector: emits only from the collecting context and only until released.
package flowcollect

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

class SafeCollector(private val collector: FlowCollector<Any?>, private val collectContext: CoroutineContext) : FlowCollector<Any?> {
    @Volatile
    var released = false
        private set

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow collector used after its collection ended" }
        check(coroutineContext == collectContext) { "Flow invariant is violated: emission from another coroutine context" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
