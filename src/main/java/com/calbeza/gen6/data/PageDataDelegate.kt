/*
 * Callback that supplies page data to match and receives the matching entry, or null.
 */
package com.calbeza.gen6.data

interface PageDataDelegate {
    fun onResult(result: SubscriptionData?)
    var pageData: String
}
