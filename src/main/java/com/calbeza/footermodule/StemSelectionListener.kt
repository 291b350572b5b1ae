/*
 * Receives the stem of the footer row that was just selected.
 */
package com.calbeza.footermodule

import com.calbeza.gen6.data.TopicStem

interface StemSelectionListener {

    fun onStemSelected(selectedStem: TopicStem)
}
