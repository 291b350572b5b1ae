package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.verticalStack

class StemLayoutView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    override fun onFirstAttach() {
        // If no stem is set when attached, no observer is registered, and width and margin don't
        // follow the screen.
        val stem = stem ?: return

        UiState.registerObserver(this) { metrics ->

            width = metrics.width

            // toFloat throws on a non-numeric value. Only a missing key falls back to 15.
            val margin =
                stem.stemData.getString(ComponentRegistry.leftMargin)?.toFloat()
                    ?: 15f

            layout = verticalStack(
                verticalMargin = margin
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        UiState.registerObserver(this) { metrics ->
            y = (metrics.height / 2f) / 2f + (metrics.height / 2f) - 50f
        }
        // Attached again after a detach: the width and margin observer removed there comes back.
        if (!needsCreateChildren) onFirstAttach()
    }

    override fun onStemDetached() { }

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }
}
