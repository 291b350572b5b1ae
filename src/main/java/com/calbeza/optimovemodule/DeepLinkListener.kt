package com.calbeza.optimovemodule

/**
 * Receives the link of an in-app message button that OptimoveModule hands on.
 */
fun interface DeepLinkListener {
    fun onDeepLink(link: String)
}
