package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.StemObserver

/**
 * Interface for views to receive [AttributeBlock]s targeted at updating their [OffersTextHolder].
 */
interface OffersTextTarget : StemObserver, OffersTextHolder {
    var textAttribute: ComponentRegistry

    override fun onStemUpdated(
        stem: TopicStem,
        updateData: AttributeBlock
    ) {
        // A block without this attribute leaves the current offers text as it is; only present
        // values are forwarded.
        updateData.getString(textAttribute)?.let { offersText = it }
    }
}
