/*
 * Lays out a fixture's book-closes time, an optional aggregate-score label, media and
 * neutral-venue icons, and a splitter text taken from the fixture title. bindStem reads the stem's
 * data and feeds private setters. Each setter changes state only on a new value, sets a matching
 * dirty flag and requests layout. onLayoutChildren then rebuilds only the parts whose flags are
 * set and clears them. Card-header mode changes the date format, shows the splitter and moves the
 * score label into the content container; changed gradients reach delegate only in that mode.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ServerClock
import com.calbeza.gen6.util.TextFormatter
import java.util.Locale

/**
 * Fixture detail view for the lateral switcher.
 *
 * Shows the book-closes time, the aggregate scores, a media icon
 * (Streaming.png or AudioGrey.png), a neutral venue icon and the fixture splitter text.
 */
class LateralSwitcherView3(context: Context) : LayoutView(context) {

    /**
     * Starts true, as fixtureSplitterDirty does, so the first layout pass applies book-closes and
     * splitter state; the other flags start false.
     */
    private var bookClosesDirty = true
    private var unformattedBookCloses = ""
    private var bookClosesView: AutosizeTextView = AutosizeTextView(context)
    private var cardHeader = false
    private var mediaIconView: BitmapImageView? = null
    private var mediaIconName: String? = null
    private var mediaIconDirty = false
    private var contentContainer: LayoutView = LayoutView(context)
    private var aggScoresView: SimpleView? = null
    private var neutralVenueView: BitmapImageView? = null
    private var displayNeutralVenue = false
    private var aggScoresText: String? = null
    private var aggScoresDirty = false
    private var neutralVenueDirty = false
    /**
     * Set when card-header mode is laid out before any score label exists, so the label can be
     * inserted once it is built.
     */
    private var aggScoresInsertPending = false
    private var fixtureSplitterView: AutosizeTextView = AutosizeTextView(context)
    private var fixtureSplitter = ""
    private var fixtureSplitterDirty = true
    var delegate: GradientsListener? = null

    // region Aggregated Scores

    private fun setAggScoresText(value: String) {
        if (aggScoresText != value) {
            aggScoresText = value
            markLayoutPending()
            aggScoresDirty = true
        }
    }

    // region Card Header

    private fun setCardHeader(value: Boolean) {
        // Also flags book closes, because the date format, splitter visibility and score-label
        // placement are all handled in the book-closes step.
        if (cardHeader != value) {
            cardHeader = value
            bookClosesDirty = true
            markLayoutPending()
        }
    }

    // region Neutral Venue

    private fun setDisplayNeutralVenue(value: Boolean) {
        if (displayNeutralVenue != value) {
            displayNeutralVenue = value
            neutralVenueDirty = true
            markLayoutPending()
        }
    }

    // region Fixture Splitter

    private fun setFixtureSplitter(value: String) {
        if (fixtureSplitter != value) {
            fixtureSplitter = value
            fixtureSplitterDirty = true
            markLayoutPending()
        }
    }

    // region Media Icon

    private fun setMediaIconName(value: String?) {
        if (mediaIconName != value) {
            mediaIconName = value
            markLayoutPending()
            mediaIconDirty = true
        }
    }

    // region Book Closes

    private fun setUnformattedBookCloses(value: String) {
        if (unformattedBookCloses != value) {
            unformattedBookCloses = value
            bookClosesDirty = true
            markLayoutPending()
        }
    }

    private fun formatBookCloses(bookCloses: String): String {
        // Card header gives day, month, hours and minutes; otherwise only the time is shown.
        val parsed = ServerClock.parseWithOffset(bookCloses)
        return if (cardHeader) {
            TextFormatter.formatDate(parsed.time, TextFormatter.DateFormat.DayMonthHoursMins)
        } else {
            TextFormatter.formatTime(parsed.time)
        }
    }

    /**
     * Prefers the part after the first tilde of the pair key, so "a~b~c" gives "b". Without a
     * tilde it tries the main key, then the fallback key, and returns an empty string when neither
     * is present.
     */
    private fun readBookCloses(stem: TopicStem): String {
        val d = stem.stemData
        val compound = d.getString(ComponentRegistry.bookClosesPairKey)
        if (compound != null && compound.contains("~")) {
            val parts = compound.split("~")
            if (parts.size > 1) return parts[1]
        }
        return d.getString(ComponentRegistry.bookClosesKey)
            ?: d.getString(ComponentRegistry.fallbackBookClosesKey) ?: ""
    }

    /**
     * Checks separators in list order and returns the first one found, lowercased and trimmed:
     * "Home VS Away" gives "vs" and "A @ B" gives "@". The surrounding spaces stop matches inside
     * words, and no match gives an empty string.
     */
    private fun extractSplitter(description: String): String {
        val separators = listOf(" @ ", " v ", " V ", " vs ", " VS ")
        for (sep in separators) {
            if (description.contains(sep)) return sep.lowercase(Locale.ROOT).trim()
        }
        return ""
    }

    fun showCardHeader() = setCardHeader(true)

    fun hideCardHeader() = setCardHeader(false)

    // region ComponentView overrides

    override fun onLayoutChildren() {
        if (bookClosesDirty) {
            // An empty value keeps the previous text.
            if (unformattedBookCloses != "") {
                bookClosesView.text = formatBookCloses(unformattedBookCloses)
            }
            if (cardHeader) {
                fixtureSplitterView.alpha = 1.0f
            } else {
                fixtureSplitterView.alpha = 0.0f
            }
            // In card header the existing score label goes to the front of the container; if none
            // exists yet, the pending flag lets the score step below finish the insert.
            if (cardHeader) {
                aggScoresView?.let { views ->
                    contentContainer.setWidth(160f)
                    contentContainer.insertChild(views, 0)
                    contentContainer.requestLayoutIfNeeded()
                    aggScoresInsertPending = false
                } ?: run { aggScoresInsertPending = true }
            } else {
                aggScoresView?.onLayoutPass()
                contentContainer.requestLayoutIfNeeded()
            }
            requestChildUpdate()
            bookClosesDirty = false
        }
        val scoreText = aggScoresText
        // Runs only for non-empty text; otherwise the flag stays set. Each run calls onLayoutPass
        // on the old label and builds a new one, subscribed to "firstleg", that shows its value
        // followed by the score text.
        if (aggScoresDirty && !scoreText.isNullOrEmpty()) {
            aggScoresView?.onLayoutPass()
            val scoreView = SimpleView(context).apply {
                textFormat = FixtureCardView.SMALL_TEXT_STYLE
                subscribe("firstleg", ModuleId.LateralSwitcher) { "$it $scoreText" }
                autosizeToTextWidth = true
                setHeight(18f)
            }
            aggScoresView = scoreView
            requestChildUpdate()
            // Outside card header the label is only stored, and the book-closes step inserts it
            // once the header is shown.
            if (cardHeader) {
                contentContainer.setWidth(160f)
                contentContainer.insertChild(scoreView, 0)
                if (aggScoresInsertPending) {
                    aggScoresInsertPending = false
                    contentContainer.requestChildUpdate()
                }
            }
            contentContainer.onInvalidated()
            aggScoresDirty = false
        }
        // The two media-icon steps exclude each other: an empty or null name drops the icon, and a
        // non-empty name builds a new 18 by 12 icon.
        if (mediaIconDirty && mediaIconName.isNullOrEmpty()) {
            mediaIconView?.onLayoutPass()
            mediaIconView = null
            requestChildUpdate()
            contentContainer.onInvalidated()
            mediaIconDirty = false
        }
        if (mediaIconDirty && !mediaIconName.isNullOrEmpty()) {
            val name = mediaIconName ?: ""
            mediaIconView?.onLayoutPass()
            val bitmapicon = BitmapImageView(context).apply {
                setWidth(18f)
                setHeight(12f)
                this.name = name
            }
            mediaIconView = bitmapicon
            contentContainer.addChild(bitmapicon)
            requestChildUpdate()
            contentContainer.onInvalidated()
            mediaIconDirty = false
            // Flags the venue so that, when it is shown, its icon is added again after the new
            // media icon in the same pass.
            neutralVenueDirty = true
        }
        if (neutralVenueDirty) {
            // Only a shown venue adds an icon; otherwise the flag is just cleared.
            if (displayNeutralVenue) {
                neutralVenueView?.onLayoutPass()
                val venueIcon = BitmapImageView(context).apply {
                    setWidth(12f)
                    setHeight(12f)
                    name = "lateralswitcher/NeutralVenueGrey.png"
                }
                neutralVenueView = venueIcon
                contentContainer.addChild(venueIcon)
                requestChildUpdate()
                contentContainer.onInvalidated()
            }
            neutralVenueDirty = false
        }
        // takeIf passes only a true flag, so the text is set once per change.
        fixtureSplitterDirty.takeIf { it }?.let {
            fixtureSplitterDirty = false
            fixtureSplitterView.text = fixtureSplitter
            requestChildUpdate()
        }
    }

    override fun onFirstAttach() {
        markTransparent()
        layout = verticalStack(3f, 0f, 0f, 0f)
        setWidth(160f)
        bookClosesView.setHeight(14f)
        bookClosesView.textFormat = FixtureCardView.CENTER_TEXT_STYLE
        // The book-closes text and the content container both take the view's width, which is set
        // to 160 just above.
        bookClosesView.setWidth(width)
        contentContainer.setHeight(18f)
        contentContainer.setWidth(width)
        val inner = verticalStack(5f, 0f, 0f, 0f)
        // Re-aligns the scores and icons inside the container after each layout pass
        contentContainer.layout = inner.withAfterCallback {
            requestChildUpdate()
            contentContainer.setHeight(18f)
            aggScoresView?.let { view -> alignment.centerVertically(contentContainer, view) }
            neutralVenueView?.let { view -> alignment.centerVertically(contentContainer, view) }
            mediaIconView?.let { view -> alignment.centerVertically(contentContainer, view) }
        }
        addChild(contentContainer)
        addChild(bookClosesView)
        fixtureSplitterView.autosizeToTextWidth = true
        fixtureSplitterView.autosizeToTextHeight = true
        fixtureSplitterView.textFormat = FixtureCardView.CENTER_HEADING_STYLE
        fixtureSplitterView.paddingTop = 4f
        addChild(fixtureSplitterView)
    }

    /**
     * Centres the splitter in this view and, when the parent is a ComponentView, centres this view
     * in its parent.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        alignment.centerHorizontally(this, fixtureSplitterView)
        parent.let { it as? ComponentView }?.let {
            alignment.centerHorizontally(it, this)
        }
    }

    /**
     * The gradients check reads cardHeader at call time, so showCardHeader or hideCardHeader must
     * come first for it to see the intended mode.
     */
    fun bindStem(stem: TopicStem) {
        setUnformattedBookCloses(readBookCloses(stem))
        val d = stem.stemData
        val gradients = d.getString(ComponentRegistry.gradientsKey)
        // lastGradients lives in the companion and is shared by every instance, so a value already
        // reported by any card-header view isn't reported again.
        if (cardHeader && gradients != lastGradients) {
            lastGradients = gradients
            delegate?.onGradientsChanged(gradients)
        }
        val aggScores = d.getString(ComponentRegistry.aggScoresKey)
        // Null or empty scores keep the previous score text.
        if (aggScores != null && aggScores.isNotEmpty()) {
            setAggScoresText(aggScores)
        }
        // The first match wins. An active stem gets the streaming icon. Otherwise a positive
        // primary audio count, or a positive secondary count on any stem but the excluded hash
        // key, gives the grey audio icon; for example, primary "2" gives AudioGrey. Non-numeric
        // counts read as 0.
        val iconName = when {
            isActive(stem) -> "lateralswitcher/Streaming.png"
            (d.getString(ComponentRegistry.primaryAudioKey)?.toIntOrNull() ?: 0) > 0 -> "lateralswitcher/AudioGrey.png"
            stem.hashKey != ComponentRegistry.secondaryAudioExcludedKey && (d.getString(ComponentRegistry.secondaryAudioKey)?.toIntOrNull() ?: 0) > 0 -> "lateralswitcher/AudioGrey.png"
            else -> null
        }
        setMediaIconName(iconName)
        val neutralVenue = d.getString(ComponentRegistry.neutralVenueKey)?.toIntOrNull() ?: 0
        // This only switches the venue on, so a zero or missing value keeps an earlier true.
        if (neutralVenue > 0) setDisplayNeutralVenue(true)
        val title = getStemTitle(stem)
        // An empty title keeps the current splitter, and a title without a separator sets it to an
        // empty string.
        if (title.isNotEmpty()) setFixtureSplitter(extractSplitter(title))
    }

    companion object {
        var lastGradients: String? = null
    }
}
