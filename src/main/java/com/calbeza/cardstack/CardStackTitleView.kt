/*
 * Shows a topic stem's title as one full-width, centered label whose font size follows the
 * viewport width. All setup waits for the first attach and needs `stem` to be set beforehand. The
 * view registers itself with UiState at that point and unregisters whenever it leaves the window.
 */
package com.calbeza.cardstack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.verticalStack

class CardStackTitleView(context: Context) : LayoutView(context), StemObserver {

    var title = StemTextView(context)

    override var stem: TopicStem? = null

    //region First Attach
    override fun onFirstAttach() {
        // With no stem, the method returns before any layout, child or UiState observer is set up,
        // so the view stays empty.
        val theStem = stem ?: return

        // Wide viewports get the smaller bold title font
        UiState.registerObserver(this) {
            // The comparison is strict: a width of 1024 gives the 14pt font, while exactly 950
            // still gives the 15pt one.
            if(it.width > 950f) {
                title.textFormat = (
                    TextStyle(
                        font = FontCache.DefaultBold(14f),
                        color = ThemePresets.PresetCobalt0,
                        alignment = Gravity.center,
                        lineSpacing = 3f
                    )
                )
            } else {
                title.textFormat = (
                    TextStyle(
                        font = FontCache.DefaultBold(15f),
                        color = ThemePresets.PresetCobalt0,
                        alignment = Gravity.center,
                        lineSpacing = 3f
                    )
                )
            }
        }

        layout = verticalStack(bottomMargin = 11f)
        setPercentWidth(ScreenMetrics.fullWidth())

        title.also { t ->
            t.stem = theStem
            t.autosizeToTextHeight = true
            t.setPercentWidth(ScreenMetrics.fullWidth())
            // This style is set after the observer is registered, and the observer's width-based
            // style replaces it the next time the callback runs.
            t.textFormat = TextStyles.boldStyle

            addChild(t)
        }
    }
    //endregion

    fun refresh() {}

    //region ON DETACH
    override fun onDetachedFromWindow() {
        // Unregistering here stops UiState from calling back into this view while it is off the
        // window.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }
    //endregion

}
