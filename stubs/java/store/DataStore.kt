// Stand-in for androidx datastore's DataStore: a value read as a flow and replaced by a transform.
package store

import kotlinx.coroutines.flow.Flow

interface DataStore {
    val data: Flow<Any?>

    suspend fun updateData(transform: suspend (Any?) -> Any?): Any?
}
