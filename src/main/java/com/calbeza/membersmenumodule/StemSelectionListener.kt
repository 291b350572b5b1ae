package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.TopicStem

/**
 * Notified when a stem is selected.
 */
interface StemSelectionListener {
    /**
     * Receives the selected stem, which is never null.
     */
    fun onStemSelected(selectedStem: TopicStem)
}
