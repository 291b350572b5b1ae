/*
 * Shows a full-screen notice that puts the device's OS release into a localized message and offers
 * a button that opens a web page in the default browser. On first attach, the view sizes itself to
 * the viewport through a UiState observer, adds the logo and sets the message and button text.
 * Each child update then lays out the logo, the animated badge header and the primary button. A
 * tap opens the last stored domain, or a fixed fallback URL when none is stored. The browser is
 * found by resolving a generic https view intent.
 */
package com.calbeza.startupmodule

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.feature.startup.ResourceIds
import com.calbeza.gen6.data.GlobalState
import logging.LogLevel
import app.theme.ThemePresets

/**
 * Fills the PromptView message and button slots with single-line text and component views; the
 * badge header is added in populateText.
 */
class DeprecatedOsView(context: Context) : PromptView(context) {

    private val logoImage = BitmapImageView(context)
    override val message = SingleLineTextView(context)
    override val primaryButtonText = SingleLineTextView(context)
    override val primaryButton = ComponentView(context)
    override val secondaryButtonText = SingleLineTextView(context)
    override val secondaryButton = ComponentView(context)
    private val headerView = AnimatedBadge(context)


    private fun setSizeFromLayout(it: ViewportMetrics) {
        this.width = it.width
        this.height = it.height
    }

    /**
     * A stored LAST_DOMAIN value is used as-is; only a null preference falls back to the fixed
     * URL, so an empty stored string is still passed on to launchBrowser.
     */
    private fun openLastDomain(it: Tap) {

        val url = if (UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN) != null) {
            UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN)
        } else {
            "https://www.sportsbook.example/"
        }
        if (url != null) {
            launchBrowser(url)
        }
    }

    /**
     * The observer is registered before super.onFirstAttach, so the view takes the viewport's
     * width and height as soon as metrics are reported.
     */
    override fun onFirstAttach() {
        UiState.registerObserver(this) {
            setSizeFromLayout(it)
        }
        super.onFirstAttach()
        logoImage.name = "startupmodule/logo_white.png"
        addChild(logoImage)

        primaryButton.tapHandler ={
            openLastDomain(it)
        }
        // The resource's "{0}" placeholder is replaced with the OS release string, such as "10",
        // and every occurrence is replaced.
        message.text = localText.getStringResource(ResourceIds.Strings.string23).replace("{0}",
            Build.VERSION.RELEASE
        )
        message.alpha = 1F
        primaryButtonText.text = localText.getStringResource(ResourceIds.Strings.string06)
        primaryButton.alpha = 1F
    }

    /**
     * Runs after the children change and positions the logo, header and primary button relative to
     * this view's current size.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        logoImage.resize(25f, 118f)
        UiState.registerObserver {
            positionLogo(it)
        }
        ComponentView.alignment.centerHorizontally(this, logoImage)
        // Puts the header's bottom edge 50 units above the vertical center: with height 800 and
        // header height 120, y = 400 - 50 - 120 = 230.
        headerView.y = (height / 2)-50-headerView.height
        ComponentView.alignment.centerHorizontally(this, headerView)

        // Keeps the primary button 20 units below the message's bottom edge, so it moves whenever
        // the message is laid out again.
        primaryButton.y = message.y + message.height + 20f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    override fun populateText() {
        addChild(headerView)
    }

    /**
     * Keeps the logo 50 units below the top inset, clear of the status bar or a cutout.
     */
    private fun positionLogo(it: ViewportMetrics) {
        logoImage.y = it.insetTop + 50
    }

    private fun launchBrowser(url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val defaultBrowser = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
            val name = defaultBrowser.resolveActivity(context.packageManager)
            intent.setComponent(
                ComponentName(
                    name.packageName,
                    name.className
                )
            )
            context.startActivity(intent)
        } catch (e: Exception) {
            GlobalState.logger.log(
                "Failed to launch browser from deprecated OS screen",
                LogLevel.ERROR,
                mapOf(
                    "Error" to "${e.message} -> ${e.cause}",
                    "Url" to url
                )
            )
        }
    }
}
