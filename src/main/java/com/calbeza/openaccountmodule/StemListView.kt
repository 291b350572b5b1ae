/*
 * A page that sends each added child to one of several containers. While the page holds fewer than
 * two subviews, children go to the base page. After that they go into a vertical main stack, or
 * into the bottom anchor container when their stem data sets bottomAnchored to "1". On first
 * attach it builds the main stack and a footer stack, which holds a StemLabel bound to the page's
 * stem through footerText.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import android.view.ViewGroup
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.validation.NestLeveler

open class StemListView(context: Context) : OpenAccountPage(context) {

    companion object {
        val labelFormat =
            TextStyle(FontCache.getSized(12f), ThemePresets.PresetViolet1, Gravity.left)
    }

    private var mainContainer: LayoutView = LayoutView(context)
    private var footerContainer: LayoutView = LayoutView(context)

    override fun onFirstAttach() {
        super.onFirstAttach()

        mainContainer.layout = verticalStack()
        mainContainer.setPercentWidth(ScreenMetrics.fullPercent())
        // mainContainer is added before footerContainer, so the footer text comes after the list
        // items in the scroll container's child order.
        scrollContainer.addChild(mainContainer)

        footerContainer.layout = verticalStack(0f, 0f, OpenAccountView2.baseFontSize, 0f)
        footerContainer.setPercentWidth(ScreenMetrics.fullPercent())
        scrollContainer.addChild(footerContainer)

        footerContainer.addChild(StemLabel(context).apply {
            textFormat = labelFormat
            autosizeToTextHeight = true
            setPercentWidth(ScreenMetrics.fullPercent())

            stemAttributeName = ComponentRegistry.footerText()

            stem = this@StemListView.stem
        })
    }

    override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler,
                                              T : LayoutNode, T : SubviewHost {
        // The check counts this page's own subviews, so it uses the current subviews count, not
        // the number of addChild calls.
        if (subviews.size < 2) {
            super.addChild(child)
        } else {
            if (child is StemObserver) {
                // A child is anchored only if it is a StemObserver whose stem value is exactly
                // "1". A null stem, a missing value or any other value sends it to mainContainer.
                val isFooter = child.stem?.stemData?.getString(ComponentRegistry.bottomAnchored()) == "1"

                if (isFooter) {
                    bottomAnchorContainer.addChild(child)
                    return
                }
            }
            mainContainer.addChild(child)
        }
    }
}
