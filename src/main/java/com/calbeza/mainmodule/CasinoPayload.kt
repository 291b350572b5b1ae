/*
 * Carries optional casino session fields; each is nullable and defaults to null, so any subset may
 * be set.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class CasinoPayload(
    var message: String? = null,
    var url: String? = null,
    var show_demo: Boolean? = null,
    var returnUrl: String? = null,
    var session: String? = null,
    var notificationSequence: String? = null,
    var name: String? = null
)
