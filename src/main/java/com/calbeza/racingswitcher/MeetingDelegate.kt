/*
 * Callbacks for a selected SwitcherPage and for page data received as a string.
 */
package com.calbeza.racingswitcher

interface MeetingDelegate {
    fun onItemSelected(item: SwitcherPage)
    fun onPageDataReceived(pageData: String)
}
