/*
 * Connects web-bridge events to a card stack section. Of all incoming messages, only
 * InPlayFixtureNotFound has an effect: it asks the section's delegate to remove the card. The
 * other callbacks are empty or defer to the interface defaults, and URLs are never claimed.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.WebBridgeListener

class CardEventListener2(private val card: CardStackSection) : WebBridgeListener {

    override fun onWebPageReady() {

    }

    override fun onMessage(type: JsMessageType, message: String) {
        when (type) {
            JsMessageType.InPlayFixtureNotFound -> refreshCard()
            else -> {}
        }
    }

    override fun onSuspendChanged(suspended: Boolean) {

    }

    override fun onPageReload() {

    }

    override fun onWebViewUrlChanged(oldUrl: String, newUrl: String) {
        super<WebBridgeListener>.onWebViewUrlChanged(oldUrl, newUrl)
    }

    override fun shouldHandleUrl(url: String): Boolean {
        // The default's result is ignored; this listener always answers false.
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    override fun onWebViewPause() {
    }

    override fun onData(type: JsMessageType, data: ByteArray) {
        super<WebBridgeListener>.onData(type, data)
    }

    private fun refreshCard() {
        // Removal is posted to the main queue rather than run inside the message callback. If the
        // weakly held delegate is gone, nothing happens.
        GlobalState.mainQueue().post {
            card.delegate?.get()?.onCardRemoved(card)
        }
    }

    override fun onFinishLoad() {
    }

    override fun onWebViewClose() {
        
    }

}
