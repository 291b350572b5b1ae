/*
 * Builds a web page screen whose content is a vertical stack: a badge row, then a column of ten
 * dimmed banners. Attaching removes this screen as a web view delegate. reloadPage adds it back
 * only when the current URL contains pageUrlPath, then requests layout and queues a layout pass.
 * Widths follow the viewport through UiState observers.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.cardstack.LoadingWebView
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets

class WebPageScreen(context: Context) : LoadingWebView(context) {

    private val pageUrlPath = "/AS/B2488/"

    companion object {
        private val alignTrailing = { badge: BadgeViewWide, metrics: ViewportMetrics ->
            badge.x = metrics.width - badge.width - 20f
        }

        private val bindWidth = { panel: LayoutView, metrics: ViewportMetrics ->
            panel.width = metrics.width
        }

        /**
         * This runs as the badge row's postLayout. It keeps the wide badge 20 units from the right
         * edge on every metrics change (width 400 with a 100-wide badge gives x 280). It then
         * clears postLayout, so the observer is registered only once.
         */
        private val clearPostLayout = { panel: LayoutView, badge: BadgeViewWide ->
            UiState.registerObserver { alignTrailing(badge, it) }
            panel.postLayout = null
        }

        private val refreshPage = { page: WebPageScreen -> page.onLayoutPass() }
    }

    override fun onFirstAttach() {
        val wv = webview
        // Without a web view nothing is built, not even the loading bar.
        if (wv == null) return
        wv.removeDelegate(this)

        val rootLayout = LayoutView(context)
        rootLayout.layout = verticalStack(10f, 205f, 10f)
        addChild(rootLayout)
        UiState.registerObserver { bindWidth(rootLayout, it) }

        val badge = BadgeViewWide(context)
        val badgeRow = LayoutView(context)
        badgeRow.percentWidth = ScreenMetrics.fullWidth
        badgeRow.layout = horizontalFill(5f)
        badgeRow.postLayout = { clearPostLayout(badgeRow, badge) }
        rootLayout.addChild(badgeRow)

        // The three narrow badges are added first, so the wide badge is the row's last child and
        // the one aligned to the trailing edge.
        repeat(3) { badgeRow.addChild(BadgeViewNarrow(context)) }
        badgeRow.addChild(badge)

        val bannerRow = LayoutView(context)
        bannerRow.percentWidth = ScreenMetrics.fullWidth
        bannerRow.layout = verticalStack(5f)
        rootLayout.addChild(bannerRow)

        repeat(10) { bannerRow.addChild(DimmedBannerView(context)) }

        renderLoadingBar(wv)
    }

    override fun onChildrenUpdate() {
        // Keeps the loading bar as wide as the screen after children change; a null bar is
        // skipped.
        loadingBar?.width = width
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    override fun requestLayoutIfNeeded() {
        UiState.unregisterObserver(this)
        super.requestLayoutIfNeeded()
    }

    override fun reloadPage() {
        val wv = webview ?: return
        val url = wv.currentURL ?: return

        if (url.contains(pageUrlPath)) {
            webview?.addDelegate(this)
            requestLayoutIfNeeded()
            // The layout pass runs later through the validator's callback, after the layout
            // request above.
            GlobalState.validator.postCallback { refreshPage(this) }
        }
    }
}
