/*
 * Full-width container that holds one WelcomeMessageView sharing its stem. It switches between a
 * wide and a narrow vertical stack whenever UiState reports new viewport metrics. The observer
 * registered on first attach is removed again on detach.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack

class ResponsiveStemView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    override fun onStemRemoved(stem: TopicStem) {}

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidth()
        UiState.registerObserver(this) { relayout(it) }
        val w = WelcomeMessageView(context)
        w.needsAnimation = false
        // The stem reaches the child only here, so it must be set on this view before its first
        // attach.
        w.stem = stem
        addChild(w)
    }

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    private fun relayout(metrics: ViewportMetrics) {
        // The threshold comes from stem data and defaults to 744; a maxWidth string that is not a
        // number makes toFloat throw.
        val max = stem?.stemData?.getString(ComponentRegistry.maxWidth())?.toFloat() ?: 744f
        // Only a width strictly above the threshold gets the wide gap: a width of 800 against 744
        // gives a gap of 25, while exactly 744 gives the narrow gap of 10.
        layout = when {
            metrics.width > max ->
                verticalStack(verticalGap = stem?.stemData?.getString(ComponentRegistry.wideSpacing())?.toFloat() ?: 25f)
            else ->
                verticalStack(verticalGap = stem?.stemData?.getString(ComponentRegistry.narrowSpacing())?.toFloat() ?: 10f)
        }
    }
}
