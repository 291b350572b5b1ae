package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.TopicStem

/**
 * The in-play offers' terms stems (children of #IPOFFERS#'s first stem), keyed "<state>_<index>",
 * so an offer card can show the texts of its current state.
 */
internal object StemRegistry {
    val stemRegistry = mutableMapOf<String, TopicStem>()
}
