/*
 * Hosts the promos content inside a loading web view. On first attach, with no web view yet, it
 * posts onLayoutPass; otherwise it turns off scrolling, adds the content view and renders a
 * loading bar. The bar's width follows the view on child updates, and the background is drawn from
 * theme presets.
 */
package com.calbeza.mainmodule.promospage

import android.content.Context
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets
import app.cardstack.LoadingWebView

class PromosPageView(context: Context): LoadingWebView(context) {

    private var contentView = PromosPageContentView(context)

    override fun onFirstAttach() {
        if (webview == null) {
            GlobalState.AppLogger.validator.postCallback { onLayoutPass() }
        } else {
            webview?.let { web ->
                web.allowScrolling = false
                addChild(contentView)
                renderLoadingBar(web)
            }
        }
    }

    override fun onChildrenUpdate() {
        // Keeps the loading bar as wide as this view whenever children change.
        loadingBar?.let { loading -> loading.width = width }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    /**
     * Does nothing without a web view; otherwise it lays out and removes the content view,
     * requests layout, then registers this view as a delegate of the web view again.
     */
    override fun reloadPage() {
        val web = webview ?: return

        contentView.onLayoutPass()
        removeSubview(contentView)
        requestLayoutIfNeeded()


        web.addDelegate(this)
    }
}
