package com.calbeza.optimovemodule

import com.calbeza.gen6.data.DataModel

/**
 * Represents an in-app message with its metrics context and tags.
 *
 * @property optimoveMetricsContext metrics metadata related to the in-app message.
 * @property tags tags associated with the in-app message.
 */
@DataModel
data class OptimoveInAppMessage(var optimoveMetricsContext: OptimoveMetricsContext? = null, var tags: String? = null) :
    Any()
