package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.TopicStem

/**
 * Registry that maps path strings to their registered [TopicStem].
 */
val stemRegistry = mutableMapOf<String, TopicStem?>()
