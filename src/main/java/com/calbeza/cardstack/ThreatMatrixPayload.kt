/*
 * Holds three nullable, mutable strings as a `DataModel`-annotated data class.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.data.DataModel

@DataModel
data class ThreatMatrixPayload(
    var endpoint: String?,
    var orgId: String?,
    var sessionId: String?
)
