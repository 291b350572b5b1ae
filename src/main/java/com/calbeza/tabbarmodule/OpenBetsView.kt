/*
 * Draws a rounded badge whose text follows the open-bets count in a topic stem's data. When a
 * logged-in user's badge first attaches, it subscribes to the session topic and then CONFIG, and
 * updateFromConfigTopic binds it to the CONFIG stem. The stem setter registers the view as an
 * observer, so later onStemUpdated calls refresh labelText. Setting labelText redraws the badge,
 * requests a resize around the label and toggles visibility.
 */
package com.calbeza.tabbarmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState

/**
 * Badge on the My Bets tab showing the open bets count; hidden while the count is "0".
 */

internal class OpenBetsView(context: Context): ComponentView(context), StemObserver {
    private val label = AutosizeTextView(context)
    override var stem: TopicStem? = null
        set(value) {
            // An equal stem returns early, so the view is never added twice as an observer;
            // otherwise the view leaves the old stem before joining the new one.
            if (field == value) return
            field?.removeDelegate(this)
            field = value
            value?.addDelegate(this)
        }
    var labelText: String? = null
        set(value) {
            if (field == value) return
            field = value
            markGraphicsInvalidated()
            requestChildUpdate()
            // Only the exact string "0" hides the badge.
            visible = labelText != "0"
        }

    companion object {
        private const val BAR_HEIGHT = 13f
    }

    private val topFill = if (UiState.darkMode) ThemePresets.PresetPaleGrey1 else ThemePresets.PresetSmoke0
    private val bottomFill = if (UiState.darkMode) ThemePresets.PresetSage1 else ThemePresets.PresetCoral0
    private val selectedFills = if (UiState.darkMode) arrayOf(ThemePresets.PresetWhite60Alt, ThemePresets.PresetWhite60) else arrayOf(ThemePresets.PresetCoral2, ThemePresets.PresetCoral2)

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Reads the full count from the stem's data rather than from updateData.
        labelText = stem.stemData.getString(ComponentRegistry.openBetsCount)
    }

    override fun onReset() {
    }

    override fun onLayoutChildren() {
        label.text = labelText
    }

    override fun onFirstAttach() {
        // Hidden until a count arrives; the parent sets x itself because the badge stays out of
        // its layout.
        height = BAR_HEIGHT
        y = 6f
        visible = false
        includeInLayout = false // don't let this component participate in its parent's layout
        val textColor = (if (UiState.darkMode) ThemePresets.PresetPaleGrey1 else ThemePresets.PresetSlateBlue0)
        label.textFormat = TextStyle(font = FontCache.DefaultBold(10f), color = textColor, alignment = Gravity.center)
        label.autosizeToTextHeight = true
        label.autosizeToTextWidth = true
        if (GlobalState.user.isLoggedIn) {
            // Once the session topic arrives, subscribe to CONFIG and track the stem of the topic it delivers.
            GlobalState.messageHandler.subscribe("S_${CookieStoreManager.getInstance().getSessionToken()}") {
                GlobalState.messageHandler.subscribe("CONFIG") { configTopic -> updateFromConfigTopic(configTopic) }
            }
        }
        addChild(label)
    }

    fun updateFromConfigTopic(configTopic: String) {
        // An unknown topic returns early, keeping the current stem and text.
        val configStem = GlobalState.lazyHandlerOne.findStem(configTopic) ?: return
        stem = configStem
        // Read now so the badge shows the current count without waiting for the next stem update.
        labelText = configStem.stemData.getString(ComponentRegistry.openBetsCount)
    }

    override fun onChildrenUpdate() {
        if (label.text.isNullOrEmpty())  {
            return
        }
        val labelWidth = label.getTextStyle().width.toFloat()
        // Pads the label by 6, with a floor of BAR_HEIGHT: a 5-wide label gives width 13 and x 4,
        // and a 14-wide label gives width 20 and x 3.
        val width = labelWidth + 6
        this.width = if (width < BAR_HEIGHT) BAR_HEIGHT else width

        val labelX = (this.width - labelWidth) / 2
        label.x = labelX
    }

    override fun onDrawGraphics(
        rect: ScaledRect,
        graphics: ShapeCanvas,
    ) {
        // The parent must be a MyBetsTabBarItem or this cast throws; its selection picks the
        // gradient over the bordered fill.
        if ((parent as MyBetsTabBarItem).tabSelected) {
            graphics.fillGradientRoundedRect(rect, selectedFills[0], selectedFills[1], floatArrayOf(0f, 1f), 8f)
        } else {
            graphics.drawRoundedBorderedRect(rect, bottomFill, topFill, 1f, 8f)
        }
    }
}
