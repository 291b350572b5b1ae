/*
 * Shows a scrollable list of example searches taken from the site search config. On first attach
 * it builds the uppercased heading, nests resultsLayout, a vertical stack, inside the scroller,
 * runs the superclass setup and subscribes to "/searchapi/config". When the response arrives,
 * onExamplesLoaded reads the SITE_SEARCH_EXAMPLES stem from the global store, refills the
 * inherited searchResults, populates them, and appends the heading and then searchContainer to
 * resultsLayout. Viewport observers size the scroller and the container to the space below the
 * heading.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import renronia.MessageFlag
import app.theme.ThemePresets
import java.util.Locale

class SiteSearchView(
    context: Context,
    delegate: SearchSelectionListener
) : SearchResultsView(context, delegate) {

    companion object {
        val headingStyle: TextStyle by lazy {
            TextStyle(FontCache.getBold(11f), ThemePresets.PresetRed1, Gravity.left)
        }
    }

    private val resultsLayout = LayoutView(context)
    private val scroller: ValidatedScrollView by lazy { ValidatedScrollView(context) }

    override fun onFirstAttach() {
        heading = SimpleView(context).apply {
            textFormat = headingStyle
            subscribe("examplesearches", ModuleId.SiteSearchModule) { value ->
                value.uppercase(Locale.ROOT)
            }
            paddingLeft = 12f
            paddingTop = 10f
        }
        addChild(scroller)
        scroller.addChild(resultsLayout)
        resultsLayout.layout = verticalStack()
        super.onFirstAttach()
        fetchSiteSearchConfig()
        UiState.registerObserver { metrics -> updateScrollerLayout(metrics) }
        postLayout = { resetScrollerY() }
    }

    override fun onReset() {
        // Drops the earlier "#AX#" subscription, with no grace period, before
        // fetchSiteSearchConfig subscribes again under the same key.
        GlobalState.getMessageHandler().unsubscribe("#AX#", MessageFlag.NO_GRACE_PERIOD)
        fetchSiteSearchConfig()
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Fixes the heading at 44 after the superclass pass, and the scroller and container height
        // calculations subtract this value.
        heading?.height = 44f
    }

    private fun fetchSiteSearchConfig() {
        GlobalState.getMessageHandler().subscribe("#AX#", url = "/searchapi/config") { json ->
            onExamplesLoaded(json)
        }
    }

    private fun onExamplesLoaded(json: String) {
        val examples = GlobalState.getStore().findStem("SITE_SEARCH_EXAMPLES")
        // If the stem is missing, nothing changes and the previous results stay. Children that
        // have no label entry are skipped.
        if (examples != null) {
            searchResults.clear()
            for (child in examples.getChildren()) {
                val result = child.stemData.get(ComponentRegistry.getLabel())
                if (result != null) {
                    searchResults.add(result)
                }
            }
            populateResults()
            searchContainer.onLayoutPass()
            heading?.let {
                it.onLayoutPass()
                // The heading is added before searchContainer, so the vertical stack shows it
                // above the results.
                resultsLayout.addChild(it)
            }
            resultsLayout.addChild(searchContainer)
            searchContainer.postLayout = { scheduleSearchContainerLayout() }
            UiState.sendDataReport()
        }
    }

    private fun scheduleSearchContainerLayout() {
        UiState.registerObserver { metrics -> updateSearchContainerLayout(metrics) }
    }

    private fun updateScrollerLayout(metrics: ViewportMetrics) {
        // The scroller height is the viewport minus this view's y, the heading height and 57
        // reserved at the bottom. For example, 800 - (100 + 44) - 57 = 599.
        scroller.height = metrics.height - (y + (heading?.height ?: 0f)) - 57f
        scroller.width = metrics.width
        resultsLayout.width = metrics.width
    }

    private fun resetScrollerY() {
        scroller.y = 0f
    }

    private fun updateSearchContainerLayout(metrics: ViewportMetrics) {
        // Here no 57 is subtracted. With a height of 800, y of 100 and a 44 heading, the container
        // gets 656.
        searchContainer.height = metrics.height - (y + (heading?.height ?: 0f))
        resultsLayout.updateFrame()
    }
}
