/*
 * Shows a dark navy panel with a large search label, a cobalt divider and a centred coral
 * unavailable message, all placed relative to the viewport's top inset. On first attach it adds
 * both labels and registers a UiState observer that sets the view height and the label offsets
 * from the ViewportMetrics. Layout changes register an observer that moves the divider endpoints.
 * onDrawGraphics reads those two shared points, so until updateDividers has run both sit at the
 * origin.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class SiteSearchUnavailableView(context: Context) : SiteSearchBaseView(context) {
    private val searchLabel = SimpleView(context).apply {
        autosizeToTextWidth = true
        autosizeToTextHeight = true
        paddingLeft = 12f
        textFormat = searchTextStyle
        unsubscribe("search", ModuleId.SiteSearchModule)
    }
    /**
     * This label does not autosize its width. onChildrenUpdate stretches it to the full view width
     * so its centred gravity centres the text across the panel.
     */
    private val unavailableLabel = SimpleView(context).apply {
        autosizeToTextHeight = true
        textFormat = unavailableStyle
        unsubscribe("sitesearchunavailable", ModuleId.SiteSearchModule)
    }

    /**
     * Both points are changed in place by updateDividers. dividerStart.x always stays 0.
     */
    private val dividerStart = Point2(0f, 0f)
    private val dividerEnd = Point2(0f, 0f)

    override fun onFirstAttach() {
        addChild(searchLabel)
        addChild(unavailableLabel)
        UiState.registerObserver(this) { metrics -> positionLabels(metrics) }
    }

    override fun onLayoutChanged() {
        super.onLayoutChanged()
        UiState.registerObserver { metrics -> updateDividers(metrics) }
    }

    override fun onChildrenUpdate() {
        unavailableLabel.width = width
    }

    private fun positionLabels(metrics: ViewportMetrics) {
        height = metrics.height
        searchLabel.y = metrics.insetTop + 20f
        // Puts the bottom of the unavailable text 227 below the inset. With an inset of 24 and an
        // 18-tall style, y = 24 + 227 - 18 = 233.
        unavailableLabel.y = metrics.insetTop + 227f - unavailableLabel.getTextStyle().height
    }

    // The divider runs across the full width, 110 below the top inset.
    fun updateDividers(metrics: ViewportMetrics) {
        val top = metrics.insetTop + 110f
        dividerStart.y = top
        dividerEnd.x = width
        dividerEnd.y = top
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The background is filled first so that the divider is drawn on top of it.
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
        graphics.drawStrokeLine(ThemePresets.PresetCobalt0, 2f, dividerStart, dividerEnd)
    }

    private companion object {
        val searchTextStyle: TextStyle by lazy {
            TextStyle(FontCache.getBold(24f), ThemePresets.PresetWhite, Gravity.left)
        }
        val unavailableStyle: TextStyle by lazy {
            TextStyle(FontCache.getBold(18f), ThemePresets.PresetCoral0, Gravity.center)
        }
    }
}
