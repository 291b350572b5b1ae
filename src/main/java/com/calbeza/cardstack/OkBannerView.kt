/*
 * Shows a full-width rounded banner with one centred label, whose text is read from the attached
 * stem's data under the registry's label key. Setup runs on first attach, and only if a stem is
 * already set; without one the banner stays empty and registers no observer. The viewport observer
 * chooses height and font size from the viewport width and is unregistered on detach. Show, hide
 * and reset do nothing.
 */
package com.calbeza.cardstack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

class OkBannerView(context: Context) : ComponentView(context), StemObserver, AnimatedVisibility {

    override var stem: TopicStem? = null

    var okLabel = AttributedTextField(context)

    override fun onStemDetached() {

    }

    override fun onDrawGraphics(sr: ScaledRect, c: ShapeCanvas) {
        // Fill and border are given the same slate preset.
        c.drawRoundedBorderedRect(sr, ThemePresets.PresetSlate5, ThemePresets.PresetSlate5, 1f, 2f)
    }

    override fun onFirstAttach() {
        // The stem must be assigned before attach; a null stem skips all setup, including observer
        // registration.
        val s = stem ?: return
        UiState.registerObserver(this) { applyTextFormat(it) }

        setPercentWidth(ScreenMetrics.fullWidth())

        // The label copies the banner's size once. applyTextFormat later changes only the banner's
        // height, not the label's.
        okLabel.width = width
        okLabel.height = height
        okLabel.text = s.stemData.getString(ComponentRegistry.labelKey())

        addChild(okLabel)
    }

    // Wide viewports get a shorter banner with a smaller font.
    private fun applyTextFormat(it: ViewportMetrics) {
        // A width of 1024 gives a 38-tall banner with 12-point bold text. A width of exactly 950,
        // or anything smaller, gives 44 tall with 15-point text.
        if (it.width > 950f) {
            height = 38f
            val style = TextStyle(FontCache.DefaultBold(12f), ThemePresets.PresetWhite, Gravity.center)
            okLabel.textFormat = style
        } else {
            height = 44f
            val style = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite, Gravity.center)
            okLabel.textFormat = style
        }
    }

    override fun onReset() {

    }

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    override fun show() {

    }

    override fun hide() {

    }

    override fun onDetachedFromWindow() {
        // Drops the observer added on first attach, so viewport changes stop reaching this view
        // once it is detached.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

}
