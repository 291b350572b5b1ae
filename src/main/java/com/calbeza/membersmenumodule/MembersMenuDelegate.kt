/*
 * Receives the topic stem of whichever item the bar selects.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.TopicStem

interface MembersMenuDelegate {
    fun onItemSelected(item: TopicStem)
}
