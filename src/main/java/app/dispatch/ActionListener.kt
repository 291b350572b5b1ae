/*
 * Functional callback with one no-argument action; a lambda can implement it.
 */
package app.dispatch

fun interface ActionListener {
    fun onAction()
}
