package com.calbeza.gen6.data

/**
 * Implementers must handle onStemAdded as well as all three StemListener callbacks.
 */
interface ExtendedStemListener : StemListener {
    fun onStemAdded(stem: TopicStem)
}
