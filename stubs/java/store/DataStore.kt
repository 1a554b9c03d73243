// Stand-in for androidx datastore's DataStore: a value read as a flow and replaced by a transform.
package store

import flows.Flow

interface DataStore {
    val data: Flow

    suspend fun updateData(transform: suspend (Any?) -> Any?): Any?
}
