/*
 * Builds a card header of screen-percent width and 130 units high, with a 45-unit close button
 * drawing an X in its top-right corner. applyConfig stores a CardHeaderConfig, sets the cross and
 * background colours, places the sub-header label and starts two downloads whose callbacks add a
 * scaled logo and a background image. On every children update the close button is moved back to
 * the right edge, and the background image is aligned from the two-word backgroundPosition string.
 * A tap on the cross reaches the enclosing WebCardView, if there is one.
 */
package com.calbeza.cardstack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId

class CardHeaderView(context: Context) : LayoutView(context) {

    companion object {
        /**
         * One TextStyle instance is shared by every header's sub-header label: bold italic at size
         * 12, white, left-aligned.
         */
        private val sharedSubHeaderFormat = TextStyle(
            FontCache.getBoldItalic(12f),
            ThemePresets.PresetWhite,
            Gravity.left
        )

        fun getSharedSubHeaderFormat(): TextStyle = sharedSubHeaderFormat

        @JvmStatic
        fun onCrossTapped(view: CardHeaderView, tap: Tap): Unit = view.closeInStack(tap)
    }

    private var closeButton = CloseButton(context)
    /**
     * The backgroundImage and headerLogo fields are replaced by new views each time a download
     * finishes, so they are vars.
     */
    private var backgroundImage = BitmapImageView(context)
    private var headerLogo = BitmapImageView(context)
    private var subHeaderLabel = AttributedTextField(context)
    /**
     * Stays null until applyConfig runs, and the layout and load methods return early while it is
     * null.
     */
    private var config: CardHeaderConfig? = null

    class CloseButton(context: Context) : ComponentView(context) {

        var crossColor: Color2 = ThemePresets.PresetSlateGrey0
            set(value) {
                field = value
                // Changing the colour marks the graphics invalid so that the cross is redrawn in
                // the new colour.
                markGraphicsInvalidated()
            }

        /**
         * These points draw an X 12 units wide, centred at (23, 23) inside the 45 by 45 button.
         */
        private val diagonalStartA = Point2(17f, 17f)
        private val diagonalEndA = Point2(29f, 29f)
        private val diagonalStartB = Point2(17f, 29f)
        private val diagonalEndB = Point2(29f, 17f)

        override fun onFirstAttach() {
            width = 45f
            height = 45f
            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(crossColor, 1f, diagonalStartA, diagonalEndA)
            graphics.drawStrokeLine(crossColor, 1f, diagonalStartB, diagonalEndB)
        }
    }

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.defaultPercentWidth()
        height = 130f

        // The tap goes to onCrossTapped and then to closeInStack.
        closeButton.tapHandler = { tap -> onCrossTapped(this, tap) }
        addChild(closeButton)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // Keeps the button flush with the right edge after any width change; for example, a width
        // of 360 gives x = 315.
        closeButton.x = width - closeButton.width

        config?.let { config ->
            subHeaderLabel.width = width - (config.paddingLeft + config.gutter + config.paddingRight)

            // The string is expected to read "horizontal vertical", such as "right bottom". Any
            // other token count returns here, so the background is left unaligned.
            val backgroundPosition = config.backgroundPosition.split(" ")
            if (backgroundPosition.size != 2) {
                return
            }
            // Tokens without a branch here, such as "left" or "top", leave that axis as it is.
            when (backgroundPosition[0]) {
                "right" -> ComponentView.alignment.dockRight(this, backgroundImage, 0f)
                "center" -> ComponentView.alignment.centerHorizontally(this, backgroundImage)
            }
            when (backgroundPosition[1]) {
                "center" -> ComponentView.alignment.centerVertically(this, backgroundImage)
                "bottom" -> ComponentView.alignment.alignBottom(this, backgroundImage)
            }
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The fill is drawn only when a background colour is set, with corner radius 7.
        backgroundColor?.let { bg ->
            graphics.drawRoundedRect(rect, bg, 7f)
        }
    }

    internal fun applyConfig(config: CardHeaderConfig) {
        // The config must be stored first, because the three calls below read this.config and do
        // nothing while it is null.
        this.config = config
        closeButton.crossColor = Color2(config.crossColor)
        backgroundColor = Color2(config.backgroundColor)
        loadHeaderLogo()
        layoutSubHeader()
        loadBackgroundImage()
    }

    private fun loadHeaderLogo() {
        val config = this.config ?: return
        // The "{scale}" placeholder becomes "x3", so "/img/logo{scale}.png" becomes
        // "/img/logox3.png", appended directly to the base URL.
        val logoUrl = config.headerLogoImagePath.replace("{scale}", "x3")
        val httpLoader = HttpLoader()
        httpLoader.executeRequest("${GlobalState.getBaseUrl()}${logoUrl}", HttpLoader.RequestOptions())
        // The lambda captures this config, so the logo is laid out with the config that was
        // current when the request started.
        httpLoader.bytesCallback = { bytes ->
            onHeaderLogoLoaded(config, bytes)
        }
    }

    private fun onHeaderLogoLoaded(config: CardHeaderConfig, bytes: ByteArray) {
        applyHeaderLogo(config, bytes)
    }

    private fun applyHeaderLogo(config: CardHeaderConfig, bytes: ByteArray) {
        headerLogo.onLayoutPass()
        val logo = BitmapImageView(context).apply {
            this.data = bytes
        }
        val containerDepth = config.headerLogoHeight
        val availableLogoWidth = width - (config.paddingLeft + config.gutter + config.paddingRight)
        // The logo is scaled so its height equals headerLogoHeight, and its width is capped at the
        // available width; for example, a 300x90 image with height 30 gives a factor of 3 and a
        // width of 100, and with 80 available the width becomes 80.
        val imageAspect = logo.naturalHeight / containerDepth
        val logoDepth = containerDepth
        val logoWidth = minOf(logo.naturalWidth / imageAspect, availableLogoWidth)
        // resize takes height first, then width.
        logo.resize(logoDepth, logoWidth)
        // The logo shares its x with the sub-header label, at paddingLeft + gutter.
        logo.x = config.paddingLeft + config.gutter
        logo.y = config.headerLogoMarginTop
        headerLogo = logo
        addChild(headerLogo)
        requestChildUpdate()
    }

    private fun layoutSubHeader() {
        val config = this.config ?: return
        subHeaderLabel.textFormat = sharedSubHeaderFormat
        subHeaderLabel.x = config.paddingLeft + config.gutter
        // The label sits 8 units below the logo box; for example, a margin of 20 and a logo height
        // of 30 give y = 58.
        subHeaderLabel.y = config.headerLogoMarginTop + config.headerLogoHeight + 8f
        subHeaderLabel.autosizeToTextHeight = true
        subHeaderLabel.unsubscribe(config.subHeaderMlKey, ModuleId.CardStack)
        addChild(subHeaderLabel)
        requestChildUpdate()
    }

    private fun loadBackgroundImage() {
        val config = this.config ?: return
        val httpLoader = HttpLoader()
        httpLoader.executeRequest("${GlobalState.getBaseUrl()}${config.backgroundImagePath}", HttpLoader.RequestOptions())
        httpLoader.bytesCallback = { bytes ->
            applyBackgroundImage(config, bytes)
        }
    }

    private fun applyBackgroundImage(config: CardHeaderConfig, bytes: ByteArray) {
        backgroundImage.onLayoutPass()
        val bgImage = BitmapImageView(context).apply {
            this.data = bytes
        }
        // The size comes straight from the config and not from the image's natural size.
        bgImage.resize(config.backgroundHeight, config.backgroundWidth)
        backgroundImage = bgImage
        // Index 0 puts the image first in the child order, ahead of the close button, logo and
        // label. Its alignment from backgroundPosition is applied in onChildrenUpdate and not
        // here.
        insertChild(bgImage, 0)
        requestChildUpdate()
    }

    private fun closeInStack(tap: Tap) {
        (superview as? WebCardView)?.notifyDelegate()
    }
}
