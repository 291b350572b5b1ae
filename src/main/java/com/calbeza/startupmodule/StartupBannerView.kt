/*
 * Centred banner whose label takes its text, style and fill colour from a TopicStem and calls
 * onClose on a weakly held StartupCallbacks2 when tapped. The stem setter keeps this view
 * registered as the current stem's delegate. onFirstAttach builds the label and subscribes to
 * UiState, and each viewport update resizes and recentres the label. Detaching unsubscribes.
 */
package com.calbeza.startupmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import java.lang.ref.WeakReference

class StartupBannerView(context: Context) : ComponentView(context), StemObserver {

    private var bannerLabel = StartupBannerLabel(context)

    /**
     * Held weakly, so the banner does not keep the callbacks alive; once the reference is cleared,
     * a tap does nothing.
     */
    var delegate: WeakReference<StartupCallbacks2>? = null

    override var stem: TopicStem? = null
        set(value) {
            // Assigning the same stem again returns early, so the delegate is never removed and
            // re-added for no reason.
            if (value == field) return
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override fun onStemRemoved(stem: TopicStem) {}

    private fun dismissDelegate(tap: Tap) { delegate?.get()?.onClose() }

    private fun relayout(metrics: ViewportMetrics) {
        width = metrics.width
        bannerLabel.apply {
            // The breakpoint is 375: a width of 414 gives a 300 by 45 label, and a width of 320
            // gives 280 by 40.
            if (this@StartupBannerView.width >= 375f) {
                height = 45f
                width = 300f
            }
            else {
                height = 40f
                width = 280f
            }
        }
        ComponentView.alignment.centerHorizontally(this, bannerLabel)
    }

    override fun onFirstAttach() {
        // Without a stem, no label is added and no UiState observer is registered, so relayout
        // never runs.
        val s = stem ?: return
        height = 45f
        bannerLabel.stem = s
        addChild(bannerLabel)
        bannerLabel.tapHandler = { dismissDelegate(it) }
        UiState.registerObserver(this) { relayout(it) }
    }

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    class StartupBannerLabel(context: Context) : StemTextView(context) {

        private var textColor: Color2 = ThemePresets.PresetWhite
        private var fadeAnimation: AnimationGroup? = null
        private var fadeAlpha = 0.5f
        private var fadeEasing = Easing.easeInOutFunction

        override fun onLayoutChildren() {
            val s = stem ?: return
            // Parses the hex fill colour that onDrawGraphics paints; a missing or non-hex value
            // falls back to 0x5BD7AF.
            textColor = Color2(s.stemData.getString(ComponentRegistry.backgroundColor())?.toIntOrNull(16) ?: 0x5BD7AF)
            // Style values are read again on every layout pass. Missing ones default to size 15,
            // bold, colour 333333 and alignment 0, which buildTextStyle turns into centred text.
            textFormat = TextStyleFactory.createTextStyle(
                sizeStr = s.stemData.getString(ComponentRegistry.fontSize()) ?: "15",
                boldStr = s.stemData.getString(ComponentRegistry.fontBold()) ?: "1",
                colorStr = s.stemData.getString(ComponentRegistry.fontColor()) ?: "333333",
                alignStr = s.stemData.getString(ComponentRegistry.textAlignment()) ?: "0"
            )
            text = s.stemData.getString(ComponentRegistry.labelText())
            super.onLayoutChildren()
        }

        override fun onFirstAttach() {
            // Alpha starts at 0, so the label stays hidden until the tween, delayed by 2.8, raises
            // it.
            alpha = 0f
            markTransparent()
            super.onFirstAttach()
            // Fades the label in from fully transparent to fully opaque.
            fadeAnimation = AnimationGroup(fadeEasing, fadeAlpha, list = arrayOf(
                createTween({ alpha = it }, { 0f }, { 1f }, fadeAlpha, delay = 2.8f)
            ))
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // The rectangle is filled with the colour parsed from stem data, with a corner radius
            // of 2.
            graphics.drawRoundedRect(rect, textColor, 2f)
        }
    }
}
