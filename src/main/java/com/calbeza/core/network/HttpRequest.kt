/*
 * Describes a single request for a RequestExecutor: path, ordered params that allow repeats,
 * headers, body and content type, plus optional address overrides and a decompression flag that
 * defaults to true.
 */
package com.calbeza.core.network

data class HttpRequest(
    val path: String,
    val params: List<Pair<String, String>> = emptyList(),
    val method: HttpMethod,
    val headers: Map<String, String> = emptyMap(),
    val contentType: ContentType = ContentType.TEXT_PLAIN,
    val body: String? = null,
    val decompressResponse: Boolean = true,
    val baseAddress: String? = null,
    val overrideUrl: String? = null,
)
