/*
 * Tab header whose height tracks the viewport's top inset plus a fixed 56, with a left-padded
 * label that autosizes to its text width. A UiState observer registered on first attach keeps the
 * height and the label position in step with the inset. Each layout pass unregisters the observers
 * owned by this view.
 */
package com.calbeza.mainmodule.tabs

import android.content.Context
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.theme.ThemePresets

/**
 * Tab header showing a bold label placed below the top inset.
 */
open class TabHeaderView(context: Context) : BaseTabView(context) {

    private companion object {
        val headerTextFormat = TextStyle(FontCache.DefaultBold(24f), ThemePresets.PresetWhite, Gravity.left)
    }

    val headerText = SimpleView(context)
    private val baseHeight = 56f
    private val headerPaddingLeft = 12f
    private var measuredHeight: Number = 0

    /**
     * Registers an observer that sets the height to insetTop + 56, so an inset of 24 gives 80. It
     * also records h, or the inset when h is not positive, then requests a child update.
     */
    final override fun onHeightChanged(h: Float) {
        UiState.registerObserver {
            measuredHeight = if (h > 0f) h else it.insetTop
            height = it.insetTop + baseHeight
        }
        requestChildUpdate()
    }

    final override fun onLayoutPass() {
        super.onLayoutPass()
        UiState.unregisterObserver(this)
    }

    /**
     * Drawing of the given rect is delegated to RectApplier with the theme presets.
     */
    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    override fun onFirstAttach() {
        headerText.apply {
            textFormat = headerTextFormat
            paddingLeft = this@TabHeaderView.headerPaddingLeft

            autosizeToTextWidth = true
            height = baseHeight
        }

        addChild(headerText)

        UiState.registerObserver(this, updater = { applyHeaderLayout(it) })
    }

    private fun applyHeaderLayout(value: ViewportMetrics) {
        height = value.insetTop + baseHeight
        headerText.y = value.insetTop
    }

    /**
     * Restores the label to the fixed 56 height on each child update.
     */
    final override fun onChildrenUpdate() {
        headerText.apply {
            height = baseHeight
        }
    }
}
