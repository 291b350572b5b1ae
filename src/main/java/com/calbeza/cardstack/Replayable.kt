/*
 * Content that can replay, with a replaying flag and a listener.
 */
package com.calbeza.cardstack

interface Replayable {
    fun replay()
    var replaying: Boolean
    var replayableDelegate: ReplayListener?
}
