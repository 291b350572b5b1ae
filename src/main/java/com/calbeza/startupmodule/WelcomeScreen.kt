/*
 * Builds a 44-high tappable row made of a WelcomeLayout, which draws a rounded rectangle, and a
 * StemTextView link label. Both children are centred horizontally whenever the children update.
 * The screen and its inner layout each register a UiState observer that resizes them on viewport
 * changes, and each unregisters it on detach. A tap reads the open-account URL from
 * CardConfigLoader, appends a fixed parameter, navigates there and then hides the screen through
 * its delegate. For that reason the delegate must be set before the first tap.
 */
package com.calbeza.startupmodule

import android.content.Context
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import logging.LogLevel

class WelcomeScreen(context: Context) : ComponentView(context), StemObserver, DelegateHolder {
    class WelcomeLayout(context: Context) : ComponentView(context), StemObserver {

        companion object {
            /**
             * These are the defaults used when the stem lacks the breakpoint, wide or narrow width
             * entries.
             */
            private const val THRESHOLD = 744.0f
            private const val MAX_WIDTH = 500.0f
            private const val MIN_WIDTH = 285.0f

            private fun applyWidth(view: WelcomeLayout, metrics: ViewportMetrics) {
                // A stem value that is not a number makes toFloat throw NumberFormatException.
                val maxWidth =
                    view.stem?.stemData?.get(ComponentRegistry.breakpointWidth)?.toFloat()
                        ?: THRESHOLD

                val wideWidth =
                    view.stem?.stemData?.get(ComponentRegistry.wideWidth)?.toFloat()
                        ?: MAX_WIDTH

                val narrowWidth =
                    view.stem?.stemData?.get(ComponentRegistry.narrowWidth)?.toFloat()
                        ?: MIN_WIDTH

                // For example, a viewport of 800 exceeds the default breakpoint of 744 and gives
                // 500. A viewport of exactly 744 is not greater, so it gives 285.
                val preferredWidth = if (metrics.width > maxWidth) {
                    wideWidth
                } else {
                    narrowWidth
                }

                view.setWidth(preferredWidth)
            }
        }

        override var stem: TopicStem? = null

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Attached again after a detach: the observer removed there is registered again.
            if (!needsCreateChildren) UiState.registerObserver(this) { applyWidth(this, it) }
        }

        override fun onDetachedFromWindow() {
            UiState.unregisterObserver(this)
            super.onDetachedFromWindow()
        }

        override fun onFirstAttach() {
            // The layout's own background is transparent; its visible shape comes from
            // onDrawGraphics.
            markTransparent()
            setHeight(44f)

            // The layout resizes on every metrics update. After a later reattach,
            // onAttachedToWindow registers it again.
            UiState.registerObserver(this) { applyWidth(this, it) }
        }

        override fun onStemDetached() {

        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // Fills the view's bounds with a rounded rectangle in the pewter preset colour.
            graphics.drawRoundedRect(rect, ThemePresets.PresetPewter1, 2.0f)
        }
    }

    companion object {
        private const val HEIGHT_DP = 44

        private fun resizeLink(screen: WelcomeScreen, metrics: ViewportMetrics) {
            // The label spans the full viewport width at the same fixed height as the screen.
            screen.linkView.setWidth(metrics.width)
            screen.linkView.setHeight(HEIGHT_DP.toFloat())

        }

        private fun openAccountLink(screen: WelcomeScreen, ignored: Tap) {
            val urlString = CardConfigLoader.getInstance().getUrlById(WebLinkId.OPENACCOUNT)

            // An empty URL is only logged, and the screen is hidden either way.
            if (urlString.isEmpty()) {
                GlobalState.logger.log(
                    "Open Account link in WelcomeScreen failed to get URL",
                    LogLevel.ERROR
                )
            } else {
                // Appends a fixed pd parameter to the configured URL before navigating.
                val fullUrl = urlString + "&pd=%23%2FOA%2F"
                AppNavigationManager.instance.navigateTo(fullUrl)
            }

            // If the delegate was never assigned, this throws
            // UninitializedPropertyAccessException.
            screen.delegate.hide()
        }
    }

    /**
     * Must be assigned by the owner before any tap reaches openAccountLink.
     */
    override lateinit var delegate: StartupCallbacks2

    override var stem: TopicStem? = null

    private val layout = WelcomeLayout(context)
    private val linkView = StemTextView(context)

    override fun onFirstAttach() {
        setPercentWidth(ScreenMetrics.fullWidthPercent())
        setHeight(HEIGHT_DP.toFloat())

        // The label takes its text from the stem's display-text entry. A null stem is passed
        // through unchanged.
        linkView.stemAttributeName = ComponentRegistry.displayText
        linkView.stem = stem

        UiState.registerObserver(this) { resizeLink(this, it) }

        // Missing entries fall back to size "18", weight "1", colour "2b2b2b" and spacing "0".
        val fontSizeText = stem?.stemData?.get(ComponentRegistry.fontSize) ?: "18"
        val fontWeightStem = stem?.stemData?.get(ComponentRegistry.fontWeight) ?: "1"
        val textColorInt = stem?.stemData?.get(ComponentRegistry.textColor) ?: "2b2b2b"
        val letterSpacingStem = stem?.stemData?.get(ComponentRegistry.letterSpacing) ?: "0"

        linkView.textFormat = (
            TextStyleFactory.createTextStyle(
                sizeStr = fontSizeText,
                boldStr = fontWeightStem,
                colorStr = textColorInt,
                alignStr = letterSpacingStem
            )
        )

        // The background layout is added before the label.
        addChild(layout)
        addChild(linkView)

        // The whole row, not just the label, receives taps.
        setTapHandler { openAccountLink(this, it) }
    }

    override fun onStemDetached() {

    }

    override fun onChildrenUpdate() {
        // Both children are recentred on each children update, so width changes made by the
        // observers stay centred.
        alignment.centerHorizontally(this, layout)
        alignment.centerHorizontally(this, linkView)
    }

    override fun onDetachedFromWindow() {
        // Removes the resize observer before the superclass detach runs.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }
}
