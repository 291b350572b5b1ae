package com.calbeza.lateralswitcher

import android.view.View
import com.calbeza.atozmenumodule.applyContentStyle
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.StemKeys
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewStyle
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.layoutInsets
import app.cardconfig.LifecycleListener
import menubase.MenuContainerView
import types.ChildType

open class LateralSwitcher2 : MenuContainerView(), CardActionListener, SwitcherDelegate, StemListener, StemObserver,
    LifecycleListener, Refreshable2 {
    private lateinit var contentView: LayoutView

    private lateinit var cornerOutline: RoundedOutlineProvider

    private var classificationMode = false
    private var contentOffsetY: Float = 0F
    private lateinit var breadcrumbBar: BurgerMenuView
    private lateinit var gradientView: GradientBar
    private lateinit var defaultPrematchStemMenuItemType: ChildType<out SwitcherItemView>
    private var isAmPmFormat = false

    final override fun refreshActiveItem() {
        activeItem?.let {
            it.setActive(true)
            it.refresh()
            if (it is UnderlinedText) {
                val cardTitle: UnderlinedText = it
            }
            applyActiveItem(it, it.id)
        }
    }

    /**
     * An exact page-id match returns at once. A label match is only a fallback, and when several
     * stems carry the active label the last one wins. With no active item the id is empty, so only
     * the label can match.
     */
    override val swipeTopics: SwipeTopics
        get() {
            if (stems.isNotEmpty()) {
                var bestIndex = -1
                val numChildren = stems.size
                for (childIndex in 0 until numChildren) {
                    val stem = stems[childIndex]
                    val cPage = stemPageId(stem) ?: ""
                    val aPage = activeItem?.id ?: ""

                    if (matchesPageId(cPage, aPage)) {
                        hideMenu()
                        return buildStemSlice(childIndex, numChildren)
                    }

                    if (activeText?.isNotEmpty() == true && activeText == stem.data.attribute(StemKeys.label)) {
                        bestIndex = childIndex
                    }
                }

                if (bestIndex != -1) {
                    hideMenu()
                    return buildStemSlice(bestIndex, numChildren)
                }
            }
            return SwipeTopics(null, null, null)
        }

    fun attachCrossLayer() {
        val container = contentView
        // The hasChild guard makes repeat calls a no-op, so size and insets are applied once.
        if (!scrollView.hasChild(container)) {

            ViewStyle.applyContentStyle(container)

            container.width = width
            container.height = height
            container.layout = layoutInsets(0f, headerPadding + 38f, 10f, 0f)

            scrollView.addChild(container)
            scrollView.scrollEnabled = false
        }
    }

    /**
     * Only static items whose id equals the inserted stem's id are refreshed. Matches that aren't
     * ComponentViews are skipped.
     */
    final override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        headerRow?.userInteractionEnabled = true
        val list = getStaticItems()
        if (list.size > 0) {
            list.forEach {
                val id = itemIdFor(insertStem)
                if (it.id == id) {
                    val view = it as? ComponentView
                    view?.refreshContent()
                }
            }
        }
    }

    override fun onItemStemChanged(item: SwitchableItem, stem: TopicStem) {
    }

    private fun hasInplayMarker(stem: TopicStem): Boolean {
        return stem.data.attribute(StemKeys.pageId)?.contains("I^16") == true
                || stem.data.attribute(StemKeys.pageData)?.contains("I^16") == true
    }

    private fun onMenuLayoutChanged(newLayout: ViewportMetrics) {
        contentOffsetY = PopupManager.getAlternateOffset() + newLayout.topInset
        // Below the top inset when there is one, otherwise pinned to the top of the screen.
        headerPadding = if (newLayout.topInset + 10f > 10f) newLayout.topInset + 10f + paddingTop else -y

        gradientView.width = newLayout.width

        // Layouts at least 950 wide pin the breadcrumb bar 23 from the right edge.
        if (newLayout.width >= 950f) {
            breadcrumbBar.x = newLayout.width - 23f - breadcrumbBar.width

        } else {
            ComponentView.alignment.align(this, breadcrumbBar)
        }

        // The height is resized only while the menu is open. Example: viewport 800 with popup
        // offset 20 gives 723.
        if (menuOpen) {
            height = newLayout.height - 57f - PopupManager.getAlternateOffset()

            scrollView.height = height

            cornerOutline.updateHeight(height)

            layoutMenu()
        }
    }

    private fun onLayoutHeightChanged(newLayout: ViewportMetrics) {
        height = newLayout.height - 57f - PopupManager.getAlternateOffset()
    }

    private lateinit var scrollView: ValidatedScrollView
    private var backgroundView: GradientBarView? = null

    /**
     * When the menu is closed, the delegate handles the tap. Only a tap on the already active item
     * while the menu is open switches to the first other switchable child.
     */
    final override fun onItemTapped(item: SwitchableItem) {

        if (!menuOpen) {
            delegate?.onItemTappedWhileClosed()
        } else if (item.id == activeItem?.id) {
            getStaticItems().add(item)

            // Setting animating makes later taps skip the switch until it is cleared.
            if (!animating) {
                menu.children.apply {
                    if (isNotEmpty()) {
                        this.firstOrNull { it is SwitchableItem && it.id != item.id }?.apply {
                            (this as? SwitchableItem)?.let {
                                setActiveItemInstance(it)
                                it.refresh()
                                animating = true
                            }
                        }
                    }
                }
            }
        }
    }

    private lateinit var stems: List<TopicStem>

    /**
     * A page id containing "OV" is never selectable, whatever its children hold. Otherwise a child
     * needs selectedFlag exactly "1".
     */
    fun hasSelectableChild(mStem: TopicStem): Boolean {
        val type = mStem.data.attribute(StemKeys.pageId)
        if (type?.contains("OV") == true) return false

        if (mStem.children.size > 0) {
            mStem.children.forEach {
                if (it.data.attribute(StemKeys.selectedFlag) == "1") return true
            }
        }
        return false
    }

    private var finishedAnimating = true

    private var animating = false

    open fun setupCrossLayer(bgColour: Color2, crossColour: Color2?) {
        // Kept out of the layout pass, so it is placed by hand. A tap on it closes the menu.
        cardContent.includeInLayout = false
        cardContent.crossBgColour = bgColour
        cardContent.crossColour = if (classificationMode) classificationAccentColor else SwitcherTheme.Colors.accentColor()
        cardContent.tapHandler = {
            hideMenu()
        }

        addChild(cardContent)
    }

    private lateinit var cardContent: CrossControl

    /**
     * The active switchable item keeps its alpha. Children that aren't switchable items always
     * fade.
     */
    private fun fadeInactiveItems(alpha: Float) {
        for (child in menu.children) {
            val item = child as? SwitchableItem
            if (item != null) {
                if (item.id != activeItem?.id) {
                    (child as? View)?.alpha = alpha
                }
                continue
            }
            (child as? View)?.alpha = alpha
        }
    }

    private fun setInactiveItemsAlpha(alpha: Float) {
        for (child in menu.children) {
            val item = child as? SwitchableItem
            if (item != null) {
                if (item.id != activeItem?.id) {
                    (child as? View)?.alpha = alpha
                }
                continue
            }
            (child as? View)?.alpha = alpha
        }
    }

    private fun setHeaderAlpha(alpha: Float) {
        headerComponent?.alpha = alpha
    }

    /**
     * topColor and bottomColor are reassigned before the background blends from them, so the
     * background moves further per call. At ratio 0.5 the background top ends up 3/4 of the way
     * from its old value. In classification mode the background bottom targets
     * classificationBaseColor, not targetBottomColor.
     */
    private fun blendMenuColors(ratio: Float) {
        topColor = Color2.interpolate(
            topColor,
            if (classificationMode) classificationTopColor else prematchTopColor,
            ratio
        )
        bottomColor = Color2.interpolate(
            bottomColor,
            if (classificationMode) targetBottomColor else prematchBottomColor,
            ratio
        )
        menuBackground.topColor = Color2.interpolate(
            topColor,
            if (classificationMode) classificationTopColor else prematchTopColor,
            ratio
        )
        menuBackground.bottomColor = Color2.interpolate(
            bottomColor,
            if (classificationMode) classificationBaseColor else prematchBottomColor,
            ratio
        )
    }

    private fun getFullAlpha() = 1f

    private fun getHiddenOffset() = 0f

    private var activeText: String? = null

    private fun getVisibleAlpha() = 1f

    private fun getHiddenAlpha() = 0f

    private fun getVisibleScale() = 1f

    private fun getVisibleOffset() = 1f

    private fun getNoOffset() = 0f

    private var activeItem: SwitchableItem? = null

    private var backgroundImage: BitmapImageView? = null

    private var headerRow: HeaderRowView? = null
    private var headerComponent: ComponentView? = null

    private lateinit var targetBottomColor: Color2
    private lateinit var menuBackground: MenuBackgroundView

    private var animationGroup: AnimationGroup? = null

    companion object {

        /**
         * Shared by every instance, so the most recent layout change sets it for all.
         * attachCrossLayer offsets content by this plus 38.
         */
        @JvmStatic
        var headerPadding: Float = 0f
            private set
    }

    private fun getHiddenScale() = 0f

    /**
     * Empty ids never match, because an empty string is contained in every string. Otherwise
     * containment either way counts, so "C1" and "C1-A" match each other.
     */
    open fun matchesPageId(childPageData: String, id: String): Boolean {
        if (childPageData.isEmpty() || id.isEmpty()) {
            return false
        }
        return childPageData.contains(id) || id.contains(childPageData)
    }

    private fun resetAfterAnimation() {
        animationGroup = null
        finishedAnimating = true
        backgroundImage?.alpha = 1f
        backgroundView?.alpha = 1f
    }

    /**
     * targetIndex indexes the full stem list. The target is looked up again by page id in the
     * filtered list, and its neighbours come from there. If the target is filtered out, all three
     * ids are null.
     */
    private fun buildStemSlice(targetIndex: Int, numChildren: Int): SwipeTopics {
        // Only stems whose page data doesn't start with "6V" (or, without page data, that have a label) can be swiped to.
        val sportbookStems = stems.filterNot {
            val pageData = it.data.attribute(StemKeys.pageData)
            if (!pageData.isNullOrEmpty()) pageData.startsWith("6V") else it.data.attribute(StemKeys.label) == null
        }

        val targetIdentifier = stems[targetIndex].data.attribute(StemKeys.pageId)

        var sportbookIndex = -1
        for (i in sportbookStems.indices) {
            if (sportbookStems[i].data.attribute(StemKeys.pageId) == targetIdentifier) {
                sportbookIndex = i
                break
            }
        }

        if (sportbookIndex != -1) {
            // Previous is null at the start of the filtered list or when that neighbour has
            // excludedFlag "1". Next has no exclusion check. For filtered [A, B, C], targeting A
            // gives (null, A, B).
            val previousIds = if ((sportbookIndex - 1) >= 0 && sportbookStems[sportbookIndex - 1].data.attribute(StemKeys.excludedFlag) != "1") stemPageId(sportbookStems[sportbookIndex - 1]) else null
            val currentId = stemPageId(sportbookStems[sportbookIndex])

            var nextId: String? = null
            if ((sportbookIndex + 1) < sportbookStems.size) {
                nextId = stemPageId(sportbookStems[sportbookIndex + 1])
            }
            return SwipeTopics(previousIds, currentId, nextId)
        }
        return SwipeTopics(null, null, null)
    }

    open fun createStemView(with: TopicStem): FixtureCardView {
        val view = FixtureCardView(context)
        view.stem = with
        return view
    }

    open fun createMenu() {
        menu = LateralSwitcherView(context)
        menu.addChild(gradientView)
    }

    open fun setupBreadcrumbs(menuStem: TopicStem, cardTitle: UnderlinedText, breadCrumbData: Array<String>) {

        // A single child hides the bar and the title underline instead of offering the popup.
        if (menuStem.children.size > 1) {

            breadcrumbBar.visible = true
            if (!preselect) {
            }

            contentView.tapHandler = {
                LSwitcher2Popup().breadCrumbPopup(menuStem, this@LateralSwitcher2, breadCrumbData).show()
            }
        } else {
            breadcrumbBar.visible = false
            cardTitle.hideUnderLine = true
        }

    }

    /**
     * This only ever disables interaction. Nothing here re-enables it.
     */
    open fun disableScoreboardInteraction(menuStem: TopicStem, inplayScoreboard: ComponentView) {
        if (menuStem.children.size == 1 && menuStem.type == StemKeys.menuType) {
            inplayScoreboard.userInteractionEnabled = false
        }
    }

    private fun newStemList(): ArrayList<TopicStem> {
        return arrayListOf()
    }

    /**
     * This updates hasClassificationStem as a side effect, only in classification mode. In
     * prematch mode the flag keeps its previous value.
     */
    private fun pickBottomColou(stem: TopicStem): Color2 {
        return if (!classificationMode) {
            prematchBottomColor

        } else {
            hasClassificationStem =
                stem.data.attribute(StemKeys.classificationFlag) == "1"
                        || stem.data.attribute(StemKeys.alternateClassificationFlag) == "1"
            if (hasClassificationStem) classificationBaseColor else classificationBottomColor

        }
    }

    private var hasClassificationStem = false

    private fun clearActiveAndRefresh() {
        animationGroup = null
        refreshMenu()
    }

    open fun parseStemParts(stem: TopicStem): Array<String> {

        val contestantData = stem.data.attribute(StemKeys.details)
        var part3 = ""
        // An empty or missing details value yields a one-element array, not three.
        if (contestantData == "") return arrayOf("")

        if (contestantData != null) {
            val parts = contestantData.split("¬")
            // Three "¬" fields read the second and third. Any other count reads the first and
            // second. Example: "x¬a,b¬c,d" gives part1 "a", part2 "c" and part3 "d".
            val index = if (parts.size == 3) 1 else 0
            val part1: String
            val part2: String
            if (parts[index] != "") {
                val firstParts = parts[index].split(",")
                if (firstParts.isNotEmpty()) {
                    part1 = firstParts[0]

                    val secondParts = if (parts.size > 1) parts[index + 1].split(",") else null
                    if (secondParts != null && secondParts.isNotEmpty()) {
                        part2 = secondParts[0]

                        if (secondParts.size > 1) {
                            part3 = secondParts[1]
                        }
                    } else {
                        part2 = ""
                    }
                } else {
                    part2 = ""
                    part1 = ""
                }
            } else {
                part2 = ""
                part1 = ""
            }

            // The token swap in part3 happens only when isAmPmFormat is set.
            return arrayOf(part1, part2, if (this@LateralSwitcher2.isAmPmFormat) part3.replace("#ABM#", "#AMM#") else part3)
        }
        return arrayOf("")
    }
}
