package com.calbeza.lateralswitcher

import app.cardconfig.LifecycleListener
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.validation.NestLeveler
import kotlin.reflect.full.primaryConstructor
import menu.MenuBase

open class LateralSwitcher2 : MenuBase, CardActionListener, SwitcherDelegate, StemListener, StemObserver, LifecycleListener, Refreshable2 {

    private var breadcrumbBar: BurgerMenuView

    private var backgroundImage: BitmapImageView? = null
    private var contentView: LayoutView
    private var animationDuration: Float
    private val cardContent: CrossControl
    private var gradientView: GradientBar
    private var backgroundView: GradientBarView? = null
    private var headerRow: ComponentView? = null
    private var animationGroup: AnimationGroup? = null
    private var scrollView: ValidatedScrollView
    private var activeItem: SwitchableItem? = null
    private var activeText: String? = null
    private var scrollableContent: LayoutView
    private var currentItemInstance: SwitchableItem? = null
    private var scoreBoard: ScoreboardView? = null
    private var inplayItem: ScoreboardView? = null
    private var subscribedTopics = arrayListOf<String>()
    private var activePageType: String

    private var breadcrumbStack = arrayListOf<String>()
    private var backTopicStack = arrayListOf<String>()

    private var isAnimating = false

    private var classificationMode = false
    private var bottomGradient: Color2
    private var animating = false

    private val inplayCardHeaderHeight: Float
    private val collapsedCardHeaderHeight: Float

    private var scaleFunction: (Float) -> Float

    override fun onItemStemUpdated(item: SwitchableItem, stem: TopicStem) {
        // A stem that resolveStemTopic cannot resolve is ignored entirely: no header, gradient or
        // active-item change.
        val event = resolveStemTopic(stem) ?: return
        val classificationType = stem.stemData.getString(ComponentRegistry.topicId)
        // Only topic ids containing "OV" touch the header. While animating, the breadcrumb is
        // blanked and the stem handed to the header instead of showing the classification text.
        if (classificationType != null && classificationType.contains("OV")) {
            if (isAnimating) {
                header.setBreadCrumbText("")
                header.stem = stem
            } else {
                header.setBreadCrumbText(menu.getStemClassification(stem))
            }
        }
        setGradient(stem)
        updateActiveItem(item, event)
        bottomGradient = pickBottomColour(stem)
        // This keeps the parent, not the updated stem, so later navigation works from the group
        // level.
        this.stem = stem.parentStem
    }

    override fun recursiveDetachStem() {
        super.recursiveDetachStem()
    }
    open fun openMenu() {
        GlobalState.listener?.hide()
        backgroundImage?.alpha = 0f
        backgroundView?.alpha = 0f
        UiState.registerObserver {
            onReset2()
        }
        // These heights are applied even when there is no active item and the method returns just
        // below.
        gradientView.setGradientTarget(height)
        scrollView.height = height
        val currentItem = activeItem ?: return
        currentItem.animateSelection(false)
        menuOpen = true
        menu.setOpen(true)
        if (fromBackButton && currentItem is UnderlinedText2) {
            val underlinedItem: UnderlinedText2 = currentItem
        }
        scrollView.setScrollEnabled(true)
        // This starts the group left by the previous call or by showActiveItem paths. The group
        // built further down is only stored here and is started by a later call or by detachStem.
        animationGroup?.start()
        syncMenuScale(currentItem)
        if (isAnimating) {
            cardContent.resetAnimation()
        }
        cardContent.playShowAnimation()

        share.update()

        // Stays 0 unless the content fits inside the scroll view and is snapped to its target offset
        var targetY = 0f
        // Content that fits once headerPadding is removed is pinned at targetContentOffsetY, so
        // the scroll tween below does not move it.
        if (scrollableContent.height - headerPadding <= scrollView.height) {
            scrollableContent.y = targetContentOffsetY
            targetY = scrollableContent.y
        }

        // The menu slides up from the bottom edge while the switcher's own views fade out and the
        // backdrop fades in.
        animationGroup = AnimationGroup(scaleFunction, animationDuration, tweens = *arrayOf(
            createTween({ scrollableContent.y = it }, { scrollableContent.y }, { targetY }),
            createTween({ menu.y = it }, { height }, { targetContentOffsetY }),
            createTween({ gradientView.y = it }, { gradientView.y }, { height }),
            createTween({ contentView.alpha = it }, { 1f }, { 0f }),
            createTween({ headerRow?.alpha = it }, { 1f }, { 0f }),
            createTween({ backgroundImage?.alpha = it }, { 0f }, { 1f }),
            createTween({ menuHeader?.alpha = it }, { 1f }, { 0f }),
            createTween({ header.alpha = it }, { 1f }, { 0f }),
            createTween({ (currentItemInstance as? ComponentView)?.alpha = it }, { 1f }, { 0f }),
            createTween({ backgroundView?.alpha = it }, { 0f }, { 1f }).apply {
                // The gradient animation waits until the backdrop is fully visible.
                onComplete {
                    gradientView.startGradientAnimation()
                }
            }
        ))
        reportSwitcherOpened()
    }

    open fun showActiveItem(activeItemStem: TopicStem, menuStem: TopicStem, isMenuInteractable: Boolean) {
        val configuration = activeItemStem.stemData

        val mappedValue = configuration.getString(ComponentRegistry.renderType).orEmpty()
        // Renderers are keyed by page type and render type, e.g. page type "1" with render type
        // "X" looks up "1-X". A missing render type gives "1-".
        val constructor = UniqueHashMap.primaryRenderers["$activePageType-$mappedValue"]
        // A renderer that is not a ScoreboardView makes this cast throw rather than return null.
        val renderableItem = constructor?.primaryConstructor?.call(context) as ScoreboardView?

        val finalItem = if (renderableItem == null) {
            // This falls back to the renderer registered for the page type alone. With neither
            // registered, nothing is shown.
            val defaultConstructor = UniqueHashMap.primaryRenderers[activePageType]
            defaultConstructor?.primaryConstructor?.call(context) as ScoreboardView?
        } else {
            renderableItem
        }
            ?: return

        inplay = true
        scoreBoard = finalItem

        finalItem.stem = activeItemStem
        finalItem.delegate = this
        finalItem.perfectFontSize = menu.perfectFontSize

        // contentView holds a single scoreboard, so the previous one is removed first.
        contentView.removeAllChildren()
        contentView.addChild(finalItem)

        activeItemInstance = finalItem

        inplayItem = finalItem
        val headerText = menuStem.stemData.getString(ComponentRegistry.headerText)

        showSubHeader(activeItemStem, headerText)
        disableScoreboardInteraction(menuStem, finalItem)

        if (isMenuInteractable) {
            breadcrumbBar.setVisible(true)
            finalItem.setTapHandler {
                this@LateralSwitcher2.showMenu(menuStem, headerText)
            }
        } else {
            // A non-interactive menu hides the breadcrumb bar, and underlined items also lose
            // their underline and tap handling.
            val underlinedItem = finalItem as? UnderlinedText2
            underlinedItem?.setHideUnderLine(true)
            breadcrumbBar.setVisible(false)
            (underlinedItem as? ComponentView)?.userInteractionEnabled = false
        }

        finalItem.render()
    }

    override fun onNavigate(
        stem: TopicStem,
        customUrl: String?,
        activeItemTopic: String?
    ) {
        activeItemTopic?.let { topic ->
            GlobalState.store.findStem(topic)?.let { freshStem ->
                if (isAnimating && this.stem == null) {
                    this.stem = copyStem(freshStem, topic)
                } else if (!isAnimating) {
                    this.stem = copyStem(freshStem, topic)
                }
            }
        }

        val currentStem = this.stem

        val activeChild =
            if (stem.hashKey == ComponentRegistry.groupType && stem.children.size > 0) {
                stem.children[0].let { it as TopicStem }
            } else {
                stem
            }

        val pd = stem.stemData.getString(ComponentRegistry.topicId).orEmpty()
        // This is added even when empty or already present, and every entry is unsubscribed in
        // detachStem.
        subscribedTopics.add(pd)

        // Three exclusive paths follow: the enhanced header, a prematch item found by
        // activeItemTopic, or parsing the first child's text parts.
        if (hasClassification(activeChild) && canHandleStem(activeChild)) {
            renderEnhancedHeader(activeChild, currentStem)
            return
        }
        else if (currentStem != null && activeItemTopic != null) {
            val activeItemStem = GlobalState.store.findStem(activeItemTopic)
            if (activeItemStem != null) {
                setupPrematchMenuItem(activeItemTopic, currentStem, activeItemStem)
                refreshLayout()
                applyClassificationColors(activePageType, activeItemStem)
                isAnimating = hasSelectableChild(currentStem)
                return
            }
        }
        if (stem.children.size == 0) return

        val activeText = parseStemParts(stem.children[0] as TopicStem)
        // This needs at least a header part and an item text part. A third part, when present, is
        // a topic id.
        if (activeText.size <= 1) return

        showSubHeader(stem, activeText[0])

        // The header height is reset to the collapsed base before the item's extra space is added
        // below.
        cardHeaderHeight = collapsedCardHeaderHeight
        attachCrossLayer()

        val constructor = defaultPrematchMenuItemType.primaryConstructor ?: return
        val prematchPageType = constructor.call(context) as StemLabelBase? ?: return

        prematchPageType.stem = stem
        prematchPageType.text = activeText[1]

        val activeItem = activeText[1]
        this.activeText = activeItem

        val toInt = 38
        prematchPageType.height = toInt.toFloat()

        contentView.addChild(prematchPageType)
        prematchPageType.render()

        if (preselect) {
            prematchPageType.select()
        }

        currentItemInstance = prematchPageType
        activeItemInstance = prematchPageType

        cardHeaderHeight += prematchPageType.extraCardHeaderSpaceNeeded

        if (activeText.size >= 3 && activeText[2].isNotEmpty()) {
            val fullPd = activeText[2]
            // Marker variants are normalised for the line id, e.g. "A#ABM#B" becomes "A#AC#B",
            // while the unmodified id is what gets subscribed.
            val lineId = fullPd
                .replace("#ABM#", "#AC#")
                .replace("#AMM#", "#AC#")
            prematchPageType.setId(lineId)
            subscribedTopics.add(fullPd)
        }

        // The newly built item always starts scrolled to the top.
        scrollView.contentOffset.updateY(0f)
        scrollableContent.y = 0f

        showBreadCrumb(activeText, activeText[0], prematchPageType)
    }

    override fun detachStem() {
        super.detachStem()
        animationGroup?.start()
        UiState.unregisterObserver(this)
        gradientView.startGradientAnimation()
        // currentItemInstance must be a NestLeveler here, or the cast throws.
        currentItemInstance?.let { UiState.unregisterObserver(it as NestLeveler) }
        inplayItem?.let { UiState.unregisterObserver(it) }
        for (topic in subscribedTopics) {
            GlobalState.messageHandler.unsubscribe(topic)
        }
    }

    override fun onItemsReset() {
        menuHeader?.visible = false
    }

    open fun setupPrematchMenuItem(
        activeItemTopic: String,
        menuStem: TopicStem,
        activeItemStem: TopicStem
    ) {

        // The item counts as prematch unless its topic contains "OV".
        inplay = false

        val constructor =
            defaultPrematchStemMenuItemType.primaryConstructor ?: return
        var newItem = constructor.call(context) as SwitcherItemView? ?: return
        newItem.delegate = this
        newItem.stem = activeItemStem

        // This must run before perfectFontSize is read on the next line.
        menu.computeMaxFontSize(menuStem)
        newItem.perfectFontSize = menu.perfectFontSize

        // This stays empty for non-"OV" topics, and the tap handler below passes it to showMenu as
        // is.
        var activeText = ""

        if (activeItemTopic.contains("OV")) {
            inplay = true

            applyClassificationColors(activePageType, activeItemStem)
            newItem.lineColor = classificationLineColor

            activeText = activeItemStem.stemData.getString(ComponentRegistry.inplayHeaderText).orEmpty()
            showSubHeader(activeItemStem, activeText)
            updateHeaderTextColor()
        } else {
            showSubHeader(activeItemStem, null)
        }

        val itemView = newItem as ComponentView
        contentView.addChild(itemView)
        newItem.render()
        currentItemInstance = newItem
        activeItemInstance = newItem

        if (menu.hasMultipleChildren(menuStem)) {
            newItem.setUnderLine = true
            breadcrumbBar.setVisible(true)
            itemView.setTapHandler {
                this@LateralSwitcher2.showMenu(menuStem, activeText)
            }
        } else {
            newItem.setHideUnderLine(true)
            breadcrumbBar.setVisible(false)
            itemView.userInteractionEnabled = false
        }
    }

    open fun copyStem(activeItemStem: TopicStem?, activeItemTopic: String): TopicStem? {
        return activeItemStem?.parentStem
    }

    open fun updateActiveItem(item: SwitchableItem, pageData: String) {
        // This is read before setId replaces the id, so it can be pushed onto backTopicStack.
        val oldPageData = activeItem?.id
        // With no current active item, any item counts as new.
        val isNewItem = activeItem?.let { item.active != it.active } ?: true

        if (isNewItem) {
            activeItem?.applySelectedFormat()
            activeItem?.active = false

            reportSwitcherSwitched()
        }

        if (item is FixtureCardView) {
            backgroundImage?.onLayoutPass()
            backgroundView?.onLayoutPass()
        }

        activeItemInstance = item
        activeItem?.setId(pageData)
        if (item.active) {
            rebuildBackground()

            // An empty page id, or the one already subscribed, is not reloaded. "#IP#" pages go to
            // the delegate instead of loadPage.
            if (pageData != "" && pageData != subscribedPageData) {
                if (!pageData.contains("#IP#")) {
                    loadPage(pageData)
                } else {
                    delegate?.onInplayPageSelected()
                }
                delegate?.onPageDataChanged(pageData)
            }

            val isInplay = pageData.contains("#IP#")
            inplay = isInplay
            // For example, an item needing 10 extra on a collapsed header gives
            // collapsedCardHeaderHeight + 10.
            val baseHeader = if (isInplay) inplayCardHeaderHeight else collapsedCardHeaderHeight
            cardHeaderHeight = baseHeader + item.extraCardHeaderSpaceNeeded
            overScroll = item.overscrollRequired
            subscribedPageData = pageData
            breadcrumbStack.add(pageData)

            // Only a real change of page is pushed, and never the first page.
            if (pageData != oldPageData && oldPageData != null) {
                backTopicStack.add(oldPageData)
            }
            prepareAnimations()
        } else {
            if (staticItems.isNotEmpty()) {
                staticItems.forEach {
                    (it as? ComponentView)?.onLayoutPass()
                    menu.onInvalidated()
                }
            }
            // Selecting an inactive item opens the menu instead of switching pages.
            openMenu()
        }
    }

    open fun applyClassificationColors(classification: String, stem: TopicStem) {
        var isColouredClassification = SportsConfiguration.colouredClassifications.contains(classification)
        val colourVariantEnabled = stem.stemData.getString(ComponentRegistry.colourVariant) == "1"
        // These two classifications are coloured whatever the configured list says.
        if (classification == "4" || classification == "144") {
            isColouredClassification = true
        }

        // Only a positive number (the part before any '#') is passed on
        val rawSubClassification = stem.stemData.getString(ComponentRegistry.subClassification)
        var subClassification = ""
        if (!rawSubClassification.isNullOrEmpty()) {
            // For example, "12#3" becomes "12", while "0", "-5" or "abc" become "".
            subClassification = if (rawSubClassification.contains("#")) {
                rawSubClassification.split("#")[0]
            } else {
                rawSubClassification
            }
            if (subClassification.toIntOrNull() == null || subClassification.toInt() <= 0) {
                subClassification = ""
            }
        }

        val colours = ClassificationColours.forClassification(classification, isColouredClassification, subClassification, colourVariantEnabled)
        // Outside classification mode, the top colour stays the prematch one, though the
        // classification colours are still stored.
        topColor = if (classificationMode) colours.topColor else prematchTopColor
        classificationTopColor = colours.topColor
        classificationBottomColor = colours.bottomColor
        classificationBaseColor = colours.baseColor
        classificationLineColor = colours.lineColor
        classificationAccentColor = colours.accentColor
        bottomColor = pickBottomColour(stem)
        bottomGradient = pickBottomColour(stem)
        invalidateColors()
    }

    override fun onSubscriptionReset(pd: String) {
        subscribedPageData = pd
        // The menu is rebuilt only when it is currently attached to the scrolling content.
        if (scrollableContent.indexOfChild(menu) != -1) {
            menu.onLayoutPass()
            menuHeader?.onLayoutPass()
            menu.recursiveDetachStem()
            (menuHeader as? StemLabelView2)?.recursiveDetachStem()
            (menuHeader as? FixtureCardView)?.recursiveDetachStem()
            createMenu()
        }
        currentItemInstance?.let {
            (it as ComponentView).onLayoutPass()
            UiState.unregisterObserver(it as NestLeveler)
        }
        inplayItem?.let {
            it.onLayoutPass()
            UiState.unregisterObserver(it)
        }
        backgroundImage?.onLayoutPass()
        backgroundView?.onLayoutPass()
        headerRow?.onLayoutPass()
        // This is cleared so the header row is created again for the new page.
        headerRow = null
        // This runs last, after the old views and observers have been released.
        selectStemTopic(pd)
    }
}
