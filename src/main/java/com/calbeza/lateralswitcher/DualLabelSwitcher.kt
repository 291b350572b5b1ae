/*
 * Shows two autosizing labels in a vertical stack, their text read from a comma-separated
 * attribute of an observed stem. Assigning a stem, or a stem update touching either label
 * attribute, sets a pending flag and requests layout. onLayoutChildren consumes the flag and
 * splits the text. After the children update, the view's width is posted to become the wider
 * label's width, and any real width change asks the parent to update its children.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import kotlin.math.max

internal class DualLabelSwitcher(context: Context) : LayoutView(context), StemObserver {

    private var leftLabel = AutosizeTextView(context)
    private var rightLabel = AutosizeTextView(context)

    private var pendingTextUpdate = true

    /**
     * Unregisters from the previous stem before registering with the new one; assigning null only
     * unregisters and leaves the labels' text as it is.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.let {
                it.addDelegate(this)
                pendingTextUpdate = true
                markLayoutPending()
            }
            field = value
        }
    fun applyBoldFormat() {
        leftLabel.textFormat = boldRightFormat
        rightLabel.textFormat = boldRightFormat
    }

    fun applyDefaultFormat() {
        leftLabel.textFormat = rightFormat
        rightLabel.textFormat = rightFormat
    }

    override var width: Float
        get() = super.width
        set(value) {
            // The guard stops a parent update when the width is unchanged, so the posted width
            // assignment in onChildrenUpdate settles once both labels are measured.
            if (super.width != value) {
                super.width = value
                (this.superview as? ComponentView)?.requestChildUpdate()
            }
        }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // For example, labels 60 and 72 wide give this view a width of 72.
        GlobalState.validator.postCallback { width = max(leftLabel.width, rightLabel.width) }
    }

    override fun onLayoutChildren() {
        if (pendingTextUpdate) {
            // Cleared before reading, so a missing value or one without a comma is not read again
            // until the next stem change or update.
            pendingTextUpdate = false
            // The attribute holds both label texts separated by a comma.
            stem?.stemData?.getString(ComponentRegistry.labelPair)?.takeIf { it.contains(",") }?.split(",")?.let { split ->
                if (split.size > 1) {
                    // "Home,Away" gives left "Home" and right "Away"; any parts after the second
                    // are ignored.
                    leftLabel.text = split[0]
                    rightLabel.text = split[1]
                }
            }
        }
    }

    override fun onFirstAttach() {
        // Kept out of the parent's layout.
        includeInLayout = false
        layout = verticalStack(1f, 8f)

        leftLabel.autosizeToTextWidth = true
        leftLabel.height = 18f
        addChild(leftLabel)

        rightLabel.autosizeToTextWidth = true
        rightLabel.height = 18f
        addChild(rightLabel)

        applyDefaultFormat()
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // A labelStatus change also triggers a re-read, although only labelPair is read.
        if (updateData.getString(ComponentRegistry.labelPair) != null || updateData.getString(ComponentRegistry.labelStatus) != null) {
            pendingTextUpdate = true
            markLayoutPending()
        }
    }

    override fun onStemRemoved(stem: TopicStem) {
        // The setter then runs removeDelegate on the stored stem as well before clearing it.
        stem?.removeDelegate(this)
        this.stem = null
    }

    override fun onStemDetached() {

    }

    companion object {
        val rightFormat = TextStyle(FontCache.Default(14f), ThemePresets.PresetWhite60Alt, Gravity.right)
        val boldRightFormat = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetWhite60Alt, Gravity.right)
    }
}
