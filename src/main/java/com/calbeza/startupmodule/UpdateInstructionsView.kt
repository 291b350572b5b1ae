/*
 * Shows a full-screen update prompt that downloads the APK for the given version and then offers a
 * button to install it. On first attach the view adds its children, fades in the logo and title,
 * and calls downloadUpdatedBuild. That method either reuses an APK already on disk or queues a
 * DownloadManager request whose completion receiver sets apkPath. The apkPath setter is the single
 * point that swaps the loading text and spinner for an active update button. Each layout pass then
 * calls refreshInstallState, which chooses the step message from whether an APK exists and whether
 * package installs are allowed.
 */
package com.calbeza.startupmodule

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.defaultEase
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.MainActivity
import app.modal.MLKey
import logging.LogLevel
import app.theme.ThemePresets
import java.io.File
import java.util.Locale

class UpdateInstructionsView(
    context: Context,
    val version: String
) : ComponentView(context) {

    /**
     * Stays null until a local APK is confirmed; the setter is reached from downloadUpdatedBuild,
     * either directly when the file already exists or from the download receiver.
     */
    var apkPath: String? = null
        set(value) {
            // A null assignment is dropped entirely, so the view cannot go back to its loading
            // state once a path has been set.
            if (value == null) return
            field = value
            // Removes the loading indicators and lifts the step messages from the dimmed 0.5 alpha
            // to full alpha, then requests a relayout so the new alpha is applied.
            removeSubview(loadingText)
            removeSubview(spinner)
            steps.setMessageAlpha(1f)
            steps.requestChildUpdate()

            // The button is transparent and has no tap handler until this point, so tapping before
            // the download finishes does nothing.
            updateButton.apply {
                tapHandler = { installApkAction(this@UpdateInstructionsView, value, it) }
                alpha = 1f
            }
        }

    private val background = BackgroundView(context)
    /**
     * apkPath is declared above this initializer and is still null when it runs, so the step
     * messages always start at 0.5 alpha.
     */
    private val steps = StepMessages(context, messageAlpha = if (apkPath == null) 0.5f else 1f)
    private val spinner = Spinner(context)
    /**
     * Starts invisible; the apkPath setter makes it visible and wires up the install action.
     */
    private val updateButton = UpdateButton(context).apply { alpha = 0f }
    private val titleText = AttributedTextField(context).apply {
        MLKey("visitbet365", ModuleId.MainModule).applyTo(this)
        textFormat = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite.withAlpha(0.6f), Gravity.center)
        autosizeToTextHeight = true
        autosizeToTextWidth = true
    }
    private val tapContainer = ComponentView(context)
    /**
     * Fixed at 120 wide and placed over the button's position in onChildrenUpdate, so it fills the
     * button's spot while the button is still hidden.
     */
    private val loadingText = AttributedTextField(context).apply {
        MLKey("loading", ModuleId.MainModule).applyTo(this)
        textFormat = TextStyle(
            FontCache.Default(18f),
            ThemePresets.PresetWhite,
            Gravity.center
        )
        width = 120f
        autosizeToTextHeight = true
    }
    private val logo = BitmapImageView(context)

    override fun onFirstAttach() {
        // Keeps this view sized to the current viewport whenever UiState reports a new size.
        UiState.registerObserver(this) { size ->
            width = size.width
            height = size.height
        }

        addChild(background)

        // The logo starts transparent and only appears through fadeIn, which animates it together
        // with the tap container.
        logo.name = "startupmodule/logo_stacked.png"
        logo.alpha = 0f
        addChild(logo)

        steps.height = 120f
        steps.width = width
        addChild(steps)

        addChild(spinner)
        addChild(updateButton)

        // Tapping the title opens the stored last domain, or the fallback site, in a browser via
        // resolveDomainAndInvoke and openUrl.
        val openBrowser: (String) -> Unit = { openUrl(this, it) }
        tapContainer.tapHandler = { resolveDomainAndInvoke(openBrowser, it) }
        tapContainer.addChild(titleText)
        addChild(tapContainer)

        addChild(loadingText)

        fadeIn()

        // Has to run after loadingText and the spinner are added, because an APK already on disk
        // makes the apkPath setter remove them straight away.
        downloadUpdatedBuild(version)
    }

    override fun onChildrenUpdate() {
        logo.apply {
            resize(63f, 70f)
            UiState.registerObserver { size -> layoutLogo(this, size) }
        }
        ComponentView.alignment.centerHorizontally(this, logo)
        // Puts the step messages 60 units below the bottom of the logo.
        steps.y = logo.y + logo.height + 60f
        ComponentView.alignment.centerHorizontally(this, spinner)
        // Keeps the spinner square; with the 20 height set on attach, it ends up 20 by 20.
        spinner.width = spinner.height
        updateButton.apply {
            height = 50f
            width = 180f
        }
        ComponentView.alignment.centerHorizontally(this, updateButton)
        // The button is 180 by 50 and sits 150 units above the bottom edge; the loading text takes
        // the same y until the button is shown.
        ComponentView.alignment.padBottom(this, updateButton, 150f)
        loadingText.y = updateButton.y
        ComponentView.alignment.centerHorizontally(this, loadingText)

        tapContainer.apply {
            height = titleText.height
            width = titleText.width
        }
        ComponentView.alignment.centerHorizontally(this, tapContainer)
        // The tappable title sits 35 units below the bottom of the button and is sized exactly to
        // its text.
        tapContainer.y = updateButton.y + updateButton.height + 35f
        titleText.requestChildUpdate()
        ComponentView.alignment.centerHorizontally(tapContainer, titleText)
        ComponentView.alignment.centerVertically(tapContainer, titleText)

        // Runs on every layout pass, so the chosen step follows changes to the download state and
        // to the install permission.
        refreshInstallState()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetOrchid0)
    }

    /**
     * Without a current activity nothing changes. Without an APK the first step is shown. With an
     * APK on API 26 or later where installs are allowed, for example, it stays on step 1; on older
     * APIs or when installs are blocked it moves to step 2.
     */
    private fun refreshInstallState() {
        val context = App.currentActivity ?: return
        if (apkPath == null) {
            steps.setStep(1)
            return
        }

        // canRequestPackageInstalls exists only from API 26, so the SDK check has to come first in
        // the condition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.packageManager.canRequestPackageInstalls()) steps.setStep(1)
        else steps.setStep(2)
    }

    /**
     * With no downloads directory this returns early, apkPath stays null, and the spinner and
     * loading text remain on screen.
     */
    private fun downloadUpdatedBuild(version: String) {
        val file = MainActivity.downloadsDir ?: return
        // For version "5.1" this gives "<downloadsDir>/app-5.1.apk", the same path that is checked
        // for reuse and used as the download destination.
        val localPath = "$file/app-$version.apk"

        val targetUri = Uri.parse("file://$localPath")

        // Reuse an APK that has already been downloaded for this version
        if (File(localPath).exists()) {
            // Setting the property here runs its setter synchronously, so the button is enabled
            // during onFirstAttach.
            apkPath = localPath
            return
        }

        // Asks the configured base URL for a download link, passing the user's country code and a
        // lowercased region value as query parameters.
        val requestUri = Uri.parse(
            "${GlobalState.getBaseUrl()}/appconfigapi/gen6/android/downloadlink?cc=${GlobalState.user.countryCode}&l=${"row".lowercase(Locale.ROOT)}"
        )

        val request = DownloadManager.Request(requestUri).apply {
            setDestinationUri(targetUri)
        }

        val manager = MainActivity.downloadManager
        // The returned id is what the completion receiver uses to match its own download among all
        // DownloadManager broadcasts.
        val downloadId = manager.enqueue(request)

        val downloadCompleteHandler = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // ACTION_DOWNLOAD_COMPLETE is broadcast for every finished download, so events
                // with a different id, or with no id, which defaults to -1, are ignored.
                if (intent != null && downloadId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)) {
                    // The receiver unregisters itself on its own completion event, whether that
                    // download succeeded or failed.
                    MainActivity.unregisterReceiver(this)
                    // A failed download leaves apkPath null, so the loading state stays and
                    // nothing retries here.
                    if (isDownloadSuccessful(manager, downloadId)) apkPath = localPath
                }
            }
        }

        MainActivity.registerReceiver(
            downloadCompleteHandler,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    /**
     * Animates content alpha from 0 to 1 over 0.2; it only affects the logo and the tappable
     * title.
     */
    private fun fadeIn() {
        createTween(
            { setContentAlpha(it) },
            { hiddenAlpha() },
            { visibleAlpha() },
            0.2f
        )
    }

    private fun setContentAlpha(alpha: Float) {
        logo.alpha = alpha
        tapContainer.alpha = alpha
    }

    private fun hiddenAlpha() = 0f

    private fun visibleAlpha() = 1f

    /**
     * White rounded button whose label uses the same orchid preset that the parent view paints as
     * its background.
     */
    class UpdateButton(context: Context) : LayoutView(context) {

        private val label = AttributedTextField(context).apply {
            textFormat = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetOrchid0, Gravity.center)
        }

        /**
         * Applies the localized label text on each child layout pass, before onChildrenUpdate
         * measures and centres the label.
         */
        override fun onLayoutChildren() {
            MLKey("updateapp", ModuleId.MainModule).applyTo(label)
        }

        override fun onFirstAttach() {
            label.autosizeToTextHeight = true
            label.autosizeToTextWidth = true
            addChild(label)
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            label.requestChildUpdate()
            ComponentView.alignment.centerHorizontally(this@UpdateButton, label)
            ComponentView.alignment.centerVertically(this@UpdateButton, label)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawRoundedRect(rect, ThemePresets.PresetWhite, 5f)
        }
    }

    /**
     * Stacks three localized messages at the same centred position and shows only the one for the
     * current step. Every visible message uses messageAlpha.
     */
    class StepMessages(
        context: Context,
        private var messageAlpha: Float
    ) : ComponentView(context) {
        private val step1Text = AttributedTextField(context).apply {
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            textFormat = TextStyle(
                FontCache.DefaultBold(20f),
                ThemePresets.PresetWhite,
                Gravity.center
            )
        }
        private val step2Text = AttributedTextField(context).apply {
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            textFormat = TextStyle(
                FontCache.DefaultBold(20f),
                ThemePresets.PresetWhite,
                Gravity.center
            )
        }
        private val step3Text = AttributedTextField(context).apply {
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            textFormat = TextStyle(
                FontCache.DefaultBold(20f),
                ThemePresets.PresetWhite,
                Gravity.center
            )
        }

        private var step = 1

        /**
         * The first step's text comes from the "version" key, while the other two use
         * step-specific keys.
         */
        private fun loadStepTexts() {
            val stepMsg1 = MLKey("version", ModuleId.MainModule)
            val stepMsg2 = MLKey("step2", ModuleId.MainModule)
            val stepMsg3 = MLKey("step3", ModuleId.MainModule)

            stepMsg1.applyTo(step1Text)
            stepMsg2.applyTo(step2Text)
            stepMsg3.applyTo(step3Text)

            step1Text.autosizeToTextHeight = true
            step2Text.autosizeToTextHeight = true
            step3Text.autosizeToTextHeight = true
        }

        override fun onFirstAttach() {
            loadStepTexts()
            addChild(step1Text)
            addChild(step2Text)
            addChild(step3Text)
        }

        /**
         * Each label is re-measured before being centred, because its size follows its text.
         */
        override fun onChildrenUpdate() {
            step1Text.requestChildUpdate()
            ComponentView.alignment.centerHorizontally(this, step1Text)
            ComponentView.alignment.centerVertically(this, step1Text)
            step2Text.requestChildUpdate()
            ComponentView.alignment.centerHorizontally(this, step2Text)
            ComponentView.alignment.centerVertically(this, step2Text)
            step3Text.requestChildUpdate()
            ComponentView.alignment.centerHorizontally(this, step3Text)
            ComponentView.alignment.centerVertically(this, step3Text)

            // Only the message for the current step is visible
            when (step) {
                // Any step value outside 1 to 3 leaves all three alphas as they were.
                1 -> {
                    step1Text.alpha = messageAlpha
                    step2Text.alpha = 0f
                    step3Text.alpha = 0f
                }
                2 -> {
                    step1Text.alpha = 0f
                    step2Text.alpha = messageAlpha
                    step3Text.alpha = 0f
                }
                3 -> {
                    step1Text.alpha = 0f
                    step2Text.alpha = 0f
                    step3Text.alpha = messageAlpha
                }
            }
        }

        fun getStep() = step

        fun getMessageAlpha() = messageAlpha

        /**
         * Only stores the value; the change becomes visible on the next onChildrenUpdate of this
         * view.
         */
        fun setStep(value: Int) {
            step = value
        }

        fun setMessageAlpha(value: Float) {
            messageAlpha = value
        }
    }

    /**
     * Fills the viewport with a top-to-bottom gradient, re-registering for viewport sizes on each
     * layout pass.
     */
    class BackgroundView(context: Context) : ComponentView(context) {
        override fun onChildrenUpdate() {
            UiState.registerObserver(this) { size ->
                width = size.width
                height = size.height
            }
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillTopToBottomGradient(
                rect,
                ThemePresets.PresetSapphire0,
                ThemePresets.PresetBlack0Alt,
                null,
                0f
            )
        }
    }


    /**
     * A 20 by 20 arc that turns without stopping; show, hide and reset do nothing, so its presence
     * is controlled only by adding it to or removing it from the parent.
     */
    class Spinner(context: Context) : ComponentView(context), AnimatedVisibility {
        private var animation: Tween? = null

        override val visibilityMode: PopupManager.PopupPosition = PopupManager.PopupPosition.None

        override fun onFirstAttach() {
            height = 20f
            width = 20f

            // Kept out of layout and not clipped, so the rotated arc is neither repositioned by
            // the parent nor cut off at its bounds.
            includeInLayout = false
            markTransparent()
            clipsToBounds = false
            startSpin()
        }

        override fun show() {}

        override fun hide() {}

        override fun onReset() {}

        // Restarts itself on completion so the spinner keeps turning
        private fun startSpin(then: () -> Unit = ::noop) {
            // Cancels any running tween so two rotations never drive the spinner at the same time.
            animation?.cancel()

            val tween = tween(
                { applyRotation(this, it) },
                0f,
                360f,
                0.6f,
                defaultEase
            )
            // When a 0 to 360 turn over 0.6 completes, spinThen starts the next turn, so the
            // rotation repeats for as long as the tweens run.
            tween.onComplete { spinThen(this, then) }
            animation = tween
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawSweepArc(
                rect,
                ThemePresets.PresetCharcoal2,
                ThemePresets.PresetPaleSteel0,
                180f,
                2f
            )
        }

        private fun noop() {}

        private companion object {
            /**
             * Restarts with the default no-op, so a callback passed to startSpin runs once, after
             * the first full turn only.
             */
            private fun spinThen(spinner: Spinner, function: () -> Unit) {
                spinner.startSpin()
                function()
            }

            private fun applyRotation(spinner: Spinner, rotation: Float) {
                spinner.rotation = rotation
            }
        }
    }

    private companion object {
        /**
         * Resolves whichever activity handles a bare https view intent and pins the URL intent to
         * that component, so the page goes to that app directly. Any exception, including one from
         * a lookup that finds no handler, is logged with the message, cause and URL instead of
         * being thrown.
         */
        private fun openUrl(view: UpdateInstructionsView, url: String) {
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    // Open the page in the device's default browser
                    val browser = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
                        .resolveActivity(view.context.packageManager)

                    component = ComponentName(
                        browser.packageName,
                        browser.className
                    )
                }
                view.context.startActivity(intent)
            } catch (e: Exception) {
                GlobalState.getLogger()
                    .log(
                        "Failed to launch browser from force update screen",
                        LogLevel.ERROR,
                        mapOf("Error" to "${e.message} -> ${e.cause}", "Url" to url)
                    )
            }
        }

        /**
         * The cursor is closed by use. A null cursor, an empty result or a missing status column
         * all count as not successful.
         */
        private fun isDownloadSuccessful(manager: DownloadManager, id: Long): Boolean {
            manager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
                if (!cursor.moveToFirst()) return false
                val index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                return index >= 0 && cursor.getInt(index) == DownloadManager.STATUS_SUCCESSFUL
            }
            return false
        }

        /**
         * Places the logo 50 units below the top inset of the viewport.
         */
        private fun layoutLogo(logo: BitmapImageView, size: ViewportMetrics) {
            logo.y = size.insetTop + 50
        }

        // Falls back to the default site when no domain has been stored
        private fun resolveDomainAndInvoke(function: (String) -> Unit, tap: Tap) {
            // The preference is read twice; only a non-null second read is passed on, and the tap
            // argument is not used.
            val domain = if (UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN) != null) {
                UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN)
            } else {
                "https://www.sportsbook.example/"
            }
            if (domain != null) {
                function(domain)
            }
        }

        /**
         * Requests a relayout of the whole view and of the step messages, then hands the APK path
         * to MainActivity.installApk.
         */
        private fun installApkAction(view: UpdateInstructionsView, path: String, tap: Tap) {
            view.requestChildUpdate()
            view.steps.requestChildUpdate()
            MainActivity.installApk(view.context, path)
        }
    }
}
