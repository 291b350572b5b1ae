/*
 * Top-level array of HTTP header names grouped under restrictedHeaders.
 */
package com.calbeza.gen6.net

val restrictedHeaders = arrayOf(
    "Content-Length", "Connection", "Host", "Proxy-Authenticate",
        "Proxy-Authorization", "WWW-Authenticate", "Cookie", "Referrer"
)
