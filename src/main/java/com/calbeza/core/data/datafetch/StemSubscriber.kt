package com.calbeza.core.data.datafetch

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.StemObserver

/**
 * Observes the assigned [stem] and forwards its updates to [delegate].
 * Assigning a new stem detaches from the previous one.
 */
internal class StemSubscriber(
    private val delegate: StemCallback,
) : StemObserver {
    override var stem: TopicStem? = null
        set(value) {
            // Detach before attaching so one subscriber never observes two stems; assigning null
            // only detaches.
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    /**
     * A cleared stem forwards nothing.
     */
    override fun onStemRemoved(stem: TopicStem) {}

    override fun onStemUpdated(
        stem: TopicStem,
        attributes: AttributeBlock,
    ) {
        delegate.onStem(stem)
    }
}
