package session

import result.ConfigurationResult

/**
 * Tells the server that the sports session is still in use, so that a product switch keeps it.
 */
interface SessionSyncRepository {
    suspend fun syncSession(): ConfigurationResult<Unit>
}
