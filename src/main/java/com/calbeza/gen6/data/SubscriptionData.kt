package com.calbeza.gen6.data

import renronia.MessageFlag

/**
 * Data class holding subscription information
 */
data class SubscriptionData(
    var pageData: String? = null,
    var url: String? = null,
    var flags: MessageFlag? = null
)
