/*
 * Keep-annotated data class for a config response holding an optional list of flags.
 */
package com.calbeza.gen6.data

import androidx.annotation.Keep

@Keep
internal data class AppConfigResponse(val flags: ArrayList<StemDataCustomURLs>? = null)
