/*
 * Offers message data marked @DataModel; every field is mutable and defaults to null.
 */
package com.calbeza.mainmodule.promospage

import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.data.OffersHeaders

@DataModel
data class PromosPageOffersPayload(
    var message: String? = null,
    var url: String? = null,
    var data: String? = null,
    var headers: OffersHeaders? = null,
    var tab: String? = null
    )
