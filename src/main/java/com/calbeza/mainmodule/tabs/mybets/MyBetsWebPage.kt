/*
 * Hosts the My Bets web page, adding a segment bar and a content panel as children. On first
 * attach, when a web view exists, it removes itself as delegate, turns off scrolling, picks the
 * target URL and registers a UiState observer that requests child updates. Updates size the
 * loading bar and both children. requestLayoutIfNeeded unregisters the observer before deferring
 * to the parent.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import app.cardstack.LoadingWebView
import app.theme.ThemePresets
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

class MyBetsWebPage(context: Context) : LoadingWebView(context) {
    private val statusBar = MyBetsSegmentBar(context)
    private val summaryPanel = MyBetsContentView(context)

    override fun onFirstAttach() {
        // When webview is null, none of this setup runs, not even adding the children.
        webview?.let { activeWebView ->
            activeWebView.removeDelegate(this)
            webview?.allowScrolling = false
            
            // The part after '#' is the page to open; without one the default page is used
            val current = activeWebView.currentURL.split("#")
            // For example, "app#/MB/Open" splits into ["app", "/MB/Open"] and gives "/MB/Open",
            // while a URL without '#' splits into one part and gives "/MB/".
            targetUrl = if (activeWebView.currentURL == "" || current.size < 2) {
                "/MB/"
            } else {
                current[1]
            }
            
            addChild(statusBar)
            addChild(summaryPanel)
            
            UiState.registerObserver(this) {
                requestChildUpdate()
            }
            renderLoadingBar(activeWebView)
        }
    }

    override fun onChildrenUpdate() {
        loadingBar?.width = width
        
        // The observer is given the metrics and sizes both children to their width.
        UiState.registerObserver { metrics ->
            statusBar.width = metrics.width
            summaryPanel.width = metrics.width
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    override fun requestLayoutIfNeeded() {
        // The observer is removed before the parent's layout request runs.
        UiState.unregisterObserver(this)
        super.requestLayoutIfNeeded()
    }

}
