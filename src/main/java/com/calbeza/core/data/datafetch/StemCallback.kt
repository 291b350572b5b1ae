package com.calbeza.core.data.datafetch

import com.calbeza.gen6.data.TopicStem

/** Receives the stem updates that [StemSubscriber] forwards. */
interface StemCallback {
    /**
     * Called for each update of the observed stem, with that stem.
     */
    fun onStem(stem: TopicStem)
}
