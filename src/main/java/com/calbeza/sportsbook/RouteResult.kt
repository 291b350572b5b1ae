package com.calbeza.sportsbook

/**
 * The outcome of DeepLinkParser.parse. url is null when the route has no link or when
 * normalization rejected it.
 */
data class RouteResult(
    val launchType: LaunchType,
    val url: String? = null
)
