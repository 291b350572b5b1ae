/*
 * Callbacks for a TopicStem being inserted, updated with an AttributeBlock, or removed.
 */
package com.calbeza.gen6.data

interface StemListener {
    fun onStemInserted(stem: TopicStem, insertStem: TopicStem)
    fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock)
    fun onStemRemoved(stem: TopicStem)
}
