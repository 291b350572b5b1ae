package com.calbeza.mainmodule

/**
 * A tab page that the main module shows: it is told when it becomes the shown tab again and is
 * handed the page data to open. The tabs name the page-data callback differently
 * (navigateToPageData, onPageData); loadPageData passes it on to both, so an override of either
 * is told.
 */
interface PageDataListener2 {
    fun onPageReady() {}
    fun loadPageData(pageData: String) {
        onPageData(pageData); navigateToPageData(pageData)
    }
    fun onPageData(pageData: String) {}
    fun navigateToPageData(pageData: String) {}
}
