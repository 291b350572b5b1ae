/*
 * Receives each updated TopicStem forwarded by StemUpdateObserver.
 */
package com.calbeza.calltoactionmodule

import com.calbeza.gen6.data.TopicStem

interface StemUpdateHandler {

    fun handleStem(stem: TopicStem)
}
