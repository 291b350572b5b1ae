/*
 * Shows one or two participant names, stacked vertically, taken from the attached stem's data.
 * Setting a stem registers the view as the stem's delegate and flags a refresh. onStemUpdated
 * flags another refresh when an update carries a market type. onLayoutChildren then reads the
 * names again through getParticipantNames and splitParticipants and writes them into the labels.
 * The rows themselves are built once in onFirstAttach from the names available at that moment, so
 * the stem must already be set then for both rows to exist.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle

// Displays the participant names on two lines
class ParticipantNamesView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null
        set(value) {
            // Unregisters from the previous stem before switching, so the old stem stops calling
            // onStemUpdated; assigning null only unregisters and flags no refresh.
            field?.removeDelegate(this)
            field = value
            if (value != null) {
                value.addDelegate(this)

                this.needsUpdate = true
                markLayoutPending()
            }
        }


    // Takes the width that the sibling containers leave free
    override var percentWidth: Float
        get() {
            // Without a superview there are no siblings to measure, so the view claims no width.
            // Example: siblings at 0.2 and 0.3 leave 1.0 - 0.5 = 0.5; this view itself and
            // siblings with zero or negative widths are skipped.
            val children = this.superview?.children ?: return 0.0f
            var total = 0.0f
            for (child in children) {
                val container = child as? ComponentView
                if (container != null && container != this && container.percentWidth > 0.0f) {
                    total += container.percentWidth
                }
            }
            return 1.0f - total
        }
        set(_) {}


    /**
     * Starts true so the first layout pass fills the labels even if no stem update has arrived
     * yet.
     */
    private var needsUpdate = true

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        this.homeRow.setHeight(18f)
        this.homeText.setHeight(18f)
        this.awayRow.setHeight(18f)
        this.awayText.setHeight(18f)
    }

    private val homeRow = ComponentView(context)
    private val homeText = AutosizeTextView(context)

    private val awayRow = ComponentView(context)
    private val awayText = AutosizeTextView(context)

    override fun onLayoutChildren() {
        if (this.needsUpdate) {
            this.needsUpdate = false

            val participantNames = this.getParticipantNames()
            // The home label falls back to an empty string when no names were found.
            this.homeText.text = participantNames.getOrElse(0) { "" }

            // The away label is rewritten only for market type "14" with at least two names;
            // otherwise it keeps whatever text it already had.
            if (participantNames.size > 1 && this.stem?.stemData?.getString(ComponentRegistry.marketType) == "14") {
                this.awayText.text = participantNames.getOrElse(1) { "" }
            }
        }
    }

    override fun onFirstAttach() {
        this.layout = verticalStack(1f, PARTICIPANT_SPACING.toFloat())
        this.setUserInteractionEnabled(false)

        val participantNames = this.getParticipantNames()
        // For market type "14" a string that cannot be split yields no names, and then neither row
        // is added; other market types always give exactly one entry, so the home row is added.
        if (participantNames.isNotEmpty()) {
            this.homeRow.percentWidth = ScreenMetrics.fullPercentWidth
            this.homeText.autosizeToTextWidth = true
            this.homeRow.addChild(this.homeText)
            this.addChild(this.homeRow)

            if (participantNames.size > 1) {
                this.awayRow.percentWidth = ScreenMetrics.fullPercentWidth
                this.awayText.percentWidth = ScreenMetrics.fullPercentWidth
                this.awayText.autosizeToTextWidth = true
                this.awayRow.addChild(this.awayText)
                this.addChild(this.awayRow)
            }

            this.applyDefaultFormat()
        }
    }

    override fun onStemDetached() {
    }

    private fun getParticipantNames(): List<String> {
        // Starts with one empty entry, so markets other than "14" return exactly one name, blank
        // when the participants value is missing.
        var names = mutableListOf("")

        val marketType = this.stem?.stemData?.getString(ComponentRegistry.marketType)
        if (marketType == "14") {
            val fixtureName = this.stem?.stemData?.getString(ComponentRegistry.fixtureName)
            val splitFlag = this.stem?.stemData?.getString(ComponentRegistry.useFixtureName)

            // When the use-fixture-name flag is "1" the fixture name is split directly; otherwise
            // the participants string is split and the second part is split again, keeping only
            // its first piece. Example: "A v B,C" gives ["A", "B,C"], then "B,C" splits on the
            // comma and the second name becomes "B"; a second part that does not split is kept
            // unchanged.
            names = if (splitFlag == "1" && fixtureName != null) {
                this.splitParticipants(fixtureName).toMutableList()
            } else {
                val participantNames = this.stem?.stemData?.getString(ComponentRegistry.participants)
                names = this.splitParticipants(participantNames ?: "").toMutableList()

                if (names.size > 1) {
                    names[1] = this.splitParticipants(names[1]).getOrElse(0) { names[1] }
                }
                names
            }

        } else {
            val outcomeName = this.stem?.stemData?.getString(ComponentRegistry.participants)
            if (outcomeName != null) {
                names[0] = outcomeName
            }
        }

        return names
    }

    // Splits on " v ", then ",", then "-"; a name that does not split gives an empty list
    private fun splitParticipants(fixtureName: String): List<String> {
        var names = fixtureName.split(" v ")
        // A later separator is tried only when the earlier one gave fewer than two parts, so "A v
        // B-C" gives ["A", "B-C"].
        if (names.size.compareTo(2) < 0) {
            names = fixtureName.split(",")

            if(names.size.compareTo(2) < 0) {
                names = fixtureName.split("-")
            }
        }

        return if (names.size.compareTo(1) <= 0) emptyList() else names
    }

    fun applyBoldLeftFormat() {
        // Both labels receive the same shared companion TextStyle instance.
        this.homeText.textFormat = provideBoldLeftFormat()
        this.awayText.textFormat = provideBoldLeftFormat()
    }

    fun applyDefaultFormat() {
        this.homeText.textFormat = provideDefaultFormat()
        this.awayText.textFormat = provideDefaultFormat()
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Only updates carrying a market type value trigger a reload; a change to participant or
        // fixture names alone does not refresh the labels.
        if (updateData.getString(ComponentRegistry.marketType) != null) {
            this.needsUpdate = true
            this.markLayoutPending()
        }
    }

    companion object {
        private val defaultFormat = TextStyle(
            font = FontCache.Default(14f),
            color = ThemePresets.PresetWhite75,
            alignment = Gravity.left
        )

        fun provideDefaultFormat(): TextStyle = defaultFormat

        private val boldLeftFormat = TextStyle(
            FontCache.DefaultBold(14f),
            ThemePresets.PresetWhite,
            Gravity.left
        )
        fun provideBoldLeftFormat(): TextStyle = boldLeftFormat

        /**
         * Passed as the spacing argument of the vertical stack built in onFirstAttach.
         */
        const val PARTICIPANT_SPACING = 8
    }
}
