/*
 * Extends a loading web view with a page that builds a grid of placeholder rectangles on first
 * attach. While the grid exists, a UiState observer keeps its stack's width equal to the UI
 * state's width. requestLayoutIfNeeded removes that observer before deferring to the base class.
 * reloadPage reuses the same layout request and then posts onLayoutPass through the validator. The
 * two page methods re-add the view to its parent: addChild puts it on top, and addSubviewAt index
 * 0 puts it at the bottom.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.cardstack.LoadingWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets

class WebViewPage(context: Context) : LoadingWebView(context) {

    companion object {

        const val DEFAULT_VALUE = 0
    }

   override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    override fun requestLayoutIfNeeded() {
        // Removes the width observer registered in onFirstAttach before the base layout request
        // runs.
        UiState.unregisterObserver(this)
        super.requestLayoutIfNeeded()
    }

    override fun reloadPage() {
        // Returns without doing anything when there is no web view or it has no URL yet.
        val currentURL = webview?.url ?: return
        // This is a prefix test, so a current URL that only adds a query string to targetUrl still
        // counts as already loaded and is skipped.
        if (currentURL.startsWith(targetUrl)) {
            return
        }
        requestLayoutIfNeeded()
        // onLayoutPass is posted as a callback to the validator rather than called directly, after
        // the layout request.
        GlobalState.validator.postCallback {
            onLayoutPass()
        }
    }

    override fun onChildrenUpdate(){
        // Matches the loading bar's width to the page whenever the children change, and does
        // nothing if there is no bar.
        loadingBar?.width = this.width
    }

    override fun onFirstAttach() {
        val webview = webview ?: return
        // Add a grid of placeholder page components.
        val mainContainer = LayoutView(context).apply {
            layout = verticalStack(60.0f,110.0f)
            this@WebViewPage.addChild(this)
        }

        // The observer receives the UI state and copies its width onto the stack until it is
        // unregistered.
        UiState.registerObserver(this) {
            mainContainer.width = it.width
        }

        // Ten rows of ten placeholders each give 100 placeholder views.
        for (y in 0 until 10){
            with(LayoutView(context)) {
                percentWidth = ScreenMetrics.fullWidth()
                layout = horizontalFill(5.0f, verticalMargin = 10.0f)
                mainContainer.addChild(this)
                for (x in 0 until 10) {
                    // Create a view within the row container.
                    addChild(PlaceholderRectView(this@WebViewPage.context))
                }
            }
        }
        // The loading bar is rendered after the grid, using the web view that was null-checked at
        // entry.
        renderLoadingBar(webview)
    }

    /** Puts the page over the casino's web view, while a deep link loads (CasinoWebsiteView). */
    fun setTopPage() {
        (superview as? ComponentView)?.addChild(this)
    }

    /** Puts the page under the casino's web view once its page has loaded (CasinoWebsiteView). */
    fun setBottomPage() {
        (superview as? ComponentView)?.addSubviewAt(this, 0)
    }

}
