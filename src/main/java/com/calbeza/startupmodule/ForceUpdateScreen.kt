/*
 * Shows a viewport-sized prompt telling the user to update, with an update button and an
 * open-in-browser button. On first attach it sizes itself from viewport metrics, adds the logo at
 * zero alpha, logs that the screen was shown, wires both tap handlers and fades the children in.
 * The update button opens the store listing when App.checkInstalledFromPlayStore() is true;
 * otherwise it opens a download link built from the base URL and the user's country code. Both web
 * paths go through one closure that sends the view intent to whichever activity resolves a bare
 * https URI, and logs any failure instead of throwing.
 */
package com.calbeza.startupmodule

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.calbeza.feature.startup.R
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.App
import logging.LogLevel
import app.theme.ThemePresets
import java.util.Locale

/**
 * Blocking screen asking the user to update the app, with the option to open
 * the website in a browser instead.
 */
class ForceUpdateScreen(context: Context) : PromptView(
    context
) {
    /**
     * Added on first attach at alpha 0, then sized and positioned in onChildrenUpdate.
     */
    private val logo: BitmapImageView = BitmapImageView(context)
    override val message: SingleLineTextView = SingleLineTextView(context)
    override val primaryButtonText: SingleLineTextView = SingleLineTextView(context)
    override val primaryButton: ComponentView = ComponentView(context)
    override val secondaryButtonText: SingleLineTextView = SingleLineTextView(context)
    override val secondaryButton: ComponentView = ComponentView(context)
    /**
     * Added through populateText and placed relative to the screen height rather than the top
     * inset.
     */
    private val logoView = WelcomeLogoView(context)

    override fun onLayoutChildren() {
        // Assigned before the base layout runs, so that step works with the localized strings.
        message.text = localText.getStringResource(R.string.fum_message)
        primaryButtonText.text = localText.getStringResource(R.string.fum_update_button)
        secondaryButtonText.text = localText.getStringResource(R.string.fum_open_in_browser)
        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        // Registered with this view as owner, so width and height follow every viewport change.
        UiState.registerObserver(this) { metrics -> applySize(metrics) }

        logo.name = "startupmodule/logo_white.png"
        logo.alpha = 0.0f

        addChild(logo)

        AppEventLogger.instance.logEvent("force_update_shown", null)
        super.onFirstAttach()
        // Shared by the download-link and open-in-browser paths.
        val openUrl: (String) -> Unit = { url ->
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Send the link to whichever app handles plain web links
                val browser = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
                    .resolveActivity(context.packageManager)
                // If no activity resolves the bare https URI, reading the browser's names throws,
                // and the catch below logs it rather than crashing.
                intent.component = ComponentName(browser.packageName, browser.className)
                context.startActivity(intent)
            } catch (e: Exception) {
                // The URL is logged alongside the error message and cause, and the user stays on
                // this screen.
                GlobalState.logger.log(
                    "Failed to launch browser from force update screen",
                    LogLevel.ERROR,
                    mapOf("Error" to "${e.message} -> ${e.cause}", "Url" to url)
                )
            }
        }
        primaryButton.setTapHandler {
            if (App.checkInstalledFromPlayStore()) {
                try {
                    logEvent("update_clicked", "playstore")
                    // The market scheme needs a store app; without one, ActivityNotFoundException
                    // sends the user to the same listing over https.
                    ContextCompat.startActivity(
                        context,
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$APP_PACKAGE_NAME")),
                        null
                    )
                } catch (e: ActivityNotFoundException) {
                    ContextCompat.startActivity(
                        context,
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$APP_PACKAGE_NAME")
                        ),
                        null
                    )
                }
            } else {
                // Fallback to API-provided download link
                logEvent("update_clicked", "download_page")
                // With country code GB this ends in
                // "/appconfigapi/gen6/android/downloadlink?cc=GB&l=row" after the base URL.
                openUrl(
                    GlobalState.getBaseUrl() + "/appconfigapi/gen6/android/downloadlink?cc=" +
                            GlobalState.user.countryCode + "&l=" + "row".lowercase(Locale.ROOT)
                )
            }
        }
        // Opens the last known domain, or the default site, in the browser.
        secondaryButton.setTapHandler {
            // Prefers the last stored domain and uses the default site only when that preference
            // is null.
            val domain = UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN) ?: "https://www.sportsbook.example/"
            if (domain != null) {
                logEvent("open_in_browser")
                openUrl(domain)
            }
        }
        // Runs after both handlers are set, so the buttons already respond while they fade in.
        fadeIn()

    }

    /**
     * One alpha is applied to the logo, message and both buttons, so they fade together.
     */
    private fun fadeChildViews(alpha: Float) {
        logo.alpha = alpha
        primaryButton.alpha = alpha
        message.alpha = alpha
        secondaryButton.alpha = alpha
    }

    private fun fadeIn() {
        // Drives fadeChildViews from 0 to 1 over 0.2 seconds.
        createTween({ value -> fadeChildViews(value) }, { 0.0f }, { 1.0f }, 0.2f)
    }

    override fun onDrawGraphics(
        rect: ScaledRect,
        graphics: ShapeCanvas
    ) {
        // Fills the whole rect with the dark navy preset as the background behind the children.
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    private fun applySize(metrics: ViewportMetrics) {
        width = metrics.width
        height = metrics.height
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        logo.resize(25.0f, 118.0f)
        // Keeps the logo 50 below the top inset as metrics change.
        UiState.registerObserver { metrics -> logo.y = metrics.insetTop + 50 }
        ComponentView.alignment.centerHorizontally(this, logo)
        // Puts the bottom of logoView 50 above the vertical centre; with height 800 and a logoView
        // height of 100, y = 400 - 50 - 100 = 250.
        logoView.y = height / 2 - 50 - logoView.height
        ComponentView.alignment.centerHorizontally(this, logoView)

        message.autosizeToTextHeight = true
        // The message autosizes to its text first, so the button lands 20 below the message's real
        // bottom.
        primaryButton.y = message.y + message.height + 20.0f
    }

    override fun populateText() {
        addChild(logoView)
    }

    companion object {
        /**
         * Package id used in both the market and https store links.
         */
        private const val APP_PACKAGE_NAME = "com.elleTia.Bet365_Application"

        /**
         * "action" is always written, while "update_target" is written only when given, so
         * logEvent("open_in_browser") logs a bundle holding only the action.
         */
        private fun logEvent(action: String, updateTarget: String? = null) {
            AppEventLogger.instance.logEvent("force_update_action", Bundle().apply {
                putString("action", action)
                if (updateTarget != null) putString("update_target", updateTarget)
            })
        }
    }
}
