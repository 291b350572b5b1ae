/*
 * Header item that subscribes, on first attach, to a message key built from its stem's topic. Each
 * message names a stem, which is bound to the additional-info label; its scores child feeds a
 * score bar that is appended below the parent's score layout.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

class ScoreHeaderView(context: Context) : LateralSwitcherItem2(context) {

    private val scoreBar = StemListView(context)
    private val additionalInfoView = SmallLabelView(context)

    private var topic = ""

    override fun getAdditionalInfo(): ComponentView = additionalInfoView

    /**
     * This re-runs the parent layout and then appends the score bar at a fixed height of 38.
     * loadTopic calls it each time it finds a scores child.
     */
    override fun updateScoresLayout() {
        super.updateScoresLayout()
        scoreBar.height = 38f
        scoresWrapper.addChild(scoreBar)
    }

    init {
        showIndicatorDots = false
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        stem?.let { stem ->
            stem.stemData?.let { stemData ->
                val topic = stemData.getString(ComponentRegistry.topicKey) ?: return
                // The subscription key is the topic with "6V" in front of it. A stem without a
                // topic field leaves the header unsubscribed.
                GlobalState.messageHandler.subscribe("6V$topic", handler = { loadTopic(it) })
            }
        }
    }

    private fun loadTopic(key: String) {
        // The message payload is used as a stem key. An unknown key is ignored, and the previous
        // topic and bindings stay in place.
        val stem = GlobalState.store.findStem(key) ?: return
        topic = key

        additionalInfoView.stem = stem
        additionalInfoView.stemAttributeName = ComponentRegistry.additionalInfoKey

        // Every child whose hashKey matches the scores key is bound to the score bar in turn, so
        // if there are several matches the last one wins.
        stem.getChildren().forEach { child ->
            if (child.hashKey == ComponentRegistry.scoresKey) {
                scoreBar.stem = child
                updateScoresLayout()
            }
        }
    }

    /**
     * These shared styles are a small 10-point left-aligned style and two 14-point right-aligned
     * styles, one bold and one regular.
     */
    companion object {
        val smallLeftStyle: TextStyle = TextStyle(
            font = FontCache.Default(10f),
            color = ThemePresets.PresetSienna1,
            alignment = Gravity.left
        )

        val boldRightStyle: TextStyle = TextStyle(
            font = FontCache.DefaultBold(14f),
            color = ThemePresets.PresetWhite,
            alignment = Gravity.right
        )

        val regularRightStyle: TextStyle = TextStyle(
            font = FontCache.Default(14f),
            color = ThemePresets.PresetPaleSteel0,
            alignment = Gravity.right
        )
    }
}
