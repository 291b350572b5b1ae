/*
 * A full-width vertical stack that reads its spacing from the attached stem's data each time its
 * children are laid out.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack

class StemLayout(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullPercentWidth()
    }

    override fun onLayoutChildren() {
        // Each value is a string parsed to a float, with 0 when the stem, key or number is
        // missing, e.g. "12.5" gives 12.5f and "abc" gives 0f.
        val topKey = stem?.stemData?.getString(ComponentRegistry.AttributeKey.topKey)?.toFloatOrNull() ?: 0f
        val gapKey = stem?.stemData?.getString(ComponentRegistry.AttributeKey.gapKey)?.toFloatOrNull() ?: 0f
        val bottomKey = stem?.stemData?.getString(ComponentRegistry.AttributeKey.bottomKey)?.toFloatOrNull() ?: 0f
        val extraKey = stem?.stemData?.getString(ComponentRegistry.AttributeKey.extraKey)?.toFloatOrNull() ?: 0f

        // The arguments go in gap, bottom, top, extra order, which is not the order they are read
        // in.
        layout = verticalStack(gapKey, bottomKey, topKey, extraKey)
    }

    override fun onStemDetached() = Unit
}
