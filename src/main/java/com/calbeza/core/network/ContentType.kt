/*
 * Pairs each kind of request body with its media type string; HttpRequest defaults to TEXT_PLAIN.
 */
package com.calbeza.core.network

enum class ContentType(val mediaType: String) {
    TEXT_PLAIN("text/plain"),
    TEXT_JSON("text/json"),
    FORM_ENCODED("application/x-www-form-urlencoded"),
    APPLICATION_JSON("application/json")
}
