// Stand-in for kotlinx coroutines' Flow: values handed to a collector as they come.
package flows

interface Flow {
    suspend fun collect(collector: FlowCollector)
}
