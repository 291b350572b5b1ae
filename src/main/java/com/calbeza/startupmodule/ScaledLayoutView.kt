/*
 * Reads an offset and top and bottom margins from the stem's data on first attach. It then
 * rebuilds a vertical stack each time UiState reports screen metrics, taking the reported width.
 * The stem setter moves this view's delegate registration from the old stem to the new one, and
 * leaving the window unregisters the metrics observer.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.verticalStack

class ScaledLayoutView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null
        set(value) {
            // Assigning the same stem again returns early, so the view is not added twice as a
            // delegate.
            if (value == field) return
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }


    // Store horizontal offset
    private var horizontalOffset: Float = 0f
    private var topMargin: Float = 0f
    private var bottomMargin: Float = 0f

    override fun onFirstAttach() {
        val stem = stem ?: return

        // Get the horizontal position
        val positionStr = stem.stemData.getString(ComponentRegistry.horizontalOffset) ?: "0"
        // A missing or non-numeric value gives 0.
        horizontalOffset = positionStr.toFloatOrNull() ?: 0f

        // Store other margins
        topMargin = stem.stemData.getString(ComponentRegistry.topMargin)?.toFloatOrNull() ?: 0f
        bottomMargin = stem.stemData.getString(ComponentRegistry.bottomMargin)?.toFloatOrNull() ?: 0f

        UiState.registerObserver(this) { metrics ->
            width = metrics.width

            // Adjust offset for smaller screens
            var offset = horizontalOffset
            // Example: an offset of 20 at width 320 becomes a margin of 10; at 375 or wider it
            // stays 20.
            if (width < 375f) {
                offset /= 2f // Scale down for smaller screens
            }

            layout = verticalStack(
                verticalMargin = offset,
                topMargin = topMargin,
                bottomMargin = bottomMargin
            )
        }
    }

    override fun onStemDetached() { }

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }
}
