package com.calbeza.gen6.data

/**
 * Implementers must handle onStemDeleted as well as all three StemListener callbacks.
 */
interface ExtendedStemListener : StemListener {
    fun onStemDeleted(stem: TopicStem)
}
