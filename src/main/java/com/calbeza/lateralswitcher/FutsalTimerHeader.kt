/*
 * A switcher header item that shows a countdown label in a horizontal row, optionally preceded by
 * a bold info label, and adds a scores group when the data allows it. On first attach it
 * subscribes to the message handler under a key taken from its stem. Each message carries a topic
 * that is looked up in the global store. A branch node found there becomes the countdown's stem,
 * and its first child becomes the scores group's stem when it has the scores type. On removal
 * without a superview it drops its stem and unsubscribes with the same key, and the companion
 * shares its text styles through static getters.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import android.content.Context
import com.calbeza.gen6.data.BranchNode
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

class FutsalTimerHeader(context: Context) : LateralSwitcherItem2(context) {

    companion object {

        private val centeredBoldFormat: TextStyle = TextStyle(
            FontCache.DefaultBold(14.0f),
            ThemePresets.PresetWhite,
            Gravity.center
        )

        private val centeredFormat: TextStyle = TextStyle(
            FontCache.Default(14.0f),
            ThemePresets.PresetPaleSteel0,
            Gravity.center
        )

        private val leftFormat: TextStyle = TextStyle(
            FontCache.Default(10.0f),
            ThemePresets.PresetSienna1,
            Gravity.left
        )

        private val leftBoldFormat: TextStyle = TextStyle(
            FontCache.DefaultBold(10.0f),
            ThemePresets.PresetSienna1,
            Gravity.left
        )

        private val centeredBoldAltFormat: TextStyle = TextStyle(
            FontCache.DefaultBold(14.0f),
            ThemePresets.PresetWhite60Alt,
            Gravity.center
        )

        fun getLeftFormatStatic(): TextStyle = leftFormat

        fun getLeftBoldFormatStatic(): TextStyle = leftBoldFormat

        fun getCenteredFormatStatic(): TextStyle = centeredFormat

        fun getCenteredBoldFormatStatic(): TextStyle = centeredBoldFormat

        fun getCenteredBoldAltFormatStatic(): TextStyle = centeredBoldAltFormat

        /**
         * A topic that does not resolve to a BranchNode is ignored, so the earlier timer stem
         * stays in place. The scores group is only rewired and re-laid out when the node's first
         * child has the scores stem type; an empty node or any other first child leaves the scores
         * as they were.
         */
        private fun applyTimerTopic(self: FutsalTimerHeader, topic: String) {
            val stem = GlobalState.getStore().findStem(topic) as? BranchNode ?: return
            // Stored as the current timer topic.
            self.timerTopic = topic
            self.timerLabel.stem = stem
            val firstChild = stem.getChildren().firstOrNull()
            if (firstChild != null && firstChild.hashKey == ComponentRegistry.scoresStemType()) {
                self.futsalScores.stem = firstChild
                self.updateScoresLayout()
            }
        }

    }

    private val futsalScores: StemGroupView by lazy { StemGroupView(context) }

    private val timerContainer: LayoutView by lazy { LayoutView(context) }

    private val timerLabel: CountdownView by lazy { CountdownView(context) }

    /**
     * Stays empty until applyTimerTopic receives a topic that resolves to a branch node.
     */
    private var timerTopic: String = ""

    /**
     * Set in onFirstAttach and reused by onRemoved to unsubscribe; it stays empty if onFirstAttach
     * returns before subscribing.
     */
    private var subscriptionKey: String = ""

    override var selectedIndicatorOffset: Float = -4.0f

    private var attributeLabel: StemTextView = StemTextView(context)

    override val paddingBottom: Float = 10.0f

    init {
        showIndicatorDots = false
        hideAdditionalInfoInMenu = false
    }

    /**
     * Builds the row from scratch on each call and attaches the container to this view before
     * filling it. The attribute label is only added when the stem's info label string is
     * non-empty, and the countdown label is added last, so it always ends the row.
     */
    override fun getAdditionalInfo(): ComponentView {
        timerContainer.layout = horizontalFill(4.0f)
        timerContainer.setHeight(14.0f)
        timerLabel.autosizeToTextWidth = true
        timerLabel.setHeight(14.0f)
        timerLabel.textFormat = leftFormat
        addChild(timerContainer)
        val currentStem = stem
        if (currentStem != null) {
            val stemData = currentStem.stemData
            val infoText = stemData.getString(ComponentRegistry.infoLabelKey())
            if (infoText != null && infoText.length > 0) {
                attributeLabel.stem = stem
                attributeLabel.textFormat = leftBoldFormat
                attributeLabel.autosizeToTextWidth = true
                attributeLabel.setHeight(14.0f)
                attributeLabel.stemAttributeName = ComponentRegistry.infoLabelKey()
                timerContainer.addChild(attributeLabel)
            }
        }
        timerContainer.addChild(timerLabel)
        return timerContainer
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Runs after the base update so the container width follows the wrapper's width once it
        // has been laid out.
        timerContainer.setWidth(additionalInfoWrapper.width)
    }

    override fun onFirstAttach() {
        val currentStem = stem
        // Special stems subscribe under their stemKey and others under their stemPrefix. A null
        // stem or a null key returns before super.onFirstAttach, so nothing is subscribed and
        // subscriptionKey stays empty.
        val intermediateKey: String = if (currentStem != null && currentStem.isSpecialStem) {
            val builtState = stem ?: return
            val builtId = builtState.stemKey
            builtId ?: return
        } else {
            val parentStem = stem ?: return
            val getCellId = parentStem.stemPrefix
            getCellId ?: return
        }
        super.onFirstAttach()
        subscriptionKey = intermediateKey
        // The callback passes this instance to the companion helper, so each delivered topic
        // rewires this header's own labels.
        GlobalState.getMessageHandler().subscribe(intermediateKey) { topic: String ->
            applyTimerTopic(this, topic)
        }
    }

    override fun onRemoved() {
        // Cleanup only happens once the view has no parent left, which releases the stem and stops
        // further timer messages.
        if (superview == null) {
            stem = null
            GlobalState.getMessageHandler().unsubscribe(subscriptionKey)
        }
        super.onRemoved()
    }

    override fun updateScoresLayout() {
        super.updateScoresLayout()
        // Adds the futsal scores group to the wrapper after the base layout has run, so it is
        // placed in the rebuilt wrapper.
        scoresWrapper.addChild(futsalScores)
    }
}
