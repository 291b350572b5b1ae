package com.calbeza.cardstack

import com.calbeza.gen6.data.TopicStem

/**
 * Receives the stem of a tapped LinkStemCard.
 */
interface StemTapListener {
    fun onStemTapped(stem: TopicStem)
}
