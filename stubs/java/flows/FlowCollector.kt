// Stand-in for kotlinx coroutines' FlowCollector.
package flows

fun interface FlowCollector {
    suspend fun emit(value: Any?)
}
