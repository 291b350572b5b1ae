/*
 * Switcher card that shows an optional classification icon, a bold white title and a chevron in
 * one row. On first attach it builds the layout and adds the icon only when the session's
 * comma-separated region setting lists the user's region. Each child update then narrows the title
 * to the space the other children leave, or to its text width if that is smaller. It then places
 * the chevron just after the title. setTitleText changes the text and requests that pass again.
 */
package com.calbeza.racingswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.lateralswitcher.createGapLayout

class SwitcherCardView(context: Context) : LayoutView(context), SwitcherPage {
    override var stem: TopicStem? = null

    /**
     * Set during first attach, and read by onChildrenUpdate to decide whether the icon's width
     * must be reserved.
     */
    private var hasClassificationIcon = false

    override fun onFirstAttach() {
        layout = createGapLayout(7f)
        // Adds 6 units to the card's current y rather than setting an absolute position.
        y += 6f
        classificationIcon.apply {
            width = 19f
            height = 14f
        }

        // A missing session or setting falls back to an empty value instead of failing.
        val showClassificationRegion = GlobalState.session?.getValue(ConfigKey.RaceCardV2ShowClassificationRegion) ?: "";
        for (region in showClassificationRegion.split(",")) {
            if(region == GlobalState.user.regionCode) {
                addChild(classificationIcon)
                hasClassificationIcon = true
            }
        }

        cardTitle.textFormat = titleTextFormat
        cardTitle.height = 45f
        cardTitle.autosizeToTextWidth = false
        chevron.resize(7f, 12f)

        addChild(cardTitle)
        addChild(chevron)
        clipsToBounds = false
    }

    /**
     * With width 300, icon 19 and chevron 7, the space left is 300 - (26 + 7 + 7) = 260. If the
     * title text measures 180, the title gets 180 and the chevron sits 185 units past the title's
     * x.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        var widthLeft: Float
        if (hasClassificationIcon) {
            val classificationIconWidth = classificationIcon.width + 7f
            widthLeft = width - (classificationIconWidth + chevron.width + 7f)
        } else {
            widthLeft = width - (chevron.width + 7f)
        }
        // The title never grows wider than its own text, which keeps the chevron right next to the
        // words.
        if (cardTitle.getTextStyle().width.toFloat() < widthLeft) {
            widthLeft = cardTitle.getTextStyle().width.toFloat()
        }
        cardTitle.width = widthLeft
        // The frame is refreshed before the chevron reads the title's new width.
        cardTitle.updateFrame()
        chevron.x = cardTitle.x + cardTitle.width + 5
    }

    /**
     * Requesting a child update makes onChildrenUpdate recompute the title width and chevron
     * position for the new text.
     */
    fun setTitleText(text: String) {
        cardTitle.text = text
        requestChildUpdate()
    }

    /**
     * At 51, the card is taller than the 45-unit title.
     */
    override var height: Float = 51f
    override var pageData: String = ""

    val classificationIcon = BitmapImageView(context)
    val cardTitle = AutosizeTextView(context)
    val chevron = BitmapImageView(context)

    override fun select() {
    }

    override fun reset() {
    }

    /**
     * A single title style is created once and shared by every card.
     */
    private companion object {
        private val TITLE_TEXT_FORMAT = TextStyle(
            font =  FontCache.DefaultBold(18f),
            color = ThemePresets.PresetWhite,
            alignment = Gravity.left
        )

        val titleTextFormat get() = TITLE_TEXT_FORMAT
    }
}
