/*
 * Bundles a connection's endpoint, identifiers and default topic, with an optional attached
 * transport.
 */
package com.calbeza.gen6.net

data class ConnectionDetails(
    val host: String,
    val port: Int,
    val transportMethodId: Int,
    var defaultTopic: String,
    val uid: String,
    var transportMethod: TransportMethod? = null
)
