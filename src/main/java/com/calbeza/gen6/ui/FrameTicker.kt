/*
 * Runs per-frame callbacks through Choreographer. Each tick gets the frame time in seconds and
 * returns a TweenState, and ticks that return Done are removed. One frame callback stays posted
 * while any ticker remains, and the scheduled flag stops addTick from posting a second one. After
 * any frame that had tickers, ValidationManager's finishFrame is called.
 */
package com.calbeza.gen6.ui

import android.view.Choreographer
import com.calbeza.gen6.validation.ValidationManager

internal class FrameTicker {
    private val tickers = arrayListOf<(Double) -> TweenState>()
    private var scheduled = false

    private val frameCallback: (Long) -> Unit = ::handleFrame

    private fun handleFrame(frameTimeNanos: Long) {
        dispatchFrame(frameTimeNanos)
    }

    private fun dispatchFrame(frameTimeNanos: Long) {
        // Ticks added during dispatch go to the end of the list, past the snapshot. Walking the
        // snapshot backwards therefore keeps every removeAt index matched to its snapshot entry.
        val snapshot = tickers.toTypedArray()
        val len = snapshot.size

        //should we only trigger validation for specificTickers?
        val frameTime = frameTimeNanos / 1_000_000_000.0

        var i = len - 1
        while (i >= 0) {
            val state = snapshot[i].invoke(frameTime)
            if (state == TweenState.Done) tickers.removeAt(i)
            i--
        }
        if (len > 0) { ValidationManager.instance.finishFrame() }

        if (tickers.size > 0) {
            Choreographer.getInstance().postFrameCallback { this.frameCallback.invoke(it) }
        } else {
            // Clearing the flag lets the next addTick post a new frame callback.
            scheduled = false
        }
    }

    fun addTick(tick: (Double) -> TweenState) {
        tickers.add(tick)

        if (!scheduled) {
            scheduled = true
            Choreographer.getInstance().postFrameCallback { this.frameCallback.invoke(it) }
        }
    }

    companion object {
        val instance = FrameTicker()
    }
}
