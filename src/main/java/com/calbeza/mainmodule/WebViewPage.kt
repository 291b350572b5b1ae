package com.calbeza.mainmodule

import android.content.Context
import app.cardstack.LoadingWebView
import com.calbeza.atozmenumodule.applyPercentWidth
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.fillLayout
import com.calbeza.gen6.ui.percentLayout
import app.theme.ThemePresets

class WebViewPage(context: Context) : LoadingWebView(context) {

    companion object {

        const val DEFAULT_VALUE = 0
    }

   override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    override fun requestLayoutIfNeeded() {
        UiState.registerObserver(this)
        super.requestLayoutIfNeeded()
    }

    override fun reloadPage() {
        val currentURL = webview?.url ?: return
        if (currentURL.startsWith(targetUrl)) {
            return
        }
        requestLayoutIfNeeded()
        GlobalState.lazyModel.enqueue {
            onLayoutPass()
        }
    }

    override fun onChildrenUpdate(){
        loadingBar?.width = this.width
    }

    override fun onFirstAttach() {
        val webview = webview ?: return
        // Add a grid of placeholder page components.
        val mainContainer = LayoutView(context).apply {
            layout = percentLayout(60.0f,110.0f)
            this@WebViewPage.addChild(this)
        }

        UiState.addObserver {
            mainContainer.width = it.width
        }

        for (y in 0 until 10){
            with(LayoutView(context)) {
                ScreenMetrics.applyPercentWidth(this)
                layout = fillLayout(gap = 5.0f, space = 10.0f, horizontal = true)
                mainContainer.addChild(this)
                for (x in 0 until 10) {
                    // Create a view within the row container.
                    addChild(PlaceholderRectView(this@WebViewPage.context))
                }
            }
        }
        attachWebview(webview)
    }

}
