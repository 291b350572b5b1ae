/*
 * Base for 58x30 header buttons whose label text arrives through a subscription on labelKey, and
 * that callback sets textLoaded. Touch handling depends on that flag. Once text is loaded, a down
 * press calls performClick at once and returns without arming a timer. Before that, holding for
 * DELAY sends a report, and the following up skips the tap handler. delayHandler and
 * reportRequested carry state between the down, the delayed callback and the up or cancel, and
 * detaching removes pending callbacks.
 */
package com.calbeza.headermodule

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ReportBuilder
import logging.EntryType
import logging.LogLevel
import app.theme.ThemePresets

open class HeaderButtonBase(labelMLKey: String, context: Context) : LayoutView(context) {

    open var textLoaded = false
    private var reportRequested = false
    private val labelKey = labelMLKey

    private val boldTextFormat = TextStyle(
        FontCache.getBold(11f),
        ThemePresets.PresetSlateBlue0,
        Gravity.center,
        LineBreakMode.byWordWrapping,
    )

    open val standardText = TextStyle(
        FontCache.getBold(12f),
        ThemePresets.PresetSlateBlue0,
        Gravity.center,
        LineBreakMode.byWordWrapping,
    )

    fun updateTextFormat() {
        // The bold 11pt style is used when the regulatory image is enabled, otherwise the 12pt
        // standard style. postLayout is set to refreshOutline so the outline is redrawn along with
        // the relayout.
        label.textFormat = if (HeaderModule.isRegulatoryImageEnabled()) {
            boldTextFormat
        } else {
            standardText
        }

        label.requestChildUpdate()
        requestLayoutIfNeeded()
        postLayout = { refreshOutline() }
    }

    open val label = WrappingLabel(context).apply {
        textFormat = standardText
        // acceptLoadedText returns each delivered text unchanged and sets textLoaded as a side
        // effect.
        subscribe(labelKey, ModuleId.HeaderModule) { acceptLoadedText(it) }
    }

    private var delayHandler: Handler? = null

    override fun onFirstAttach() {
        setWidth(58f)
        setHeight(30f)
        layout = horizontalFill()
        // The label is built with standardText, but attaching switches it to the bold style;
        // updateTextFormat can change it again later.
        label.textFormat = boldTextFormat
        addChild(label)
        markLayoutPending()
    }

    final override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (textLoaded) {
                    super.performClick()
                    return true
                }
                // Holding the button until the delay passes while the text is not loaded generates a report
                delayHandler = Handler(Looper.getMainLooper()).apply {
                    // A new Handler replaces the earlier reference. After DELAY,
                    // generateOutlineReport runs unless an UP or CANCEL removed the callback
                    // first.
                    postDelayed({
                        generateOutlineReport()
                    }, DELAY)
                }
            }
            MotionEvent.ACTION_UP -> {
                delayHandler?.removeCallbacksAndMessages(null) //cancel handler if touched before report appears

                // The tap handler runs on every up, except one that follows a generated report.
                if (!reportRequested) {
                    tapHandler?.invoke(Tap(Point2(event.rawX, event.rawY), event))
                }
                // Reset after every up so the next gesture starts with taps enabled.
                reportRequested = false
            }
            MotionEvent.ACTION_CANCEL -> {
                delayHandler?.removeCallbacksAndMessages(null)
                // A cancelled gesture never invokes the tap handler and clears any pending report.
                reportRequested = false
            }
        }

        // Every event, including moves and cancels, is consumed, so parents never see this
        // gesture. performClick runs on UP only, not on every move.
        if (event.actionMasked == MotionEvent.ACTION_UP) super.performClick()
        return true
    }

    final override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(
            rect = rect,
            fillColor = ThemePresets.PresetBrown1,
            borderColor = ThemePresets.PresetWhite25Alt,
            borderWidth = 1f,
            cornerRadius = 15f
        )
    }

    override fun onDetachedFromWindow() {
        // Removing callbacks here stops a pending report from firing after the view leaves the
        // window.
        delayHandler?.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    private fun refreshOutline() {
        markGraphicsInvalidated()
    }

    private fun acceptLoadedText(txt: String): String {
        textLoaded = true
        return txt
    }

    private fun generateOutlineReport() {
        // Returns without a report if the text loaded while the button was held.
        if (this.textLoaded) {
            return
        }
        // Set before sending so the UP that ends this hold skips the tap handler.
        reportRequested = true
        Haptics.playLongPress(this)
        GlobalState.logger.log(
            "Generating OTS report from outline button",
            LogLevel.INFO,
            entryType = EntryType.GENERAL_ENTRY
        )
        ReportBuilder.sendReport()
        // Cleared after firing, so a later UP or CANCEL finds no handler to cancel.
        delayHandler = null
    }

    companion object {
        /**
         * Hold time in milliseconds, five seconds, before a report is generated.
         */
        private const val DELAY = 5000L
    }
}
