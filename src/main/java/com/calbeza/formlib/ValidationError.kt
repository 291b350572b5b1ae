/*
 * Holds the error's views, a server-error flag and the field id; only primary can be reassigned.
 */
package com.calbeza.formlib

import com.calbeza.gen6.ui.ComponentView

data class ValidationError(
    var primary: ComponentView? = null,
    val secondary: ComponentView? = null,
    val isServerError: Boolean? = null,
    val fieldId: String? = null
)
