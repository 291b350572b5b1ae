/*
 * Lotto variant of the lateral switcher that pins its theme colours to fixed presets and
 * subscribes to page data through a custom URL looked up per page id. When the data arrives, the
 * callbacks read the stem back from the store and fill the header or the card title. Both
 * callbacks notify the delegate that content was received. A card whose stem has more than one
 * child shows a burger icon and gets a tap handler that swaps in that stem's menu.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.CustomUrlsManager
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tap
import logging.LogLevel
import app.theme.ThemePresets
import java.net.URLEncoder

class LottoLateralSwitcher(context: Context) : LateralSwitcher2(context) {
    companion object {
        val labelTextFormat: TextStyle
            get() = labelFormat
        /**
         * Shared by all instances; size 11 with middle truncation, so both ends of a long
         * breadcrumb stay visible.
         */
        private val labelFormat =  TextStyle(FontCache.Default(11f), ThemePresets.PresetWhite55, Gravity.left, LineBreakMode.byTruncatingMiddle)
    }

    /**
     * Each colour getter here and below returns a fixed preset, so reading the property never
     * reflects an assigned value; the setter only forwards the value to the base class.
     */
    override var prematchTopColor: Color2
        get() = ThemePresets.PresetCobalt0
        set(value) {
            super.prematchTopColor = value
        }
    override var prematchBottomColor: Color2
        get() = ThemePresets.PresetCobalt0
        set(value) {
            super.prematchBottomColor = value
        }
    override var classificationAccentColor: Color2
        get() = ThemePresets.PresetPine2
        set(value) {
            super.classificationAccentColor = value
            // This reads the getter, so the burger gets the fixed pine preset rather than the
            // value just assigned.
            burgerIcon.burgerColour = classificationAccentColor
        }

    override var classificationTopColor: Color2
        get() = ThemePresets.PresetCobalt0
        set(value) {
            super.classificationTopColor = value
        }
    override var classificationBottomColor: Color2
        get() = ThemePresets.PresetCobalt0
        set(value) {
            super.classificationBottomColor = value
        }
    override var classificationBaseColor: Color2
        get() = ThemePresets.PresetCobalt0
        set(value) {
            super.classificationBaseColor = value
        }
    override var classificationLineColor: Color2
        get() = ThemePresets.PresetWhite0Fourth
        set(value) {
            super.classificationLineColor = value
        }
    override var bottomColor: Color2
        get() = ThemePresets.PresetCobalt0
        set(value) {
            super.bottomColor = value
        }
    override var topColor: Color2
        get() = ThemePresets.PresetCobalt0
        set(value) {
            super.topColor = value
        }

    // The own header is always returned; assignments only reach the base class
    override var header: BreadCrumbView = StyledLabelView(context)
        set(value) {
            super.header = value
        }

    override fun onFirstAttach() {
        super.onFirstAttach()

        burgerIcon.burgerColour = classificationAccentColor

        statusBarCover.topColor = topColor
        statusBarCover.bottomColor = bottomColor

        cross.crossBgColour = ThemePresets.PresetCharcoal2.withAlpha(0.2f)
    }

    override fun prepareAnimations() {
        super.prepareAnimations()
        header.setLabelTextFormat(labelFormat)
    }

    override fun loadPage(pageData: String) {
        // The raw id is used for the lookup and the encoded one in the URL; URLEncoder turns a
        // space into '+', so 'a b' becomes 'a+b'.
        val encodedId = URLEncoder.encode(pageData, "utf-8")
        val service = CustomUrlsManager.findPageEntry(pageData)

        // Without an endpoint the error is logged and nothing is subscribed, so updateHeader never
        // runs for this page.
        if (service == null) {
            GlobalState.getLogger().log("Can't retrieve the custom url for the endpoint for the LottoLateralSwitcher subscribeWithPageData", LogLevel.ERROR, mapOf("Page data" to pageData))
            return
        }

        // The URL is the service url, then the encoded id, then the language, country group and
        // country ids; the callback refreshes the header when data for pageData arrives.
        GlobalState.getMessageHandler().subscribe(
                pageData,
                service.flags,
                "${service.url}${encodedId}${"&lng="}${GlobalState.getLazyHandlerTwo().getLanguageId()}${"&cgid="}${GlobalState.getLazyHandlerTwo().countryGroupId}${"&ctid="}${GlobalState.getLazyHandlerTwo().countryId}")
        {
            updateHeader(pageData)
        }
    }

    private fun updateHeader(pageId: String) {
        // The delegate is told content arrived even when the store has no stem or the stem has no
        // children.
        delegate?.onContentReceived()
        GlobalState.getStore().findStem(pageId)?.let {
            if (it.getChildren().size > 0) {
                // Only the first child is used, and only the first part parsed from it becomes the
                // breadcrumb text.
                val headerText = parseStemParts(it.getChildren()[0] as TopicStem)
                header.breadCrumbText = headerText[0]

                header.stem = it.getChildren()[0] as TopicStem
            }
        }
    }

    override fun showBreadCrumb(breadCrumbData: Array<String>, name: String, cardTitle: UnderlinedText) {
        // The id is the third breadcrumb entry; with fewer than three entries it is empty.
        val id = if(breadCrumbData.size >= 3) breadCrumbData[2] else ""

        val encodedId = URLEncoder.encode(id,"utf-8")
        val service = CustomUrlsManager.findPageEntry(id)

        if (service == null) {
            GlobalState.getLogger().log("Can't retrieve the custom url for the endpoint for the LottoLateralSwitcher subscribeWithPageData", LogLevel.ERROR, mapOf("Page data" to id))
            return
        }

        GlobalState.getMessageHandler().subscribe(
                id,
                service.flags,
                "${service.url}${encodedId}${"&lng="}${GlobalState.getLazyHandlerTwo().getLanguageId()}${"&ct="}${GlobalState.getLazyHandlerTwo().countryId}"
        ) { loadStemForCard(id, cardTitle, name) }
    }

    private fun loadStemForCard(id: String, cardTitle: UnderlinedText, breadCrumbText: String) {
        // The finally block notifies the delegate whether the stem is missing or the body throws.
        try {
            val parentStem = GlobalState.getStore().findStem(id)
            parentStem?.let { loadedStem ->
                stem = loadedStem

                // More than one child means there is a menu to open, so the burger shows and
                // tapping the title opens it; otherwise the burger and the title underline are
                // hidden.
                if(loadedStem.getChildren().size > 1)
                {
                    burgerIcon.visible = true

                    cardTitleCont.setTapHandler { tap -> openStemPage(loadedStem, breadCrumbText, tap) }
                }
                else
                {
                    burgerIcon.visible = false
                    cardTitle.hideUnderLine = true
                }
            }
        } finally {
            delegate?.onContentReceived()
        }
    }

    override fun matchesPageId(childPageData: String, id: String): Boolean {
        // Every 'ALD' in id is replaced by 'AN' or by 'AU', so id 'ALD7' matches 'AN7' or 'AU7';
        // an id without 'ALD' matches only itself.
        return childPageData == id.replace("ALD", "AN") || childPageData == id.replace("ALD", "AU")
    }

    private fun openStemPage(it: TopicStem, breadCrumbText: String, tap: Tap)
    {
        applyStemSelection(it, breadCrumbText, tap)
    }

    private fun applyStemSelection(stem: TopicStem, breadCrumbText: String, tap: Tap)
    {
        setMenuHeaderText(stem, breadCrumbText)
        updateMenu(stem, staticItemInstance?.id ?: "")
        cardTitleCont.visible = false
    }
}
