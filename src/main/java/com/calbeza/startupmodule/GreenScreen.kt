/*
 * Shows a startup splash screen: a gradient background, a stacked logo, a rotating ring spinner, a
 * branding footer and a row of ten progress dots. GreenScreen positions its children on each
 * viewport update from UiState and fades the spinner in. When sports config flash vars are parsed,
 * it fades the spinner back out. fadeOut fades the whole view, then disposes it and detaches it.
 * ProgressDots turns the startup responses received by ConfigStore into a progress value from 10
 * to 100, and runs a repeating five-second timer that records and logs slow startups. dispose must
 * run to cancel the tweens and unregister the listeners.
 */
package com.calbeza.startupmodule

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import app.theme.ThemePresets
import com.calbeza.feature.startup.StartupConfig
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.ReportBuilder
import com.calbeza.gen6.util.UserPreferences
import logging.EntryType
import logging.LogLevel
import logfields.LogFieldFactory
import config.ConfigListener
import config.ConfigStore
import config.ResponseType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Registered as a sports config delegate in onFirstAttach so onFlashVarsParsed reaches it; dispose
 * removes the delegate and the UiState observer.
 */
class GreenScreen(context: Context): ComponentView(context), SportsConfigListener {
    /**
     * Created on first access; the same instances are added as children in onFirstAttach and
     * positioned in onChildrenUpdate.
     */
    private val logo by lazy {
        Logo(context)
    }
    private val spinner by lazy {
        Spinner(context)
    }
    private val progressDots = ProgressDots(context)

    /**
     * Optional children; every layout step reaches them through ?. so a null one is simply
     * skipped.
     */
    private var shade: AutosizeTextView? = null
    private var footerView: LayoutView? = null
    private var loadingPanel: BitmapImageView? = null
    private var bottomView: BitmapImageView? = null

    /**
     * Tween handles are kept so dispose can cancel them; a non-null spinAnimation also marks that
     * the spin loop has already started.
     */
    private var spinAnimation: Tween? = null
    private var fadeInAnimation: Tween? = null
    private var fadeOutAnimation: Tween? = null

    override fun onChildrenUpdate() {
        // Alpha 0 keeps the spinner hidden until showFadeIn tweens it up.
        spinner.alpha = 0.0f
        spinner.width = 150f
        spinner.height = 150f

        logo.resize(63f, 70f)

        UiState.registerObserver(this) { viewport ->
            width = viewport.width
            height = viewport.height
            val hHalf = viewport.height / 2

            // Logo and spinner are each centred vertically in a 110-unit slot that ends 50 above
            // the middle; for the 150-high spinner, spacing is (110-150)/2 = -20, so y = hHalf -
            // 50 + 20 - 150 = hHalf - 180.
            val logoSpacing = (110 - logo.height) / 2
            val spinnerSpacing = (110 - spinner.height) / 2

            logo.y = hHalf - 50 - logoSpacing - logo.height
            spinner.y = hHalf - 50 - spinnerSpacing - spinner.height

            footerView?.width = width
            // The footer sits a fixed 86 units below the vertical middle, independent of its own
            // height.
            footerView?.y = hHalf + 86.0f

            bottomView?.let {
                // Keeps the bottom view 20 units above the lower edge, using its current height.
                it.y = viewport.height - it.height - 20f
            }

            // The fade-in starts half a second after each viewport callback; the spin starts once.
            after(0.5f) {
                showFadeIn()
            }

            loadingPanel?.resize(height, width)
        }
        // Horizontal centering runs once per onChildrenUpdate call, not inside the viewport
        // callback, so it uses the widths current at that moment.
        alignment.centerHorizontally(this, spinner)
        alignment.centerHorizontally(this, logo)

        loadingPanel?.let {
            alignment.centerHorizontally(this, it)
        }
        footerView?.let {
            alignment.centerHorizontally(this, it)
        }

        shade?.let {
            alignment.centerHorizontally(this, it)
        }
        bottomView?.let {
            alignment.centerHorizontally(this, it)
        }
    }

    override fun onReloadStarted() {
    }

    /**
     * Cancels any running fade-in and tweens the spinner alpha from its current value down to 0
     * over 0.3 s; storing it in fadeInAnimation lets dispose cancel it.
     */
    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        fadeInAnimation?.cancel()
        fadeInAnimation = createTween(
            { spinner.alpha = it },
            { spinner.alpha },
            { 0.0f },
            0.3f
        )
    }

    override fun onFirstAttach() {
        StartupConfig.createLogo(context)
        loadingPanel = null

        addChild(spinner)

        addChild(logo)

        // The branding view is kept in footerView so the viewport callback can size and place it.
        addChild(StartupConfig.createBrandingView(context).also {
            this.footerView = it
        })

        logo.also {
            // The logo's name is set to the asset path of the stacked logo image.
            it.name = "startupmodule/logo_stacked.png"
        }

        // Needed for onFlashVarsParsed to be called; dispose removes this delegate again.
        GlobalState.sportsConfig.addDelegate(this)

        addChild(progressDots)

        StartupConfig.createPartnerLogo(context)
        bottomView = null
    }

    // Rotates the spinner once per second, restarting itself when each turn completes
    private fun startSpin() {
       // Each turn tweens rotation from 0 to 360; the completion handler calls startSpin again,
       // replacing spinAnimation, so dispose always cancels the turn currently running.
       spinAnimation = createTween(
            {
                spinner.rotation = it
            }, {
               0.0f
            }, {
               360.0f
            }, 1f
        ).also {
            it.onComplete {
                startSpin()
            }
        }
    }

    /**
     * Cancels all three tweens, stops the progress dots' timer and listener, and unregisters from
     * sports config and UiState; fadeOut's completion calls it before detaching.
     */
    fun dispose() {
        fadeOutAnimation?.cancel()
        spinAnimation?.cancel()
        fadeInAnimation?.cancel()
        progressDots.dispose()
        GlobalState.sportsConfig.removeDelegate(this)
        UiState.unregisterObserver(this)
    }

    private fun showFadeIn() {
        // Each call replaces fadeInAnimation with a new 0-to-1 alpha tween over 0.3 s.
        fadeInAnimation = createTween(
                {
                    spinner.alpha = it
                }, {
            0.0f
        }, {
            1.0f
        }, 0.3f)
        // The spin loop starts only on the first fade-in, because startSpin sets spinAnimation and
        // it is never reset to null.
        if (spinAnimation == null) startSpin()
    }

    fun fadeOut() {
        // Fades the whole view from 1 to 0 over 0.2 s; on completion it disposes and removes
        // itself if its superview is a ComponentView.
        fadeOutAnimation = createTween(
                {
                    this.alpha = it
                }, {
            1.0f
        }, {
            0.0f
        }, 0.2f).also {
            it.onComplete {
                dispose()
                (superview as? ComponentView)?.removeSubview(this)
            }
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Fills the background with a vertical gradient from Coral2 at the top to Stone1 at the
        // bottom.
        graphics.fillTopToBottomGradient(
            rect,
            ThemePresets.PresetCoral2,
            ThemePresets.PresetStone1,
            null,
            0.0f
        )
    }

    /**
     * Draws a ring with a sweep gradient from transparent pale steel to opaque pale steel and
     * Steel3; its rotation is driven by startSpin.
     */
    class Spinner(context: Context) : ComponentView(context) {
        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

            val colourA = ThemePresets.PresetPaleSteel0.withAlpha(0.0f)
            val colourB = ThemePresets.PresetPaleSteel0
            val colourC = ThemePresets.PresetSteel3

            graphics.drawSweepGradientRing(
                rect,
                colourA,
                colourB,
                colourC
            )
        }
    }

    class ProgressDots(context: Context) :
        LayoutView(context), ConfigListener {
        companion object {
            const val DEFAULT_COLOR = 0x28FFBB
        }

        /**
         * Built on first use in onDrawGraphics; building it also marks the graphics invalid.
         */
        private val color by lazy {
            Color2(DEFAULT_COLOR, 1.0f).also {
                markGraphicsInvalidated()
            }
        }

        private val dots = mutableListOf<Dot>()
        /**
         * Starts at 10, the lowest value computeProgressFromState returns; progress / 10 is the
         * number of lit dots.
         */
        private var progress = 10
        /**
         * Repeats every five seconds; repeatCount * 5 is used as the elapsed delay in seconds.
         */
        private val progressTimer = CountdownTimer(5f, true)

        private var showBar = false

        override fun onFirstAttach() {
            markTransparent()
            // Registers for ConfigStore callbacks such as onPriorityCheck; dispose clears the
            // listener.
            ConfigStore.get().setListener(this)
            UiState.registerObserver { viewport ->
                layout = (
                        horizontalFill(5f, 0f, 0f, viewport.height/10, true)
                            .withAfterCallback() {
                                // Re-apply this view's placement in its parent after layout
                                (parent as? ComponentView)?.let {
                                    markFrameInvalidated()
                                    alignment.centerHorizontally(it, this)
                                }
                            }
                )
            }

            // Exactly ten dots are added, matching the 0 until 10 loop in updateDots, which
            // indexes dots directly.
            for (i in 0 until 10) {
                val dot = Dot(context)
                dots.add(dot)
                addChild(dot)
            }
        }


        /**
         * Clearing onTick as well as stopping the timer means no more delay reports or logs are
         * written after disposal.
         */
        fun dispose() {
            progressTimer.stop()
            progressTimer.onTick = null
            ConfigStore.get().setListener(null)
            onLayoutPass()
        }

        override fun onPriorityCheck() {
            // Progress is recomputed and applied on the main dispatcher because it changes view
            // state; each call launches in a new scope.
            CoroutineScope(Dispatchers.Main).launch {
                setProgress(computeProgressFromState())
            }
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            if(showBar) {
                // Bar width uses integer division: progress 30 gives 100/30 = 3, so width / 3;
                // progress 100 gives the full width. Since progress stays between 10 and 100, the
                // divisor is never zero.
                val currentRect = ScaledRect(0f, 0f, width / (100 / progress), 3f)
                graphics.fillRect(currentRect, color)
            }
        }

        private fun setProgress(percent: Int) {
            progress = percent
            updateDots()
        }

        private fun reportStartupDelay(){
            // Runs only if a stored delay parses as an integer. It logs the delay with the country
            // IDs and the stored prerequisites, then clears both stored values.
            UserPreferences.getStringPref(PreferenceKey.STARTUP_DELAY)?.toIntOrNull()?.let{
                GlobalState.logger.log("Startup has taken too long", LogLevel.ERROR,
                    mapOf(
                        Pair("Startup delay",it.toString()),
                        Pair("Country ID",GlobalState.lazyHandlerTwo.countryId),
                        Pair("Country state ID",GlobalState.lazyHandlerTwo.countryStateId),
                        Pair("Startup delay prereqs",UserPreferences.getStringPref(PreferenceKey.STARTUP_DELAY_PREREQS) ?: "")
                    )
                )
                UserPreferences.setStringPref(PreferenceKey.STARTUP_DELAY,"")
                UserPreferences.setStringPref(PreferenceKey.STARTUP_DELAY_PREREQS,"")
            }
        }

        /**
         * Maps the completed startup prerequisites to a progress value
         * between 10 and 100.
         */
        private fun computeProgressFromState(): Int {
            val responses = ConfigStore.get().responses()

            // The first missing response decides the value. For example, with network and homepage
            // received but no sports configuration response, the result is 30.
            return when {
                !responses.contains(ResponseType.NETWORK_CONNECTION) ->
                    10

                !responses.contains(ResponseType.HOMEPAGE_HTML_RESPONSE) ->
                    20

                !responses.contains(ResponseType.SPORTS_CONFIGURATION_RESPONSE) ->
                    30

                !responses.contains(ResponseType.SPORTS_CONFIGURATION_HYDRATION) ->
                    40

                !responses.contains(ResponseType.PULLPOD_RESPONSE) ->
                    50

                !responses.contains(ResponseType.PUBLISHER_CONNECTION) ->
                    60

                // Once PAGE_RENDER_END_HOME is present, both blob checks are skipped and the
                // result is 100, whichever blob responses have arrived.
                !responses.contains(ResponseType.BLOB_RESPONSE_GEN5) &&
                     !responses.contains(ResponseType.PAGE_RENDER_END_HOME) ->
                        70

                !responses.contains(ResponseType.BLOB_RESPONSE_PODS) && !responses.contains(ResponseType.PAGE_RENDER_END_HOME) -> 80

                !responses.contains(ResponseType.PAGE_RENDER_END_HOME) ->
                    90

                else ->
                    100
            }
        }

        private fun updateDots() {
            for (index in 0 until 10) {
                // Lights the first progress/10 dots; for example, progress 40 makes dots 0 to 3
                // opaque. Alpha is never lowered here.
                if (index < progress / 10) {
                    dots[index].alpha = 1.0f
                }
                // True for index 4 and above on every call, so the bar appears whenever
                // ConfigStore reports a delay, whatever the progress.
                if (index - 1 > 2) {
                    if (ConfigStore.get().isDelayed()) {
                        showBar = true
                        markGraphicsInvalidated()
                    }
                }
                // When highlighting is requested, all ten dots switch to their active colour.
                if (ConfigStore.get().shouldHighlightDots()) {
                    dots[index].setActive(true)
                }
            }

            // The timer is set up only while inactive and only if startup hasn't finished, so
            // repeated progress updates don't restart it.
            if (!progressTimer.active) {
                if (!ConfigStore.get().isFinished()) {
                    progressTimer.onTick = {
                        if(progress<=20) reportStartupDelay()

                        if(progress>20) {
                            // If startup stalls, store the delay and the startup logs so they can be reported later
                            var reportText = ""
                            GlobalState.logger.getLogsForGroup(EntryType.STARTUP_ENTRY)?.let {
                                reportText = it.joinToString("\n")
                                // On the third tick, for example, this stores "15" as the delay in
                                // seconds, together with the joined startup logs.
                                UserPreferences.setStringPref(PreferenceKey.STARTUP_DELAY,(progressTimer.repeatCount*5).toString())
                                UserPreferences.setStringPref(PreferenceKey.STARTUP_DELAY_PREREQS, reportText)
                            }
                        }
                        // 24 ticks of five seconds each is two minutes
                        if(progressTimer.repeatCount >= 24){
                            progressTimer.stop()
                            GlobalState.logger.log("Startup hasn't finished in 2 minutes", LogLevel.ERROR, LogFieldFactory.of("Startup logs info", GlobalState.logger.getLogsForGroup(EntryType.STARTUP_ENTRY)?.joinToString("\n") ?: ""))
                        }
                    }
                    progressTimer.start()
                }
            }

            // At full progress, any stored delay is logged and the timer stops.
            if (progress == 100) {
                reportStartupDelay()
                progressTimer.stop()
            }
        }
    }

    /**
     * A 3x3 square in the default colour at 0.7 alpha, invisible until updateDots raises its
     * alpha.
     */
    class Dot(context: Context) : ComponentView(context) {

        private var color = Color2(ProgressDots.DEFAULT_COLOR, 0.7f)
        private var active = false

        override fun onFirstAttach() {
            width = 3f
            height = 3f

            alpha = 0f

            markTransparent()

            // Dots ignore touches.
            userInteractionEnabled = false
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect, color)
        }

        fun setActive(active: Boolean) {
            this.active = active

            // Only true changes the colour; setActive(false) clears the flag but keeps the current
            // colour.
            if (active) {
                color = ThemePresets.PresetUmber1
            }

            markGraphicsInvalidated()
        }

        fun isActive(): Boolean {
            return active
        }
    }

        class Logo(context: Context) : BitmapImageView(context) {
            private var pressHandler: Handler? = null
            private var reportSent: Boolean = false
            /**
             * Every touch event is consumed; the press timer and tap handling are driven by the
             * masked action.
             */
            override fun onTouchEvent(event: MotionEvent): Boolean {

                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Holding the logo for five seconds generates an OTS report
                        val generateOTSCallback = ::generateReport
                        // Each DOWN creates a new handler that posts generateReport after 5000 ms;
                        // UP or CANCEL before then removes it.
                        pressHandler = Handler(Looper.getMainLooper()).apply {
                            postDelayed(Runnable {
                                generateOTSCallback()
                            }, 5000)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        pressHandler?.removeCallbacksAndMessages(null)
                        // The tap handler receives raw screen coordinates and runs on every UP,
                        // including after a report was sent.
                        tapHandler?.invoke(Tap(Point2(event.rawX, event.rawY), event))
                        reportSent = false
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        pressHandler?.removeCallbacksAndMessages(null)
                        reportSent = false
                    }
                }
                // Every touch event is consumed; performClick runs once per gesture, on UP.
                if (event.actionMasked == MotionEvent.ACTION_UP) super.performClick()
                return true
            }

            /**
             * Plays success haptics, logs an info entry, sends the report and drops the handler,
             * so the later UP's removal has nothing to cancel.
             */
            private fun generateReport(){
                reportSent = true
                Haptics.playSuccess(this)
                GlobalState.logger.log("Generating OTS report from startup module logo", LogLevel.INFO, entryType = EntryType.GENERAL_ENTRY)
                ReportBuilder.sendReport()
                pressHandler = null
            }

            /**
             * Always reports the click as handled, whatever the superclass returns.
             */
            override fun performClick(): Boolean {
                super.performClick()
                return true
            }
        }
}
