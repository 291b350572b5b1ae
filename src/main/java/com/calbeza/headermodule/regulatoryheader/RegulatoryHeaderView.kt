/*
 * Shows a footer-module label followed by the server start time and a time-zone label, laid out in
 * one horizontal row across the full screen width. Attaching registers the view with the global
 * user handler and model, records the current minute, and adds the two labels; detaching the stem
 * removes both registrations. User changes and clock ticks that cross into a new minute set a
 * refresh flag and request a child update. The next layout pass then rewrites the time text once
 * and clears the flag, while the label style comes from one shared lazily built text style.
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView2
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ServerClockListener
import com.calbeza.gen6.util.TextFormatter
import java.util.Calendar
import java.util.Locale
import app.theme.ThemePresets

/**
 * Displays a translated footer label followed by the current server time.
 */
class RegulatoryHeaderView(context: Context) : LayoutView(context), StemObserver, ServerClockListener, UserPropertyListener {

    /**
     * Receives its text through the stem, which is handed to it on every layout pass.
     */
    private val footerLabel: StemTextView2
    private val timeLabel: AutosizeTextView

    /**
     * Set by user changes and minute changes; checked and cleared in onLayoutChildren so the time
     * text is rebuilt once per request.
     */
    private var needsRefresh: Boolean = false
    /**
     * Minute of the last shown time, compared on each tick; for example, going from 14:05:59 to
     * 14:06:00 changes it from 5 to 6 and triggers one refresh.
     */
    private var lastMinute: Int = 0
    private var _stem: TopicStem? = null

    init {
        footerLabel = StemTextView2(context).apply {
            // Ties the label's translation lookup to the footer module rather than this header's
            // own module.
            this.moduleName = ModuleId.FooterModule
        }
        timeLabel = AutosizeTextView(context)
    }

    // ----------------------------------------------------------------
    // onFirstAttach / onReset
    // ----------------------------------------------------------------

    override fun onFirstAttach() {
        layout = horizontalFill()
        percentWidth = ScreenMetrics.fullWidth()

        // These two registrations are undone in detachStem, so the pair must stay matched.
        GlobalState.lazyHandlerTwo.addUserListener(this)
        GlobalState.lazyModel.addDelegate(this)

        // Appends a colon and space, so a translated "Time" reads "Time: " before the clock text.
        footerLabel.transformBy = { text -> "$text: " }

        // With no start time the minute stays 0 and the time label stays empty until a later
        // refresh finds a value.
        val clockTime = GlobalState.lazyModel.startTime
        if (clockTime != null) {
            lastMinute = Calendar.getInstance(Locale("en_GB")).apply { time = clockTime }.get(Calendar.MINUTE)
            timeLabel.text = TextFormatter.formatTime(clockTime) + " " + GlobalState.lazyHandlerTwo.timeZoneLabel
        }

        addChild(footerLabel)
        addChild(timeLabel)
    }

    override fun onStemDetached() {}

    override fun detachStem() {
        GlobalState.lazyHandlerTwo.removeUserListener(this)
        GlobalState.lazyModel.removeDelegate(this)
    }

    // ----------------------------------------------------------------
    // StemObserver
    // ----------------------------------------------------------------

    override var stem: TopicStem?
        get() = _stem
        set(value) { _stem = value }

    /**
     * Any user property change forces the time text to be rebuilt on the next layout pass.
     */
    override fun onValueChanged(user: User, newValue: Int) {
        needsRefresh = true
        invalidateHeader()
    }

    override fun onTextValueChanged(user: User, newValue: String) {
        needsRefresh = true
        invalidateHeader()
    }

    /**
     * Styles and autosizing are set before the base update so the children are measured with the
     * current text format.
     */
    override fun onChildrenUpdate() {
        footerLabel.textFormat = HeaderStyles.textFormat
        footerLabel.autosizeToTextWidth = true
        footerLabel.autosizeToTextHeight = true
        timeLabel.autosizeToTextHeight = true
        timeLabel.autosizeToTextWidth = true
        timeLabel.textFormat = HeaderStyles.textFormat
        super.onChildrenUpdate()
    }

    // ----------------------------------------------------------------
    // Server clock
    // ----------------------------------------------------------------

    override fun onTick() {
        // Returns without changes when no start time is available.
        val clockTime = GlobalState.lazyModel.startTime ?: return
        val calendar = Calendar.getInstance().apply { time = clockTime }
        val currentMinute = calendar.get(Calendar.MINUTE)
        // Only a change of minute triggers a refresh, so ticks within the same minute cost
        // nothing.
        if (currentMinute != lastMinute) {
            lastMinute = currentMinute
            needsRefresh = true
            invalidateHeader()
        }
    }

    override fun onTimeSet(time: String) {}

    // ----------------------------------------------------------------
    // Layout
    // ----------------------------------------------------------------

    override fun onLayoutChildren() {
        // The stem is passed on before the early return, so the label keeps the current stem even
        // when the time is unchanged.
        footerLabel.stem = stem
        if (!needsRefresh) return

        needsRefresh = false
        val clockTime = GlobalState.lazyModel.startTime
        if (clockTime != null) {
            timeLabel.text = TextFormatter.formatTime(clockTime) + " " + GlobalState.lazyHandlerTwo.timeZoneLabel
        }
    }

    private fun invalidateHeader() {
        requestChildUpdate()
    }

    // ----------------------------------------------------------------
    // Companion
    // ----------------------------------------------------------------

    private companion object HeaderStyles {

        val textFormat: TextStyle get() = lazyStyle.value

        // ------------------------------------------------------------
        // Internal builders
        // ------------------------------------------------------------

        private fun buildDefaultStyle(): TextStyle {
            return TextStyle(
                font = FontCache.DefaultBold(10f),
                color = ThemePresets.PresetSienna1,
                alignment = Gravity.natural,
                lineSpacing = 1.7f
            )
        }

        /**
         * Builds the bold sienna style on first access and reuses it for every header view.
         */
        private val lazyStyle = lazy { buildDefaultStyle() }
    }
}
