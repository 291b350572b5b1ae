/*
 * A handler asked about a back press; returning true consumes it.
 */
package app.back

interface BackDelegate {
    fun onBackPressed() : Boolean
}
