/*
 * Callbacks fired when a replay starts and when it ends.
 */
package com.calbeza.cardstack

interface ReplayListener {
    fun onReplayStarted (replayable: Replayable)
    fun onReplayFinished (succeeded: Boolean, replayable: Replayable)
}
