package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.cardstack.LoadingWebView
import logfields.LogFieldFactory as LogFields
import logging.LogLevel
import logging.Logger
import app.theme.ThemePresets

class SkeletonPage(context: Context) : LoadingWebView(context) {

    private val header = FullWidthPanelView(context, 0)
    private val topRow = HeaderBar(context, 0)
    private val bottomRow = HeaderBar(context, 0)

    override fun onFirstAttach() {
        val web = webview ?: return
        val parts = web.currentURL.split("#")
        if (parts.size <= 1) {
            Logger.log(GlobalState.dataFactory, "Unable to show skeleton for URL", LogLevel.WARN,
                    LogFields.of("Current url", web.currentURL))
            return
        }

        web.removeDelegate(this)
        web.allowScrolling = false
        targetURL = parts[1]

        UiState.observe { metrics -> onWidthChanged(metrics) }

        addChild(header)
        addChild(topRow)
        addChild(SkeletonBarView(context).apply { y = 127f })
        addChild(DividerCard(context).apply { y = 222f })
        addChild(bottomRow)

        listOf(347f, 442f).forEach { py ->
            addChild(SkeletonBarView(context).apply { y = py })
        }
        addChild(DividerCard(context).apply { y = 537f })

        UiState.observe(this) { widthMetrics ->
            width = widthMetrics.width
            requestChildUpdate()
        }

        showLoadingBar(web)
    }

    private fun onWidthChanged(metrics: ViewportMetrics) {
        width = metrics.width
    }

    override fun onChildrenUpdate() {
        loadingBar?.width = width
        topRow.y = 97f
        bottomRow.y = 317f
    }

    override fun onDrawGraphics(frame: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawBorderedRectTopBottom(
            frame,
            ThemePresets.PresetCobalt0,
            ThemePresets.PresetWhite20Alt,
            1f
        )
    }

    override fun requestLayoutIfNeeded() {
        UiState.unregisterAllObservers(this)
        super.requestLayoutIfNeeded()
    }
}
