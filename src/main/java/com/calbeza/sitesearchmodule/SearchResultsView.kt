/*
 * Draws a search results panel: a dark filled background, a divider line, an optional heading and
 * one row per string in searchResults. Rows get this view as their delegate, and selections go
 * straight to the SearchSelectionListener. Fill searchResults before calling populateResults.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets

open class SearchResultsView(context: Context, private val delegate: SearchSelectionListener) : SearchViewBase(context) {

    private val headerRect = Point2(0f, 54f)
    private val resultsRect = Point2(0f, 54f)

    val searchContainer: LayoutView by lazy {
        LayoutView(context)
    }

    override var heading: ComponentView? = null

    var searchResults: MutableList<String> = mutableListOf()

    final override fun onResultSelected(resultName: String) {
        delegate.onSearchSelected(resultName)
    }

    override fun onFirstAttach() {
        layout = verticalStack(topMargin = 9f)

        // The heading is added only here, so it must be set before the first attach; null means no
        // heading.
        heading?.let { compView ->
            compView.percentWidth = ScreenMetrics.fullWidth()
            addChild(compView)
        }
    }

    final override fun updateFrame() {
        // Stretches the divider to the current width, e.g. width 360 draws from (0,54) to
        // (360,54).
        resultsRect.x = this.width
        super.updateFrame()
    }

    override fun onReset() {}

    final override fun onDrawGraphics(
        rect: ScaledRect,
        graphics: ShapeCanvas,
    ) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
        graphics.drawStrokeLine(ThemePresets.PresetCobalt0, 1f, headerRect, resultsRect)
    }

    fun populateResults() {
        searchContainer.layoutChildren()
        searchContainer.onLayoutPass()
        searchContainer.layout = verticalStack(10f, 19f, 12f)
        searchContainer.percentWidth = ScreenMetrics.fullWidth()
        addChild(searchContainer)
        // Each string, duplicates included, becomes its own row; an empty list adds no rows.
        for (searchResult in searchResults) {
            searchContainer.addChild(SearchResultView(context, searchResult, this))
        }
    }
}
