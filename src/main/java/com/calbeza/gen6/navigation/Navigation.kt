/*
 * One history entry made of page data, URL, classification and tab, each optional and null by
 * default, kept private behind getters. As a data class, its equality compares all four.
 */
package com.calbeza.gen6.navigation

data class Navigation(
    private val pageData: String? = null,
    private val url: String? = null,
    private val classificationId: String? = null,
    private val tab: NavigationTab? = null
) {
    fun getClassificationIdentifier(): String? {
        return this.classificationId
    }

    fun getPageDataKey(): String? {
        return this.pageData
    }

    fun getNavigationTab(): NavigationTab? {
        return this.tab
    }

    fun getTargetUrl(): String? {
        return this.url
    }
}
