/*
 * Adapts StemObserver callbacks to a StemUpdateHandler, forwarding only updates.
 */
package com.calbeza.calltoactionmodule

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.StemObserver

class StemUpdateObserver(
    private val delegate: StemUpdateHandler
) : StemObserver {

    override fun onStemDetached() {
        // No action needed on reset
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        delegate.handleStem(stem)
    }

    /**
     * Assigning moves this observer's registration from the old stem to the new one, and setting
     * null just unregisters it.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }
}
