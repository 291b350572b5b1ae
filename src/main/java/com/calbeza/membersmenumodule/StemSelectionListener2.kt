/*
 * Single-method callback, usable as a lambda, that receives the chosen TopicStem.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.TopicStem

internal fun interface StemSelectionListener2 {
    fun onStemSelected(selectedStem: TopicStem)
}
