/*
 * Receives the chosen page data, a left flag and, optionally, the previous page data.
 */
package com.calbeza.racingnavbarcommon

interface NavBarSelectionListener {
    fun racingNavBarItemSelected(pageData: String, left: Boolean, previousPageData: String = "")
}
