/*
 * Builds a page with a header label above a stack of fields inside the inherited scroll container,
 * and sends later children either into that field stack or into the bottom anchor area.
 * onFirstAttach adds the header container and then the field container to scrollContainer, then
 * places one StemLabel2 in the header, showing the stem's header text in a style picked by the
 * stem's header style code. addChild lets the first two subviews reach the superclass directly.
 * After that, children whose stem has formPosition "1" go to bottomAnchorContainer, and all others
 * go to fieldContainer.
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
import com.calbeza.gen6.ui.StemLabel2
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.validation.NestLeveler

/**
 * Displays page header and optional bottom anchor area.
 */
open class OpenAccountHeaderView(context: Context) : OpenAccountPage(context) {
    private var fieldContainer = LayoutView(context)
    private var headerContainer = LayoutView(context)
    /**
     * Maps header style codes to one of the two shared styles. A code not in this map falls back
     * to defaultTextFormat at the label setup below.
     */
    val headerTextFormatLookup: Map<String, TextStyle> = mapOf(
        "ope" to boldTextFormat,
        "opf" to boldTextFormat,
        "opk" to defaultTextFormat,
        "onk" to defaultTextFormat
    )
    final override fun onFirstAttach() {
        super.onFirstAttach()
        headerContainer.layout = verticalStack(bottomMargin = 15f)
        headerContainer.percentWidth = ScreenMetrics.fullWidthPercent
        // Added before fieldContainer, so the header comes ahead of the fields in the container's
        // order.
        scrollContainer.addChild(headerContainer)
        fieldContainer.layout = verticalStack()
        fieldContainer.percentWidth = ScreenMetrics.fullWidthPercent
        scrollContainer.addChild(fieldContainer)
        val label = StemLabel2(context)
        // A missing stem, missing data or missing style becomes "" through orEmpty, which is not a
        // key here, so the default style applies. For example, "opf" gives bold 15pt white text,
        // and "xyz" gives 12pt violet text.
        label.textFormat = headerTextFormatLookup[stem?.stemData?.getString(ComponentRegistry.headerStyle).orEmpty()] ?: defaultTextFormat
        label.autosizeToTextHeight = true
        label.percentWidth = ScreenMetrics.fullWidthPercent
        label.stemAttributeName = ComponentRegistry.headerText
        label.stem = stem
        headerContainer.addChild(label)
    }

    final override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        // While fewer than two subviews exist, the child goes to the superclass unchanged. Only
        // later children are routed below.
        if (subviews.size < 2) {
            super.addChild(child)
            return
        }
        // A child that is not a StemObserver, or whose formPosition is absent or anything other
        // than "1", joins the field stack in the order it was added.
        if (
            child !is StemObserver ||
            child.stem?.stemData?.getString(ComponentRegistry.formPosition) != "1"
        ) {
            fieldContainer.addChild(child)
            return
        }
        bottomAnchorContainer.addChild(child)
    }

    companion object {
        private val defaultTextFormat = TextStyle(
            FontCache.Default(12f),
            ThemePresets.PresetViolet1,
            Gravity.left
        )
        private val boldTextFormat = TextStyle(
            FontCache.DefaultBold(15f),
            ThemePresets.PresetWhite,
            Gravity.left
        )

        /**
         * Exposes the private companion styles to callers outside this class.
         */
        fun getBoldTextFormat(): TextStyle = boldTextFormat

        fun getDefaultTextFormat(): TextStyle = defaultTextFormat
    }
}
