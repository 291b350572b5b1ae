/*
 * Receives notice from ConnectionConfig whenever its domain property is set.
 */
package app.cardconfig

interface ConfigCallback {
    fun onDomainChanged()
}
