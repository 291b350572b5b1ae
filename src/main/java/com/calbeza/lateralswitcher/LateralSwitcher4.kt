/*
 * Shows two scores from a stem's data, one above the other, in a view 44 units tall. Setting stem
 * registers this view as a delegate and flags scoreChanged. onStemUpdated flags it again when
 * shortScore or shortPoints arrives. onLayoutChildren then reads the string, splits it on "-",
 * sizes both text views to the wider score and asks the parent to update. detachStem unregisters
 * the view from UiState and from the stem.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.verticalStack
import logfields.LogFieldFactory
import logging.LogLevel
import kotlin.math.ceil
import kotlin.math.max

/**
 * Shows the top and bottom scores of a stem stacked vertically.
 */
open class LateralSwitcher4(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null
        set(value) {
            // The old stem drops this delegate before it is replaced, and a null value only
            // detaches.
            field?.removeDelegate(this)
            if (value != null) {
                value.addDelegate(this)
                scoreChanged = true
                markLayoutPending()
            }
            field = value
        }

    /**
     * This flag gates the work below, so layout passes that bring no new score data skip the text
     * and width updates.
     */
    var scoreChanged = true
    var scoreTop = AutosizeTextView(context)
    var scoreBottom = AutosizeTextView(context)

    /**
     * This holds the view's width as a fraction of the UiState width and is refreshed by the
     * observer registered in onLayoutChildren.
     */
    var pWidth = 0.06f
    var useShortPoints = false


    override fun onLayoutChildren() {
        if (scoreChanged) {
            scoreChanged = false

            // useShortPoints picks which key is read, and a missing stem, data block or key gives
            // null.
            val scores = if (useShortPoints) stem?.stemData?.getString(ComponentRegistry.shortPoints)
            else stem?.stemData?.getString(ComponentRegistry.shortScore)

            scores?.let { scoreString ->
                if (scoreString.contains("-")) {
                    splitScore(scoreString).takeIf { it.size >= 2 }?.let {
                        scoreTop.text = it[0]
                        scoreBottom.text = it[1]
                    } ?: run {
                        GlobalState.logger.log(
                            "LateralSwitcher Scores would have crashed, setting scores to 0 to prevent",
                            LogLevel.ERROR,
                            LogFieldFactory.create("Stem data", stem?.stemData?.let { "" } ?: "")
                        )
                        scoreTop.text = "0"
                        scoreBottom.text = "0"
                    }
                } else {
                    scoreTop.text = "0"
                    scoreBottom.text = "0"
                }
            } ?: run {
                scoreTop.text = "0"
                scoreBottom.text = "0"
            }
            // calculate score width
            val topScoreValue = if ((scoreTop.text?.length ?: 1) > 1) 22f else 20f
            val bottomScoreValue = if ((scoreBottom.text?.length ?: 1) > 1) 22f else 20f
            val topWidth = max(scoreTop.getTextStyle().width.toFloat(), topScoreValue)
            val bottomWidth = max(scoreBottom.getTextStyle().width.toFloat(), bottomScoreValue)
            // Both rows share the larger width so that they stay aligned; in the example above
            // this is 22.
            val scoreWidth = max(topWidth, bottomWidth)
            scoreTop.setWidth(scoreWidth)
            scoreBottom.setWidth(scoreWidth)
            // Only the container is rounded up, so a width of 21.4 gives a view 22 wide while the
            // rows stay at 21.4.
            setWidth(ceil(scoreWidth))

            UiState.registerObserver(this) { pWidth = getWidth() / it.width }
            (superview as? LayoutView)?.requestChildUpdate()
        }
    }

    private fun splitScore(shortScore: String): Array<String> {
        val scores = shortScore.split("-")
        return if (scores.size > 1) scores.toTypedArray() else arrayOf("")
    }

    override fun onFirstAttach() {
        setHeight(44f)
        layout = verticalStack(1f)
        addChild(scoreTop)
        addChild(scoreBottom)
        scoreTop.textFormat = scoreFormat
        scoreBottom.textFormat = scoreFormat
    }

    final override fun onStemDetached() {
    }

    final override fun detachStem() {
        UiState.unregisterObserver(this)
        if (stem != null) {
            stem?.removeDelegate(this)
            stem = null
        }
    }

    /**
     * Row heights are reset to 18 before the superclass lays out the children.
     */
    final override fun onChildrenUpdate() {
        scoreTop.setHeight(18f)
        scoreBottom.setHeight(18f)
        super.onChildrenUpdate()
    }

    /**
     * Only updates carrying a score key trigger a relayout.
     */
    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if(updateData.getString(ComponentRegistry.shortScore) != null || updateData.getString(ComponentRegistry.shortPoints) != null) {
            scoreChanged = true
            markLayoutPending()
        }
    }

    companion object {

        val scoreFormat = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetWhite60Alt, Gravity.center)
    }
}
