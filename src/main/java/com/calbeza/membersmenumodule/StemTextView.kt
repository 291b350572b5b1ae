/*
 * A bordered label that shows one string attribute of its stem (the label by default) in bold,
 * centred 12-point text. The text is read in the first layout pass that has a stem. The width then
 * follows the measured text width plus 33, never below 100, and the height stays fixed at 33.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle

class StemTextView(context: Context) : LayoutView(context) , StemObserver {
    override var stem: TopicStem? = null
    private val bodyText: AutosizeTextView =  AutosizeTextView(context)
    /**
     * The text is set at most once, so later changes to the stem or to `textAttribute` do not
     * refresh it.
     */
    private var textSet = false
    var textAttribute: ComponentRegistry = ComponentRegistry.label()


    override fun onFirstAttach() {
        markTransparent()
        layout = verticalStack()
        bodyText.apply {
            textFormat = TextStyle(
                FontCache.getBold(12f),
                ThemePresets.PresetBlack1Fourth,
                alignment = Gravity.center,
                lineSpacing = 1.5f
            )
        }
        addChild(bodyText)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        (bodyText.getTextStyle().width + 33f).let {
            width = if (it < 100) 100f else it
        }
        bodyText.width = width
        bodyText.height = 33f
    }

    override fun onStemDetached() {
    }

    override fun onLayoutChildren() {
        if(!textSet) {
            // With no stem, `textSet` stays false, so the read is retried on the next layout pass.
            val currentMemberData = stem ?: return
            bodyText.text = (currentMemberData.stemData.getString(
                textAttribute
            ))
            textSet = true
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.apply {
            drawRoundedBorderedRect(rect, ThemePresets.PresetBrown1, ThemePresets.PresetBlack1Fourth, 1f, 2f)
        }
    }
}
