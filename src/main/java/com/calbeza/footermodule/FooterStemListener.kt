package com.calbeza.footermodule

import com.calbeza.gen6.data.TopicStem

/**
 * Callback for notifying selection of a [TopicStem] within a footer item or group.
 */
interface FooterStemListener {
    /** Invoked when [selectedStem] is selected. */
    fun onFooterStemSelected(selectedStem: TopicStem)
}
