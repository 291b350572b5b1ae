/*
 * A reply model that holds the single url string from a URL shortener.
 */
package com.calbeza.sharemodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class UrlShortenerResponse(
    var url: String
)
