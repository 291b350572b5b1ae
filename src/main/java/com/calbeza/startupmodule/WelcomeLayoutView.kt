/*
 * Lays out its children as a vertical stack whose gap and margins come from the attached stem's
 * attributes and change with viewport width. The stem setter moves this view's delegate
 * registration from the old stem to the new one. onFirstAttach reads the four offsets once and
 * subscribes to UiState, so every viewport change rebuilds the layout. The subscription ends when
 * the view leaves the window.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack

class WelcomeLayoutView(context: Context) : LayoutView(context), StemObserver {
    private var topOffset = 0f
    private var bottomOffset = 0f
    private var leftOffset = 0f
    private var spacing = 0f

    override var stem: TopicStem? = null
        set(value) {
            // Returning early on an unchanged stem keeps the delegate from being removed from and
            // re-added to the same stem.
            if (value == field) return

            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override fun onStemDetached() {
    }

    override fun onFirstAttach() {
        val stem = stem ?: return
        val attributes = stem.stemData

        // Each value falls back to 0 when its key is missing or its text is not a plain number;
        // for example, "12px" gives 0.
        val left = attributes
            .getString(ComponentRegistry.packageId)
            ?.toFloatOrNull()
            ?: 0f
        leftOffset = left

        val top = attributes
            .getString(ComponentRegistry.topOffset)
            ?.toFloatOrNull()
            ?: 0f
        topOffset = top

        val spacing = attributes
            .getString(ComponentRegistry.spacing)
            ?.toFloatOrNull()
            ?: 0f
        this.spacing = spacing

        val bottom = attributes
            .getString(ComponentRegistry.bottomOffset)
            ?.toFloatOrNull()
            ?: 0f
        bottomOffset = bottom

        UiState.registerObserver(this) { s -> updateLayoutForWidth(this, s) }
    }

    public override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    private fun updateLayoutForWidth(v: WelcomeLayoutView, s: ViewportMetrics) {
        v.width = s.width

        // With leftOffset 20, a width of 320 gives 10, 500 gives 20 and 800 gives 0; widths of
        // exactly 375 or 700 keep the full value.
        val left = if (v.width < 375f)
            leftOffset / 2f
        else if (v.width > 700f)
            0f
        else
            leftOffset

        layout = verticalStack(verticalGap = spacing, topMargin = topOffset, verticalMargin = left, bottomMargin = bottomOffset)
    }
}
