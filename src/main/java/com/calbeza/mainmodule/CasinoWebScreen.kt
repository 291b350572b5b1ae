/*
 * Builds a loading web view screen. On first attach it removes itself as the web view's delegate,
 * turns off scrolling, takes the route after '#' in the current URL, and stacks a header, banners
 * and gradient strips at fixed y offsets. It also watches UiState so that any change requests a
 * child update, which moves the banners and stretches the loading bar. A layout request stops
 * watching UiState before it refreshes the header.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.cardstack.LoadingWebView
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

class CasinoWebScreen(context: Context) : LoadingWebView(context) {

    private val header: HeaderBar = HeaderBar(context)
    private val topBar: BannerView = BannerView(context)
    private val bottomBar: BannerView = BannerView(context)
    private val stops: FloatArray = floatArrayOf(0f, 0.45f)

    override fun onFirstAttach() {
        val currentWebview = this.webview ?: return
        currentWebview.removeDelegate(this)
        this.webview?.allowScrolling = false

        val parts: List<String> = currentWebview.currentURL.split("#")
        // Only the text between the first and second '#' is used, so 'page#/R/#x' gives '/R/'; a
        // URL without '#' falls back to the fixed default route.
        targetUrl = if (parts.size > 1) parts[1] else "/IP/B1/"

        addChild(IconStrip(context))
        addChild(header)
        addChild(topBar)
        addChild(GradientStripView(context).apply { y = 225f })
        addChild(GradientView(context).apply { y = 320f })
        addChild(bottomBar)

        listOf(456f, 551f, 646f).forEach { addChild(GradientStripView(context).apply { y = it }) }
        addChild(GradientView(context).apply { y = 741f })

        UiState.registerObserver(this) { requestChildUpdate() }
        renderLoadingBar(currentWebview)
    }

    override fun onChildrenUpdate() {
        loadingBar?.width = width
        topBar.y = 190f
        bottomBar.y = 421f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillGradientRoundedRect(rect, ThemePresets.PresetTaupe0, ThemePresets.PresetCobalt0, stops, 0f)
    }

    override fun requestLayoutIfNeeded() {
        UiState.unregisterObserver(this)
        header.refresh()
        super.requestLayoutIfNeeded()
    }
}
