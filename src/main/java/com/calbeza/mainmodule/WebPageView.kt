/*
 * A transparent, full-width page container. On first attach it takes a page path from the web view
 * URL's fragment, stacks four child views below the top inset and removes itself as the web view's
 * delegate. reloadPage adds it back and queues a child update.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.cardstack.CardStackRefreshView
import app.cardstack.LoadingWebView
import app.cardstack.PageDelegate
import app.theme.ThemePresets
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

class WebPageView(context: Context) : LoadingWebView(context) {

    private val weights = listOf(0, 0.45)

    override var loadingBar: CardStackRefreshView? = null
    override var webview: BridgedWebView? = null
    override var delegate: PageDelegate? = null
    override var targetUrl = ""
    override var baseline: Float? = null

    override fun onFirstAttach() {
        markTransparent()

        webview?.let { view ->
            view.removeDelegate(this)

            // For "app#/news/" the target is "/news/", and with several '#' only the text between
            // the first and second is used.
            val parts = view.currentURL.split("#")

            // Falls back to the A-Z page when the URL has no fragment
            setTargetURL(
                when {
                    parts.size < 2 -> "/AZ/"
                    else -> parts[1]
                }
            )

            percentWidth = ScreenMetrics.fullPercentWidth()

            val topBanner = FullWidthBannerView(context).also {
                it.x = 10f
                addChild(it)
            }

            val spacedRow = SpacedRowView(context).also {
                it.x = 10f
                addChild(it)
            }

            val cardPanel = CardPanelView(context).also {
                it.x = 10f
                addChild(it)
            }

            val sheet = SheetView(context).also {
                it.x = 10f
                addChild(it)
            }

            // Stacks the child views vertically below the top inset
            UiState.registerObserver { viewportSize ->
                topBanner.y = viewportSize.insetTop + 60
                spacedRow.y = topBanner.y + topBanner.height + 50
                cardPanel.y = spacedRow.y + spacedRow.height + 50
                sheet.y = cardPanel.y + cardPanel.height + 50
            }

            renderLoadingBar(view)
        }
    }

    override fun onChildrenUpdate() {
        loadingBar?.width = width
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    override fun reloadPage() {
        requestLayoutIfNeeded()
        webview?.addDelegate(this)

        // The child update is posted to the validator instead of running inside reloadPage.
        GlobalState.validator.postCallback { requestChildUpdate() }
    }
}
