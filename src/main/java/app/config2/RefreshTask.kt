/*
 * Declares one suspending operation that implementers supply and callers await.
 */
package app.config2

interface RefreshTask {
    suspend fun execute()
}
