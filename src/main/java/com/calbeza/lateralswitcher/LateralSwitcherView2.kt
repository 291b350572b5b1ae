/*
 * An in-play lateral switcher whose menu and swipe neighbours come from the favourites manager.
 * getAdjacentItems finds the active item in the favourite market nodes and returns the previous,
 * current and next topics. setupPrematchMenuItem builds the header row and wires its tap to
 * handleItemTap, which rebuilds the menu through updateMenu. updateMenu loads the keyed favourites
 * into a LateralSwitcher3 menu, hides every child that does not match the active id, and after
 * layout scrolls the match to the top. The menu setter only takes LateralSwitcher3 values, so
 * _menu keeps that type.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import androidx.core.view.children
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Tap
import app.favourites.FavouritesManager
import app.theme.ThemePresets

/**
 * Extended lateral-switcher that composes [InplayLateralSwitcher] with a
 * favourites-driven [LateralSwitcher3] menu and swipe-topic queries.
 */
@Suppress("unused")
open class LateralSwitcherView2(context: Context) : InplayLateralSwitcher(context) {

    companion object {

        /**
         * Sets the header text and rebuilds the menu, marking the static item's id as active or an
         * empty id when there is none. It then hides the card title container; the tap event
         * itself is not read.
         */
        private fun handleItemTap(
            self: LateralSwitcherView2,
            menuStem: TopicStem,
            tappedItemHashKey: String,
            event: Tap
        ) {
            self.setMenuHeaderText(menuStem, tappedItemHashKey)
            val activeItem = self.staticItemInstance?.id ?: ""
            self.updateMenu(menuStem, activeItem)
            self.cardTitleCont.visible = false
        }

        /**
         * Only takes effect when the active item is a StemLabelBase; other item types keep their
         * line colour.
         */
        private fun setActiveLineColor(self: LateralSwitcherView2) {
            val activeItem = self.activeItemInstance
            (activeItem as? StemLabelBase)?.lineColor = self.classificationLineColor
        }

        /**
         * Moves the content up by the item's offset, so an item at y 120 gives content y -120 and
         * sits at the top. It then opens the menu and clears postLayout, so the scroll runs only
         * once per updateMenu.
         */
        private fun scrollActiveItemToTop(self: LateralSwitcherView2) {
            val activeItem = self.activeItemInstance
            val activeItemView = activeItem as? ComponentView
            if (activeItemView != null) {
                val yPosition: Float = 0 - activeItemView.y
                self.scrollableContent.y = yPosition
                self.openMenu()
                self.scrollableContent.postLayout = null
            }
        }

    }

    /**
     * Refilled by getAdjacentItems with market nodes and by updateMenu with keyed nodes, so
     * selectStemTopic searches whichever list was loaded last.
     */
    private var _stems: ArrayList<TopicStem> = ArrayList()

    private var _menu: LateralSwitcher3 = LateralSwitcher3(context)

    /**
     * For topics A, B, C with B active, this returns (A, B, C); with A active it returns (null, A,
     * B). The first stem whose topic equals the active item's id wins. An empty list or no match
     * gives three nulls.
     */
    override fun getAdjacentItems(): SwipeTopics {
        _stems = FavouritesManager.getInstance().collectMarketNodes()
        var index = 0
        val stemCount = _stems.size
        while (index < stemCount) {
            val currentStem = _stems[index]
            val stemId = resolveStemTopic(currentStem)
            if (stemId == activeItemInstance?.id) {
                // We've found the index of the active stem in the collection
                // we are swiping through.
                var previousStemTopic: String? = null
                var nextStemTopic: String? = null

                // Get the adjacent stems next to the current item (if applicable).
                val previousIndex = index - 1
                if (previousIndex >= 0) {
                    previousStemTopic = resolveStemTopic(_stems[previousIndex])
                }
                val currentStemTopic = resolveStemTopic(currentStem)
                val nextIndex = index + 1
                if (nextIndex < stemCount) {
                    nextStemTopic = resolveStemTopic(_stems[nextIndex])
                }
                // Return the swipe topics for the previous, current and next stem.
                return SwipeTopics(previousStemTopic, currentStemTopic, nextStemTopic)
            }
            index++
        }
        return SwipeTopics(null, null, null)
    }

    override fun createMenu() {
        menu = LateralSwitcher3(context)
    }

    /**
     * The caller's isMenuInteractable is ignored: the menu is interactable only when there is more
     * than one favourite market node.
     */
    final override fun showActiveItem(
        activeItemStem: TopicStem,
        menuStem: TopicStem,
        isMenuInteractable: Boolean
    ) {
        val count = FavouritesManager.getInstance().collectMarketNodes().size
        super.showActiveItem(activeItemStem, menuStem, count > 1)
    }

    /**
     * A topic containing "OV" is treated as in-play: classification colours and the subheader are
     * applied, and the subheader string becomes the tap key. Other topics keep an empty key. With
     * at least one favourite, the row gets an underline, the burger icon and a tap handler; with
     * none, it is not interactive and the burger icon is hidden.
     */
    final override fun setupPrematchMenuItem(activeItemTopic: String, menuStem: TopicStem, activeItemStem: TopicStem) {
        isInplay = false
        val itemInstance = SelectableStemRow(context)
        itemInstance.delegate = this
        itemInstance.stem = activeItemStem
        var tappedItemHashKey = ""
        if (activeItemTopic.contains("OV")) {
            isInplay = true
            this.applyClassificationColors(this.classification, activeItemStem)
            itemInstance.lineColor = classificationLineColor
            tappedItemHashKey = activeItemStem.stemData.getString(ComponentRegistry.subHeaderKey()) ?: ""
            showSubHeader(activeItemStem, tappedItemHashKey)
            header.setTextColor(SwitcherMode.InPlay)
        } else {
            showSubHeader(activeItemStem, null)
        }

        cardTitleCont.addChild(itemInstance)
        itemInstance.applyNormalFormat()
        staticItemInstance = itemInstance
        activeItemInstance = itemInstance
        if (FavouritesManager.getInstance().collectMarketNodes().size > 0) {
            itemInstance.setUnderLine = true
            burgerIcon.visible = true
            itemInstance.tapHandler = { event: Tap ->
                handleItemTap(
                    this,
                    menuStem,
                    tappedItemHashKey,
                    event
                )
            }
        } else {
            itemInstance.setUserInteractionEnabled(false)
            itemInstance.hideUnderLine = true
            burgerIcon.visible = false
        }
    }

    override fun selectItemByTopic(activeItemTopic: String): Boolean {
        // Removes every case-sensitive "FA" substring, so "FA123" becomes "123". The method
        // returns true whatever the base call reports.
        val adjustedTopic = activeItemTopic.replace("FA", "", false)
        super.selectItemByTopic(adjustedTopic)
        return true
    }

    /**
     * Each child that is not a SwitchableItem, or whose id does not match, is made fully
     * transparent. A matching child becomes the active item, gets normal formatting and schedules
     * the scroll to the top. If several children match, the last one ends up active.
     */
    override fun updateMenu(stem: TopicStem, id: String) {
        _stems = FavouritesManager.getInstance().resolveKeyedNodes()
        _menu.favouritesStems = _stems
        // menu returns _menu, so these calls configure the same object that was given
        // favouritesStems above.
        menu.delegate = this
        menu.setPercentWidth(ScreenMetrics.fullWidth())
        menu.stem = stem
        menu.leagueBased = stem.hashKey != ComponentRegistry.nonLeagueStemType()
        menu.activeId = id
        menu.lineColor = if (this.isInplay) this.classificationLineColor else ThemePresets.PresetPewter1
        menu.onInvalidated()
        scrollableContent.addChild(menu)
        menuHeader?.alpha = 0f
        for (menuChildView in menu.children) {
            val menuChild = menuChildView as? SwitchableItem
            if (menuChild == null) {
                (menuChildView as? android.view.View)?.alpha = 0f
                continue
            }
            if (!matchesPageId(
                    menuChild.id,
                    id
                )
            ) {
                (menuChildView as? android.view.View)?.alpha = 0f
                continue
            }
            activeItemInstance = menuChild
            menuChild.applyNormalFormat()
            scrollableContent.postLayout = { scrollActiveItemToTop(this) }
        }
    }

    /**
     * Values that are not LateralSwitcher3 are silently dropped, so createMenu's assignment
     * replaces _menu while any other type leaves it unchanged.
     */
    override var menu: LateralSwitcherView
        set(value: LateralSwitcherView) {
            if (value is LateralSwitcher3) {
                _menu = value
            }
        }
        get() = _menu

    override fun setGradient(stem: TopicStem) {
        val parentStem = stem.parent
        val parentClassification = parentStem?.stemData?.getString(ComponentRegistry.classificationKey())
        // When the parent has a classification and the stem has a gradient value, colours are
        // applied and the line colour is set in a posted callback. Otherwise the colours use the
        // parent's classification, or "" when it has none, and the graphics are invalidated.
        if (parentClassification != null && stem.stemData.getString(ComponentRegistry.gradientKey()) != null) {
            applyClassificationColors(parentClassification, stem)
            GlobalState.getValidator().postCallback { setActiveLineColor(this) }
            return
        }
        applyClassificationColors(parentClassification ?: "", stem)
        markGraphicsInvalidated()
    }

    override fun selectStemTopic(pd: String) {
        // Selects by the target topic of the first stem whose topic equals pd, or by "" if that
        // stem has no target topic. Nothing happens when _stems is empty or no stem matches.
        if (_stems.size > 0) {
            for (currentStem in _stems) {
                val currentTopic = resolveStemTopic(currentStem)
                if (currentTopic == pd) {
                    val targetTopic = currentStem.stemData.getString(ComponentRegistry.targetTopicKey())
                    selectItemByTopic(targetTopic ?: "")
                    break
                }
            }
        }
    }
}
