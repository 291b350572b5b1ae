package com.calbeza.optimovemodule

import com.calbeza.gen6.data.DataModel

/**
 * Holds the enabled countries value.
 */
@DataModel
internal data class OptimovePayload(val enabledcountries: String)
