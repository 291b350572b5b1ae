package com.calbeza.optimovemodule

import com.calbeza.gen6.data.DataModel

/**
 * Metrics details: send id, execution date and datetime, insertion time and execution gateway.
 */
@DataModel
data class OptimoveMetricsContext(
    var send_id: String? = null,
    var execution_date: String? = null,
    var execution_datetime: String? = null,
    var insertion_time: String? = null,
    var execution_gateway: String? = null
) : Any()
