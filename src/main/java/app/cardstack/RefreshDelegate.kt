/*
 * Lets CardStackRefreshView tell its owner that its refresh button was tapped.
 */
package app.cardstack

interface RefreshDelegate {
    fun onRefresh()
}
