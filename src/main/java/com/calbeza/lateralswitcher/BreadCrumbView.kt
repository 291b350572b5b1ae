/*
 * Renders a single breadcrumb row from a stem's data: a label, a book-closes time, a fixed spacer
 * and an optional live icon. Setting the stem or breadCrumbText raises the
 * labelChanged/stemChanged flags and requests layout. onLayoutChildren consumes those flags to
 * refresh the texts and the icon. onChildrenUpdate then narrows the label to fit availableWidth,
 * which comes from the viewport observer registered in onFirstAttach.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.util.ServerClock
import com.calbeza.gen6.util.TextFormatter

open class BreadCrumbView(context: Context) : LayoutView(context), StemObserver {
    private var label: AutosizeTextView = AutosizeTextView(context)
    private var closesLabel: AutosizeTextView = AutosizeTextView(context)
    private var liveIcon: LateralSwitcherIconView = LateralSwitcherIconView(context)

    /**
     * Starts true so the first layout pass fills the label; both flags are cleared by
     * onLayoutChildren once handled.
     */
    var labelChanged = true
    var stemChanged = false

    /**
     * A non-empty value takes precedence over the stem's own label text.
     */
    var breadCrumbText: String = ""
        set(value) {
            field = value
            labelChanged = true
            markLayoutPending()
            requestChildUpdate()
        }

    companion object {
        private const val SEPARATOR = " • "

        private val defaultFormat = TextStyle(
            font = FontCache.getSized(12f),
            color = ThemePresets.PresetWhite60,
            alignment = Gravity.left,
            lineBreakMode = LineBreakMode.byTruncatingMiddle
        )

        private val inPlayFormat = TextStyle(
            font = FontCache.getBold(12f),
            color = Color2(0xFFFFFF, 0.75f),
            alignment = Gravity.left
        )

        private val enhancedFormat = TextStyle(
            font = FontCache.getSized(12f),
            color = ThemePresets.PresetWhite,
            alignment = Gravity.left,
            lineBreakMode = LineBreakMode.byTruncatingMiddle
        )
    }

    /**
     * Stays 0 until the first viewport callback; with 0, onChildrenUpdate computes no positive
     * width and leaves the label autosizing.
     */
    private var availableWidth: Float = 0f

    override var stem: TopicStem? = null
        set(value) {
            // Unregisters from the previous stem first; for a null value nothing further happens,
            // so no flag is raised and no layout is requested.
            field?.removeDelegate(this)
            if (value == null) return
            value.addDelegate(this)
            labelChanged = true
            stemChanged = true
            field = value
            markLayoutPending()
        }

    /**
     * Prefers the part after "~" in the book-closes value, e.g. "x~y" formats "y", then falls back
     * to the closes value, else returns "" so the closes label is blank.
     */
    private fun getBookCloses(): String {
        // The book-closes value may hold a "~"-separated pair; the time is the second part
        val bookClosesKey = ComponentRegistry.bookClosesKey()
        val bookCloses = stem?.stemData?.getString(bookClosesKey)

        if (bookCloses != null && bookCloses.contains("~")) {
            val bookClosesSplit = bookCloses.split("~")
            if (bookClosesSplit.size > 1) {
                return formatTime(bookClosesSplit[1])
            }
        }

        val closesKey = ComponentRegistry.closesKey()
        val closes = stem?.stemData?.getString(closesKey)
        if (closes != null) {
            return formatTime(closes)
        }

        return ""
    }

    private fun refreshLiveIcon() {
        // An icon that is already a child is removed, lets go of its stem and is replaced with a
        // new instance, so a fresh icon is added below.
        if (subviews.contains(liveIcon)) {
            liveIcon.onLayoutPass()
            liveIcon.stem = null
            liveIcon = LateralSwitcherIconView(context)
        }

        // A status containing "OV" means no icon is added.
        if (stem?.stemData?.getString(ComponentRegistry.statusKey())?.contains("OV") == true) {
            return
        }

        // With no stem the method returns here, also without an icon.
        if (LateralSwitcherIconView.shouldShowIcon(stem ?: return)) {
            liveIcon.stem = stem
            addChild(liveIcon)
            requestChildUpdate()
        }
    }

    /**
     * The result starts with SEPARATOR, so it can be appended directly after the label text.
     */
    private fun formatTime(bookCloses: String): String {
        val instant = ServerClock.parseDate(bookCloses)
        return SEPARATOR + TextFormatter.format(instant.time, TextFormatter.DateFormat.DayMonthHoursMins)
    }

    final override fun onStemDetached() {

    }

    final override fun detachStem() {
        // Removes the viewport observer added in onFirstAttach before the default StemObserver
        // detach.
        UiState.unregisterObserver(this)
        super<StemObserver>.detachStem()
    }

    override fun onLayoutChildren() {
        if(labelChanged){
            labelChanged = false

            // An empty breadCrumbText falls back to the stem's label; if the stem has none, the
            // previous text stays.
            if (breadCrumbText != "") {
                label.text = breadCrumbText
            } else {
            stem?.stemData?.getString(ComponentRegistry.labelKey())?.let { breadCrumbLabelText ->
                label.text = breadCrumbLabelText
            }
            }
        }

        if(stemChanged) {
            stemChanged = false

            // While setTextColor has applied the Enhanced format, the closes text and icon are
            // left unchanged on stem changes.
            if (label.textFormat != enhancedFormat) {
                closesLabel.text = getBookCloses()
                refreshLiveIcon()
            }
            requestChildUpdate()
            onInvalidated()
        }
    }

    override fun onFirstAttach() {
        UiState.registerObserver(this) { metrics: ViewportMetrics ->
            var marketWidth = (metrics.width - 60).toFloat()
            val session = GlobalState.session
            val huntKey = session?.getConfigValue(ConfigKey.CardShareEnabled)

            if (huntKey == "1") {
                marketWidth -= 45f
            }

            availableWidth = marketWidth
            width = marketWidth
        }

        layout = verticalStack(0f, 11f, 0f, 14f)
        label.autosizeToTextWidth = true
        addChild(label)
        closesLabel.textFormat = defaultFormat
        closesLabel.autosizeToTextWidth = true
        addChild(closesLabel)

        // Fixed 7 by 20 gap; refreshLiveIcon adds the icon after it.
        val spacer = ComponentView(context)
        spacer.width = 7f
        spacer.height = 20f
        addChild(spacer)

        refreshLiveIcon()
    }

    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        label.height = 20f
        closesLabel.height = 20f

        // Measured text widths, used as each label's needed width.
        val labelPadding = label.getTextStyle().width.toFloat()
        val closesPadding = closesLabel.getTextStyle().width.toFloat()

        // Narrow the label so that it, the closes text and the live icon fit in availableWidth
        val labelWidth = when {
            // Example: availableWidth 295, label 250, closes 80, icon 20: 350 exceeds 295, so the
            // label gets 295 - 80 - 20 = 195.
            subviews.contains(liveIcon) && labelPadding + closesPadding + liveIcon.width > availableWidth ->
                availableWidth - closesPadding - liveIcon.width
            closesLabel.width > 0 && labelPadding + closesLabel.width > availableWidth ->
                availableWidth - closesPadding
            // Without an icon or closes overflow, the label alone is capped at availableWidth;
            // otherwise 0 keeps it autosized.
            labelPadding > availableWidth -> availableWidth
            else -> 0f
        }

        if (labelWidth > 0) {
            label.width = labelWidth
            // Autosizing is turned off for good here; nothing in this class turns it back on.
            label.autosizeToTextWidth = false
        }
    }

    /**
     * Applies the same style to both labels, unlike setTextColor.
     */
    internal fun setLabelTextFormat(format: TextStyle){
        label.textFormat = format
        closesLabel.textFormat = format
    }
    /**
     * Only the main label changes; modes other than InPlay and Enhanced use defaultFormat.
     */
    open fun setTextColor(style: SwitcherMode) {
        val format = when (style) {
            SwitcherMode.InPlay -> inPlayFormat
            SwitcherMode.Enhanced -> enhancedFormat
            else -> defaultFormat
        }
        label.textFormat = format
    }
}
