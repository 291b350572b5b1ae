/*
 * Holds an optional message and URL; both are null unless given.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class ExtraPayload(
    var message: String? = null,
    var url: String? = null,
)
