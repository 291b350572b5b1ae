/*
 * Specializes the lateral switcher for special events by theming its header from the
 * CompetitionThemes table, keyed by classification, competition and event. Navigation, selection
 * and active-item hooks run the base behaviour, then call applyClassificationColors on the
 * relevant stem. That call derives a palette, switches between a badge image and a three-colour
 * flag panel, and requests a redraw. topColor also works as a marker: a theme may overwrite it
 * only while it still equals PresetBrown1. openMenu and prepareAnimations share two fade slots,
 * and each call starts the animation the previous call queued.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.createTween
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.lateralswitcher.LateralSwitcherView
import com.calbeza.lateralswitcher.StemLabelBase
import com.calbeza.lateralswitcher.SwitchableItem
import com.calbeza.lateralswitcher.SwitcherItemView
import logging.LogLevel
import kotlin.reflect.KClass

class SpecialEventSwitcherView(context: Context) : LateralSwitcher2(context) {

    private var specialEventMenu : SpecialEventSwitcher = SpecialEventSwitcher(context)
    /**
     * Only a SpecialEventSwitcher is accepted; it becomes both the returned menu and currentMenu.
     * Any other value is logged and dropped, leaving the previous menu in place.
     */
    override var menu: LateralSwitcherView
        get() = specialEventMenu
        set(value) {
            if (value is SpecialEventSwitcher) {
                currentMenu = value
                specialEventMenu = value
            } else {
                GlobalState.logger.log("A new SpecialEventMenu menu was not returned", LogLevel.ERROR)
            }
        }

    private var currentMenu : LateralSwitcherView = specialEventMenu

    private var defaultPrematchMenuItemType2: KClass<out StemLabelBase> = SpecialEventStemView::class
    /**
     * The getter always reports SpecialEventStemView. The setter stores a value only when it is
     * SpecialEventStemView or a subclass, and logs anything else.
     */
    override var defaultPrematchMenuItemType: KClass<out StemLabelBase>
        get() = SpecialEventStemView::class
        set(value) {
            if (SpecialEventStemView::class.java.isAssignableFrom(value.java)) {
                defaultPrematchMenuItemType2 = value
            } else {
                GlobalState.logger.log("A new team item was not returned for Team Switcher", LogLevel.ERROR)
            }
        }


    private var defaultPrematchStemMenuItemType2: KClass<out SwitcherItemView> = SpecialEventStemView::class
    /**
     * Follows the same accept-or-log rule as defaultPrematchMenuItemType, applied to the stem item
     * type.
     */
    override var defaultPrematchStemMenuItemType: KClass<out SwitcherItemView>
        get() = SpecialEventStemView::class
        set(value) {
            if (SpecialEventStemView::class.java.isAssignableFrom(value.java)) {
                defaultPrematchStemMenuItemType2 = value
            } else {
                GlobalState.logger.log("A new team item was not returned for Team Switcher", LogLevel.ERROR)
            }
        }

    /**
     * PresetBrown1 is the marker for "not yet themed". applyClassificationColors replaces topColor
     * only while it holds this value.
     */
    private var topColour = ThemePresets.PresetBrown1
    /**
     * Setting the colour also repaints the burger icon background, so the icon matches the header.
     */
    override var topColor: Color2
        get() = topColour
        set(value) {
            burgerIcon.bgColour = value
            topColour = value
        }

    override fun drawBackground(rect: ScaledRect, graphics: ShapeCanvas) {
        if (menuOpen) {
            // While the menu is open, the gradient ends in a fixed dark colour instead of the
            // themed bottom colour.
            bottomColor = Color2(0x282828)
        }

        // Keeps the horizontal edges but takes the vertical extent from menuMask, so the gradient
        // follows the mask area.
        rect.setScaledBounds(rect.left, menuMask.top, rect.right, menuMask.height - menuMask.top)
        graphics.fillGradientCornerRect(rect, topColor, bottomColor, scaleRange, cornerRadiusArray)
        // Clipping to the filled rect keeps any later drawing in this pass inside the header
        // shape.
        graphics.clipRect(rect)
    }

    private var classificationAccentColour: Color2 = ThemePresets.PresetWhite
    /**
     * Pushes the accent colour to both the burger and cross glyphs.
     */
    override var classificationAccentColor: Color2
        get() = classificationAccentColour
        set(value) {
        burgerIcon.burgerColour = value
        cross.crossColour = value
        classificationAccentColour = value
        }

    private var specialEventBackground = SpecialEventPanel(context)
    private var specialEventImage = SpecialEventBadgeView(context)

    private var fadeAnimation: AnimationGroup? = null
    private var imageFadeAnimation: AnimationGroup? = null
    private var usesImage: Boolean = false
    private var flagPanelRemoved: Boolean = false

    /**
     * Runs only after the exact theme key has missed, and is always passed null plus the
     * competition id. With no fallback entry in the table, it returns null. Otherwise a
     * competition id of "18" selects the "UEFA-CL-Default" entry, and any other id selects the
     * fallback.
     */
    private fun resolveTeamColours(teamColours: SpecialEventTeamColour?, specialEventId: String): SpecialEventTeamColour? {
        val fallback = CompetitionThemes.getThemes()[""]
        if (fallback == null) return teamColours
        return if (specialEventId == "18") CompetitionThemes.getThemes()["UEFA-CL-Default"] else fallback
    }

    override fun applyClassificationColors(classification: String, stem: TopicStem) {
        // The event id comes from the first grandchild of the stem. If there is no such node or it
        // has no id, the stem's own data is used.
        val eventNode = stem.getChildren().firstOrNull()?.getChildren()?.firstOrNull()
        val specialEventId = eventNode?.stemData?.getString(ComponentRegistry.eventIdKey)
            ?: stem.stemData.getString(ComponentRegistry.eventIdKey)
        val tagStr = stem.stemData.getString(ComponentRegistry.tagsKey)
            ?: stem.stemData.getString(ComponentRegistry.altTagsKey)
            ?: ""
        var competitionId = ""
        // Tags are '#'-separated. The text after the first '^' of any "I^" tag becomes the
        // competition id, and the last such tag wins. For "X^1#I^42", competitionId is "42".
        tagStr.split("#").forEach { tag ->
            if (tag.startsWith("I^")) competitionId = tag.split("^")[1]
        }

        // Theme lookup key: <classification>s<competition>t<event>
        val themeKey = classification + "s" + competitionId + "t" + (specialEventId ?: "0")
        // With classification "1", competition "42" and no event id, the key is "1s420t0"... more
        // precisely, "1s42t0".
        var teamColours: SpecialEventTeamColour? = CompetitionThemes.getThemes()[themeKey]
        if (teamColours == null) {
            teamColours = resolveTeamColours(teamColours, competitionId)
        }

        // If no theme is found, every colour and view is left as it was.
        if (teamColours != null) {
            val palette = com.calbeza.lateralswitcher.MatchLiveLayout(teamColours.primaryColour, true, true)
            prematchTopColor = palette.wide
            prematchBottomColor = palette.narrow
            if (topColor == ThemePresets.PresetBrown1) {
                topColor = palette.wide
                bottomColor = palette.narrow
            }
            classificationTopColor = palette.wide
            classificationBottomColor = palette.narrow
            classificationBaseColor = palette.base
            classificationLineColor = palette.centered
            classificationAccentColor = ThemePresets.PresetWhite
            // An image theme hides the flag panel and records that it was removed, so a later flag
            // theme can re-add it.
            if (teamColours.teamBgImage != null && teamColours.teamBgImage?.isNotEmpty() == true) {
                usesImage = true
                specialEventImage.imageID = teamColours.teamBgImage ?: ""
                removeView(specialEventBackground)
                flagPanelRemoved = true
            } else if (teamColours.flagColour1 != null) {
                usesImage = false
                // Re-adding the panel would cover the burger and cross, so both are brought back
                // to the front.
                if (flagPanelRemoved) {
                    addChild(specialEventBackground)
                    bringChildToFront(burgerIcon)
                    bringChildToFront(cross)
                    flagPanelRemoved = false
                }
                specialEventBackground.colourOne = teamColours.flagColour1 ?: ThemePresets.PresetBrown1
                specialEventBackground.colourTwo = teamColours.flagColour2 ?: ThemePresets.PresetBrown1
                specialEventBackground.colourThree = teamColours.flagColour3 ?: ThemePresets.PresetBrown1
            }
            // If a theme has neither an image nor flagColour1, the image-or-flag state from the
            // previous theme carries over.
            statusBarCover.alpha = 0f
            markGraphicsInvalidated()
        }
    }

    override fun selectItemByTopic(activeItemTopic: String): Boolean {
        // Resetting to the marker lets the next applyClassificationColors call repaint the header
        // from the new item's theme.
        topColor = ThemePresets.PresetBrown1
        return super.selectItemByTopic(activeItemTopic)
    }

    override fun onNavigate(stem: TopicStem, customUrl: String?, activeItemTopic: String?) {
        topColor = ThemePresets.PresetBrown1
        super.onNavigate(stem, customUrl, activeItemTopic)
        // Runs after the base navigation, so it themes from the stem that was just navigated to.
        applyClassificationColors(classification, stem)
    }

    override fun setupPrematchMenuItem(activeItemTopic: String, menuStem: TopicStem, activeItemStem: TopicStem) {
        super.setupPrematchMenuItem(activeItemTopic, menuStem, activeItemStem)
        applyClassificationColors(classification, activeItemStem)
    }

    override fun updateActiveItem(item: SwitchableItem, pageData: String) {
        super.updateActiveItem(item, pageData)
        // Items without a stem keep the current theme.
        val stem = item.stem ?: return
        applyClassificationColors(classification, stem)
    }

    override fun setActiveChild(child: SwitchableItem) {
        super.setActiveChild(child)
        val stem = child.stem ?: return
        applyClassificationColors(classification, stem)
    }

    override fun openMenu() {
        super.openMenu()
        // Starts the animation queued by the previous openMenu or prepareAnimations call, if there
        // is one. It then queues a fresh 0-to-1 fade for the next call, on the image or the flag
        // panel depending on usesImage.
        if (!usesImage) {
            fadeAnimation?.start()
            fadeAnimation =
                    AnimationGroup(
                            animationEasing,
                            animationDuration,
                            list = arrayOf(createTween({specialEventBackground.setAlpha(it.toFloat())}, { 0f }, { 1f }))
                    )
        } else {
            imageFadeAnimation?.start()
            imageFadeAnimation =
                    AnimationGroup(
                            animationEasing,
                            animationDuration,
                            list = arrayOf(createTween({specialEventImage.alpha = it.toFloat()}, { 0f }, { 1f }))
                    )
        }
    }

    override fun createMenu() {
        // Goes through the menu setter, so currentMenu and specialEventMenu are updated together
        // before the highlight is attached.
        menu = SpecialEventSwitcher(context)
        menu.addChild(selectedHighlight)
    }

    override fun buildLayout() {
        // The classification is set before the base layout runs.
        classification = "1"
        super.buildLayout()
        addChild(specialEventImage)
        addChild(specialEventBackground)
        // The burger and cross are raised above the image and the flag panel that were just added.
        bringChildToFront(burgerIcon)
        bringChildToFront(cross)
        burgerIcon.bgAlpha = 1f
    }

    override fun prepareAnimations() {
        super.prepareAnimations()

        // Mirrors openMenu, but queues a 1-to-0 fade. Alternating calls therefore start opposite
        // fades.
        if (!usesImage) {
            fadeAnimation?.start()
            fadeAnimation =
                    AnimationGroup(
                            animationEasing,
                            animationDuration,
                            list = arrayOf(createTween({specialEventBackground.setAlpha(it.toFloat())}, { 1f }, { 0f }))
                    )
        } else {
            imageFadeAnimation?.start()
            imageFadeAnimation =
                    AnimationGroup(
                            animationEasing,
                            animationDuration,
                            list = arrayOf(createTween({specialEventImage.alpha = it.toFloat()}, { 1f }, { 0f }))
                    )
        }
    }
}
