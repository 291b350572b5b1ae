/*
 * Groups a method, data, URL variables, content type, timeout and a custom header map into one
 * nullable-field value.
 */
package com.calbeza.mainmodule

internal data class LoaderPayloadOptions(
    val method          : String?,
    var data            : String?,
    var urlVariables    : String?,
    var contentType     : String?,
    var timeout         : Int?,
    var customRequestHeaders    : Map<String, String>?
)
