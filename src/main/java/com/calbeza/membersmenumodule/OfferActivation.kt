package com.calbeza.membersmenumodule

import GalmeRio.RemoteConfigFetchContinuation
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader

/**
 * Activates a paused offer for the logged-in user at the offers API (the endpoint beside the
 * terms one), then asks the offers again so their cards show the new status.
 */
object OfferActivation {

    fun activate(offerId: String) {
        val options = HttpLoader.RequestOptions().apply {
            method = HttpLoader.HttpMethod.POST
            data = "{\"productId\":\"$offerId\"}"
            contentType = HttpLoader.ContentType.TEXT_JSON
        }
        HttpLoader().apply {
            bytesCallback = { OffersManager.refresh() }
            executeRequest("${RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false)}/offersapi/activate/v2/", options)
        }
    }
}
