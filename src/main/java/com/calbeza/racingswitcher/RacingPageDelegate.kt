package com.calbeza.racingswitcher

/** Interface for handling page events. */
interface RacingPageDelegate {
    /**
     * Receives selections and page data forwarded by the page.
     */
    fun onItemSelected(item: SwitcherPage)
    fun showPageData(pageData: String)
}
