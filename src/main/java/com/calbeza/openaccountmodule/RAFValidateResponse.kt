/*
 * Internal data model for a validation response holding a single Valid flag.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class RAFValidateResponse(
    var Valid: Boolean
)
