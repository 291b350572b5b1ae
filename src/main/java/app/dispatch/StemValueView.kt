/*
 * A vertical stack container whose margins and third layout value are read from its observed
 * stem's data the first time it attaches. It also spans the full screen width.
 */
package app.dispatch

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack

class StemValueView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    override fun onStemDetached() {}

    override fun onFirstAttach() {
        // A missing stem, a missing key or a non-numeric string all give 0. For example, "12.5"
        // gives 12.5f and "abc" gives 0f.
        val phoneSize = (stem?.stemData?.getString(ComponentRegistry.phoneKey()) ?: "0")
            .toFloatOrNull() ?: 0f
        val top = (stem?.stemData?.getString(ComponentRegistry.marginTopKey()) ?: "0")
            .toFloatOrNull() ?: 0f
        val bottom = (stem?.stemData?.getString(ComponentRegistry.marginBottomKey()) ?: "0")
            .toFloatOrNull() ?: 0f
        val left = (stem?.stemData?.getString(ComponentRegistry.marginLeftKey()) ?: "0")
            .toFloatOrNull() ?: 0f
        // These values are read only in onFirstAttach, so a stem assigned or changed afterwards
        // does not update the layout.
        layout = verticalStack(top, bottom, phoneSize, left)
        setPercentWidth(ScreenMetrics.fullWidthPercent())
    }

}
