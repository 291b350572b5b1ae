package com.calbeza.optimovemodule

import com.calbeza.gen6.data.DataModel

/**
 * Holds the enabled countries value.
 */
@DataModel
private data class OptimovePayload(val enabledcountries: String)
