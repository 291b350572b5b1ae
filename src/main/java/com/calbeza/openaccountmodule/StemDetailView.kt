/*
 * Shows one stem's detail text as a bold, centred slate label in a transparent, full-width row 45
 * high. The text is read only once, in onFirstAttach, under the key from
 * ComponentRegistry.detailAttribute(). So stem has to be set before the first attach, because
 * later changes to it are not shown.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle

// Row showing the detail text from the stem's data
internal class StemDetailView(context: Context) : LayoutView(context) {
    var stem: TopicStem? = null

    internal val label = AutosizeTextView(context)

    override fun onFirstAttach() {
        height = 45f
        setPercentWidth(ScreenMetrics.fullPercent())
        markTransparent()

        // A null stem or null stemData gives a null text, which is passed to the label as it is.
        val text = stem?.stemData?.getString(ComponentRegistry.detailAttribute())

        label.text = text
        label.textFormat = StemDetailView.textStyle
        label.setPercentWidth(ScreenMetrics.fullPercent())
        label.setHeight(height)

        addChild(label)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // Only horizontal centring is needed, since the label already has the row's full height.
        ComponentView.alignment.centerHorizontally(this, label)
    }

    companion object {
        val textStyle = TextStyle(
            FontCache.getBold(15f),
            ThemePresets.PresetSlate5,
            Gravity.center
        )
    }
}
