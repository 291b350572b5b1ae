/*
 * Shows a single line holding translated login text and, while the user is logged in, the elapsed
 * session time as [hh:]mm:ss. A login change starts or stops a one-per-tick timer, sets the
 * elapsed offset from the user's session length, and subscribes to the logged-in or logged-out
 * translation key read from the stem. Translation, stem and timer events all request a child
 * update, and onLayoutChildren rebuilds the text and, when flagged, re-picks the plain or
 * highlight style. The first attach registers the user listener and runs the login handler once,
 * so the initial state is shown without waiting for an event.
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.TimerProvider
import com.calbeza.gen6.util.TranslationObserver
import com.calbeza.gen6.util.ModuleTranslations as TranslationStore
import java.util.Date
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.theme.ThemePresets
import timing.ResultData as Ticker

/**
 * Produces the session header which contains the time elapsed in the current login session.
 */
class Session(context: Context) :
    SingleLineTextView(context),
    TranslationObserver,
    StemObserver,
    UserPropertyListener {

    // ------------------------------------------------------------
    // State
    // ------------------------------------------------------------

    /** The translated text received through [TranslationObserver]. */
    private var baseText: String = ""

    /**
     * Backing field for the stem; the setter moves this view's delegate registration from the old
     * stem to the new one.
     */
    private var _stem: TopicStem? = null

    private var timer: Ticker? = null
    /**
     * Seconds added to the measured time, taken from the user's session length when logging in and
     * reset to 0 on logout.
     */
    private var elapsedOffset: Int = 0
    private var startTime: Date? = null

    /** True when the text format needs to be re-applied from the stem. */
    private var styleDirty: Boolean = true

    // ------------------------------------------------------------
    // Stem
    // ------------------------------------------------------------

    override var stem: TopicStem?
        get() = _stem
        set(value) {
            // Returning on an equal value prevents the same delegate from being added twice to one
            // stem.
            if (_stem == value) return
            _stem?.removeDelegate(this)
            _stem = value
            _stem?.addDelegate(this)
        }


    override fun subscribe(key: String, moduleName: ModuleId, transformBy: (String) -> String) {
        TranslationStore.getOrCreate(moduleName).addObserver(key, this, transformBy)
    }

    fun subscribe(key: String, moduleName: ModuleId) {
        TranslationStore.getOrCreate(moduleName).addObserver(key, this)
    }

    // ------------------------------------------------------------
    // TranslationObserver
    // ------------------------------------------------------------

    override fun onValueChanged(newValue: String) {
        if (newValue != baseText) {
            baseText = newValue
            invalidateHeader()
        }
    }

    // ------------------------------------------------------------
    // StemObserver
    // ------------------------------------------------------------

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Only updates that contain the highlight key mark the style for reapplying; other stem
        // updates are ignored.
        if (updateData.getString(ComponentRegistry.highlightKey()) != null) {
            styleDirty = true
            invalidateHeader()
        }
    }

    // ------------------------------------------------------------
    // UserPropertyListener
    // ------------------------------------------------------------

    override fun onStemDetached() {
        // Stops the timer and removes the user listener that onFirstAttach registered.
        stopTimer()
        GlobalState.lazyHandlerTwo.removeUserListener(this)
    }

    override fun onValueChanged(user: User, newValue: Boolean) {

        // The login state is read from the global handler, not from newValue.
        val loggedIn = GlobalState.lazyHandlerTwo.isLoggedIn
        if (loggedIn) {
            startTimer()
            // A session length of 60 gives an offset of 59, so the first shown time already
            // includes the earlier session.
            elapsedOffset = (user.sessionLength - 1).toInt()
            // A missing key in the stem data falls back to an empty key string.
            this.subscribe((this@Session.stem?.stemData?.getString(ComponentRegistry.loggedInTextKey()) ?: ""), ModuleId.HeaderModule)
        } else {
            stopTimer()
            elapsedOffset = 0
            this.subscribe((this@Session.stem?.stemData?.getString(ComponentRegistry.loggedOutTextKey()) ?: ""), ModuleId.HeaderModule)
        }

        this.forceValidation()
        (this.superview as? ComponentView)?.requestChildUpdate()
    }

    // ------------------------------------------------------------
    // Layout
    // ------------------------------------------------------------

    override fun onFirstAttach() {
        super.onFirstAttach()
        this.autosizeToTextHeight = true
        this.autosizeToTextWidth = true
        GlobalState.lazyHandlerTwo.addUserListener(this)

        // Passes the global handler as the user so the timer, offset and subscription match the
        // current login state right away.
        onValueChanged(GlobalState.lazyHandlerTwo, GlobalState.lazyHandlerTwo.isLoggedIn )
    }

    override fun onLayoutChildren() {
        // While logged out only the translated text is shown, without the elapsed time.
        val text = if (GlobalState.lazyHandlerTwo.isLoggedIn)  baseText + " " + formatElapsed() else baseText
        this.text = text
        if (styleDirty) {
            // A highlight value of exactly "1" selects the highlight style; any other value, or no
            // stem, selects the plain style.
            val useHighlight = this.stem?.stemData?.getString(ComponentRegistry.highlightKey()) == "1"
            this.textFormat = if (useHighlight) SessionStyles.highlightFormat else SessionStyles.plainFormat
            styleDirty = false
        }
        super.onLayoutChildren()
    }

    // ------------------------------------------------------------
    // Timer
    // ------------------------------------------------------------

    /**
     * Starts a repeating timer that refreshes the elapsed session time on every tick.
     */
    private fun startTimer() {
        // Stops any running timer first, so repeated logins never leave two timers ticking.
        timer?.stop()
        val newTimer = TimerProvider.createTimer(1.0f, true)
        newTimer.onTick = {
            CoroutineScope(Dispatchers.Main).launch { requestChildUpdate() }
        }
        startTime = RegulatoryHeaderView2.getDate()
        newTimer.start()
        timer = newTimer
    }

    /**
     * Stops the current timer and clears the start time.
     */
    private fun stopTimer() {
        timer?.stop()
        timer = null
        startTime = null
    }

    /**
     * Returns the elapsed session time in seconds.
     */
    private fun getSessionTime(): Long {
        // Takes the larger of the tick count and the wall-clock seconds since startTime, so a
        // missed tick does not slow the display; 88 ticks after 90 seconds with an offset of 59
        // gives 90 + 59 = 149.
        val tMin = timer?.repeatCount?.toLong() ?: 0L
        return if (startTime == null) {
            tMin + elapsedOffset
        } else {
            val now = Date().time
            val tVal = max(tMin, (now - (startTime?.time ?: 0L)) / 1000)
            tVal + elapsedOffset
        }
    }

    private fun formatElapsed(): String {
        val sessionTime = getSessionTime()
        // 149 seconds gives no hour part, "02:" and "29", so "02:29"; 3725 seconds gives
        // "01:02:05".
        val hours = sessionTime / 3600
        val hoursStr = if (hours == 0L) "" else "%02d:".format(hours)
        val minutesStr = "%02d:".format((sessionTime % 3600) / 60)
        val secondsStr = "%02d".format(sessionTime % 60)

        return hoursStr + minutesStr + secondsStr
    }

    private fun invalidateHeader() {
        requestChildUpdate()
    }

    // ------------------------------------------------------------
    // Companion
    // ------------------------------------------------------------

    private companion object SessionStyles {

        val highlightFormat: TextStyle get() = highlightStyleLazy.value

        val plainFormat: TextStyle get() = plainStyleLazy.value

        // ------------------------------------------------------------
        // Internal builders
        // ------------------------------------------------------------

        private fun buildPlainStyle(): TextStyle {
            return TextStyle(
                font = FontCache.Default(10f),
                color = ThemePresets.PresetDeepNavy1,
                alignment = Gravity.natural
            )
        }

        private fun buildHighlightStyle(): TextStyle {
            return TextStyle(
                font = FontCache.Default(10f),
                color = ThemePresets.PresetRed1,
                alignment = Gravity.natural
            )
        }

        /**
         * Each style is built on first use and then shared by every session view.
         */
        private val highlightStyleLazy = lazy { buildHighlightStyle() }
        private val plainStyleLazy = lazy { buildPlainStyle() }
    }
}
