/*
 * Shows the stem's multiLineLabel attribute as one to three right-aligned 14pt lines, split at
 * commas. onFirstAttach picks the first set of child labels from the text. Later, the stem setter
 * and onStemUpdated only set needsRefresh and mark layout pending, and onLayoutChildren does the
 * work: it fills the labels, adds or removes the second and third, and switches the vertical
 * stack. onChildrenUpdate then sizes this view to its widest label, and the width setter passes
 * that change up to a LateralSwitcherItem3 parent.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets

internal class CommaSplitLabel(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null
        set(value) {
            // Unregister from the old stem first so it stops calling onStemUpdated on this view.
            field?.removeDelegate(this)
            field = value
            if (value != null) {
                value.addDelegate(this)
                // A new stem only flags the refresh; the labels are filled on the next layout
                // pass. Setting null leaves needsRefresh as it was.
                needsRefresh = true
                this.markLayoutPending()
            }
        }

    private val firstLabel = AutosizeTextView(context).apply {
        setHeight(18f)
        percentWidth = ScreenMetrics.fullPercent()
    }
    private val secondLabel = AutosizeTextView(context).apply {
        setHeight(18f)
        percentWidth = ScreenMetrics.fullPercent()
    }
    private val thirdLabel = AutosizeTextView(context).apply {
        setHeight(18f)
        percentWidth = ScreenMetrics.fullPercent()
    }

    /**
     * Starts true so the first layout pass fills the labels even if no update has arrived yet.
     */
    private var needsRefresh = true

    override fun detachStem() {
        stem?.removeDelegate(this)
        stem = null
    }

    override fun onLayoutChildren() {
        if (needsRefresh) {
            // Cleared before the work so each change is handled by a single layout pass.
            needsRefresh = false

            stem?.let { stem ->
                stem.stemData.getString(ComponentRegistry.multiLineLabel)?.let { networkText ->
                    if (!subviews.contains(firstLabel)) {
                        // The first label may not be a child yet, for example when the attribute
                        // was missing at first attach; it gets the mixed formats (regular first
                        // line, bold others) when added.
                        addChild(firstLabel)
                        applyMixedFormats()
                    }
                    if (networkText.contains(",")) {
                        // comma-separated text, split accordingly
                        val splitText = networkText.split(",")
                        if (splitText.size > 1) {
                            // two or three lines
                            firstLabel.text = splitText[0]

                            if (splitText[1] != "") {
                                secondLabel.text = splitText[1]
                                if (!subviews.contains(secondLabel)) addChild(secondLabel)
                            } else if (subviews.contains(secondLabel)) {
                                removeSubview(secondLabel)
                            }

                            // Exactly three parts update and add the third label; two parts
                            // clear and remove it.
                            if (splitText.size == 3) {
                                thirdLabel.text = splitText[2]
                                if (!subviews.contains(thirdLabel)) {
                                    addChild(thirdLabel)
                                    // Three lines use a first stack argument of 0; one or two
                                    // lines use 1.
                                    layout = verticalStack(0f, 14f)
                                }
                            } else if (splitText.size == 2 && subviews.contains(thirdLabel)) {
                                // The text is cleared because onChildrenUpdate measures all three
                                // labels whether or not they are children, so stale text would
                                // still widen the view.
                                thirdLabel.text = ""
                                removeSubview(thirdLabel)
                                layout = verticalStack(1f, 14f)
                            }
                        }
                    } else {
                        // single line text
                        // ensure we are only 1 line
                        firstLabel.text = networkText
                        if (subviews.contains(secondLabel)) removeSubview(secondLabel)
                        if (subviews.contains(thirdLabel)) {
                            thirdLabel.text = ""
                            removeSubview(thirdLabel)
                            layout = verticalStack(1f, 14f)
                        }
                    }
                }

                // Runs whenever a stem is present, even when the attribute is missing.
                requestChildUpdate()
            }
        }
    }

    override fun onFirstAttach() {
        this.includeInLayout = false
        // Default stack for one or two lines; the three-line case below swaps it.
        layout = verticalStack(1f, 14f)

        stem?.let { stem ->
            stem.stemData.getString(ComponentRegistry.multiLineLabel)?.let { networkText ->
                if (networkText.contains(",")) {
                    // comma-separated text, split accordingly
                    val splitText = networkText.split(",")
                    // Children are first chosen from the text at first attach; later refreshes
                    // add or remove the second and third labels.
                    if (splitText.size > 1) {
                        // two or three lines
                        addChild(firstLabel)
                        // With two parts the second label is added even if its part is empty; the
                        // next refresh removes it then.
                        addChild(secondLabel)
                        if (splitText.size > 2) {
                            addChild(thirdLabel)
                            // extra line, adjust layout accordingly
                            layout = verticalStack(0f, 14f)
                        }
                    }
                } else {
                    // single line text
                    addChild(firstLabel)
                }
            }

            // Formats are set only when a stem exists at first attach; otherwise the refresh sets
            // them when it adds the first label.
            applyMixedFormats()
        }
    }

    /* applies the bold format to all three lines */
    fun applyBoldFormats() {
        // Makes all three lines bold, unlike applyMixedFormats, which this class uses itself.
        firstLabel.textFormat = boldRightFormat
        secondLabel.textFormat = boldRightFormat
        thirdLabel.textFormat = boldRightFormat
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Only updates that carry the multiLineLabel attribute trigger a refresh; other attributes
        // are ignored.
        updateData.getString(ComponentRegistry.multiLineLabel)?.let {
            needsRefresh = true
            this.markLayoutPending()
        }
    }

    override fun recursiveDetachStem() {
    }

    fun applyMixedFormats() {
        firstLabel.textFormat = regularRightFormat
        secondLabel.textFormat = boldRightFormat
        thirdLabel.textFormat = boldRightFormat
    }

    override var width: Float
        get() = super.width
        set(value) {
            // Only a LateralSwitcherItem3 parent is told to update its children; other parents are
            // not notified.
            super.width = value
            ((superview as? LateralSwitcherItem3)?.requestChildUpdate())
        }

    override fun onChildrenUpdate() {
        // Width becomes the widest label text, for example 40, 72 and 0 give 72.
        width = listOf(
            firstLabel.getTextStyle().width.toFloat(),
            secondLabel.getTextStyle().width.toFloat(),
            thirdLabel.getTextStyle().width.toFloat()
        ).max()

        super.onChildrenUpdate()
    }

    companion object {
        /**
         * Shared by all instances, so a change here affects every label.
         */
        private val boldRightFormat = TextStyle(
            FontCache.getBold(14f),
            ThemePresets.PresetWhite60Alt,
            Gravity.right
        )

        private val regularRightFormat = TextStyle(
            FontCache.getSized(14f),
            ThemePresets.PresetWhite60Alt,
            Gravity.right
        )

    }

}
