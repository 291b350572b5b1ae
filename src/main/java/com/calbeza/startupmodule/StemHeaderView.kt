/*
 * Builds a fixed-height header row: a rounded, bordered background panel (StemSubtitleView) with a
 * text label drawn over it, both centered horizontally. On first attach, the header reads the
 * label key and the font size, style, color and shadow from the stem's data, using defaults for
 * any missing key. It also registers with UiState so that viewport changes resize the children.
 * The panel picks one of two widths depending on whether the viewport is wider than a threshold,
 * and it registers its own observer. Tapping the header calls delegate.hide().
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.theme.ThemePresets

class StemHeaderView(context: Context) : ComponentView(context), StemObserver, DelegateHolder {

    override var stem: TopicStem? = null
    /**
     * Lateinit: it must be assigned before the header is tapped, or the tap handler throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var delegate: StartupCallbacks2
    private val titleView = StemSubtitleView(context)

    private var headerView = StemTextView(context)

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.percentWidth
        height = 46f
        headerView.stemAttributeName = ComponentRegistry.LABEL_KEY
        headerView.stem = stem
        // Keeps the label as wide as the viewport on every metrics change, while the header's own
        // width follows percentWidth.
        UiState.registerObserver(this, updater = { metrics ->
            headerView.width = metrics.width
            headerView.height = 46f
        })
        // Apply styling from stem
        headerView.textFormat = TextStyleFactory.createTextStyle(
            stem?.stemData?.getString(ComponentRegistry.FONT_SIZE_KEY) ?: "18",
            stem?.stemData?.getString(ComponentRegistry.FONT_STYLE_KEY) ?: "1",
            stem?.stemData?.getString(ComponentRegistry.TEXT_COLOR_KEY) ?: "26ffbe",
            stem?.stemData?.getString(ComponentRegistry.SHADOW_KEY) ?: "0"
        )
        addChild(titleView)
        addChild(headerView)
        // A tap anywhere on the header, panel and label included, hides the startup UI through the
        // delegate.
        tapHandler = { delegate.hide() }
    }

    override fun onStemDetached() {}

    // Positions both children.
    override fun onChildrenUpdate() {
        // Only horizontal position is set, because the panel and the label both have the header's
        // 46 height.
        alignment.centerHorizontally(this, titleView)
        alignment.centerHorizontally(this, headerView)
    }

    override fun onDetachedFromWindow() {
        // Removes only the header's observer; the panel removes its own in its
        // onDetachedFromWindow.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    class StemSubtitleView(context: Context) : ComponentView(context), StemObserver {
        override var stem: TopicStem? = null

        override fun onFirstAttach() {
            markTransparent()
            height = 46f

            UiState.registerObserver(this, updater = { updateWidth(it) })
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Attached again after a detach: the observer removed there is registered again.
            if (!needsCreateChildren) UiState.registerObserver(this, updater = { updateWidth(it) })
        }

        override fun onDetachedFromWindow() {
            // Removing the observer here is why onAttachedToWindow has to register it again when
            // the view returns.
            UiState.unregisterObserver(this)
            super.onDetachedFromWindow()
        }

        override fun onStemDetached() {}

        private fun updateWidth(metrics: ViewportMetrics) {
            // Example with all defaults: a viewport width of 800 is above 744, so the width is
            // 500; a width of exactly 744 is not greater, so the width is 285. A stored value that
            // is not a number makes toFloat throw NumberFormatException.
            val wideThreshold =
                stem?.stemData?.getString(ComponentRegistry.PRIMARY_KEY)?.toFloat() ?: 744f
            val wideWidth =
                stem?.stemData?.getString(ComponentRegistry.SECONDARY_KEY)?.toFloat() ?: 500f
            val narrowWidth =
                stem?.stemData?.getString(ComponentRegistry.TERTIARY_KEY)?.toFloat() ?: 285f

            width = if (metrics.width > wideThreshold) wideWidth else narrowWidth
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            val fillColor = ThemePresets.PresetBrown1
            val strokeColor = ThemePresets.PresetPewter1

            graphics.drawRoundedBorderedRect(rect, fillColor, strokeColor, 1f, 2f)
        }
    }
}
