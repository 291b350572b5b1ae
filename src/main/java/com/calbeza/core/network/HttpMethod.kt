/*
 * The HTTP verbs a request may use; HttpRequest has no default method, so callers must pick one.
 */
package com.calbeza.core.network

enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
