/*
 * Builds the scheme and host of a URL, and adds the port only when one is set explicitly.
 */
package com.calbeza.gen6.data

import java.net.URL

fun URL.hostWithScheme() : String {
    return "${this.protocol ?: ""}://${this.host ?: ""}" + if (this.port > 0) ":${this.port}" else ""
}
