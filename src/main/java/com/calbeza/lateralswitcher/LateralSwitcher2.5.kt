package com.calbeza.lateralswitcher

import android.view.View
import card.MenuBase
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.atozmenumodule.fitToScreenWidth
import com.calbeza.gen6.data.AttributeKey
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Edge
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.motion
import com.calbeza.gen6.ui.stackLayout
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2 as PreferenceModel
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import app.cardconfig.LifecycleListener
import logging.LogLevel
import kotlin.reflect.full.primaryConstructor

/*
 * Part of the LateralSwitcher2 class: first attach, item selection by topic, the
 * hint popup, menu population, the collapse animation and the sub headers.
 * Members declared in the other parts include:
 *   private fun updateHeaderTextColor()
 *   var stem: TopicStem?
 *   val cardHeight: Float
 *   val cardHeaderHeight: Float
 *   val header: BreadCrumbView
 *   val menu: SwitcherMenu
 *   fun onStemInserted(stem: TopicStem, insertStem: TopicStem)
 *   fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock)
 *   fun onRatioChanged(ratio: Float)
 *   fun dispose()
 *   companion object (headerPadding, findScoreboardStem, supportsMenu)
 */
open class LateralSwitcher2 : MenuBase(), SwitcherDelegate, CardActionListener, StemListener, StemObserver, LifecycleListener, Refreshable2
{
    private var activeItem: BaseSwitcherItem?
    private var animationGroup: AnimationGroup?
    private var classificationMode: Boolean
    private var isAnimating: Boolean
    private var scoreBoard: BaseSwitcherItem?
    private var activeItem2: SwitchableItem?
    private var activeText: String?
    private var lastRatio: Float
    private var contentView: LayoutView
    private val initialOffset: Float
    private var burgerButton: BurgerMenuView
    private var subscribedTopics: ArrayList<String>
    private var crossControl: CrossControl
    private val cardContent: CardContentView
    private var scrollView: ValidatedScrollView
    private var menuContainer: LayoutView
    private var animationDuration: Float
    private var scaleFunction: (Float) -> Float
    private var tapOverlay: ComponentView
    private var gradientBar: GradientBar
    private var activePageType: String
    private val clipOutlineProvider: RoundedOutlineProvider

    override fun onFirstAttach() {
        GlobalState.session?.observe(ConfigKey.AppPaginationEnabled, this)

        UiState.registerObserver(this) {
            refreshLayout()
        }

        crossControl.includeInLayout = false
        crossControl.x = -10f
        menu.addChild(crossControl)

        layout = verticalStack()
        setupView()
        // The view is shifted up by headerPadding. The clip's top inset below uses the same
        // amount.
        y = -headerPadding

        scrollView.clipsToBounds = false
        menuContainer.clipsToBounds = false
        // After each menu container layout pass, the menu header is laid out again.
        menuContainer.layout = withAfterCallback(verticalStack(padding = headerPadding, spacing = 10f, bottomPadding = 15f)) {
            menuHeader?.onLayoutPass()
        }

        ScreenMetrics.fitToScreenWidth(menuContainer)
        scrollView.setHeight(cardHeight)
        scrollView.percentWidth = ScreenMetrics.fullWidth()
        scrollView.scrollEnabled = false

        addChild(scrollView)
        scrollView.addChild(menuContainer)

        clipOutlineProvider.setTopInset(headerPadding)
        // This bottom inset equals the collapsed height animate() ends on, and 7f is also its end
        // radius.
        clipOutlineProvider.setBottomInset(cardHeaderHeight + headerPadding)
        clipOutlineProvider.setEdge(Edge.Top)
        clipOutlineProvider.setRadius(7f)
        clipOutline = clipOutlineProvider

        // The overlay spans the full card height outside the layout. It starts with interaction
        // disabled, so its menu-opening tap has no effect while that holds.
        tapOverlay.includeInLayout = false
        tapOverlay.userInteractionEnabled = false
        tapOverlay.percentWidth = ScreenMetrics.fullWidth()
        tapOverlay.setHeight(cardHeight)
        addChild(tapOverlay)

        tapOverlay.tapHandler = {
            menuOpen = true
        }

        applyBackground(ThemePresets.getPresetCharcoal(), null)

        // The share button is added only when the session config value is exactly "1"; a missing
        // session adds none.
        if (GlobalState.session?.get(ConfigKey.CardShareEnabled) == "1") {
            addShareButton()
        }

        addChild(gradientBar)

        burgerButton.includeInLayout = false
        burgerButton.bgColour = ThemePresets.getPresetCharcoal()
        burgerButton.burgerColour = classificationAccentColor
        burgerButton.visible = true
        addChild(burgerButton)

        burgerButton.tapHandler = {
            menuButtonTapped()
        }

        MessageBridge.register(this)
    }

    fun showSubHeader(stem: TopicStem, text: String?) {
        if (text != null) {
            header.breadCrumbText = text
            // Only the first child is used, and it must be a TopicStem or the cast throws. A stem
            // with no children leaves the header's stem unchanged.
            if (stem.children.size > 0) {
                header.stem = stem.children[0] as TopicStem
            }
        } else {
            // With no sub header text, the header is fed from the page data topic instead. The
            // topic is kept in subscribedTopics alongside the live subscription.
            val pageDataTopic = stem.data.get(AttributeKey.pageDataTopic)
            if (pageDataTopic != null) {
                subscribedTopics.add(pageDataTopic)
                GlobalState.subscriptionManager.subscribe(pageDataTopic) {
                    refreshLayout()
                }
            } else {
                GlobalState.logger.log("no page data found for showCardSubHeader", LogLevel.ERROR)
            }
        }

        // The header sits outside the stack layout at a fixed 38f height, so it overlays the
        // content rather than pushing it down.
        header.includeInLayout = false
        header.setHeight(38f)
        header.onLayoutPass()
        updateHeaderTextColor()
        addChild(header)
    }

    final override fun onReset2() {
    }

    override fun selectItemByTopic(activeItemTopic: String): Boolean {
        val stem = GlobalState.store.find(activeItemTopic) ?: return false
        val copiedPageStem = copyStem(stem, activeItemTopic) ?: return false
        // Every path past the copy, including the early returns inside the try, still calls
        // onContentReady. A missing stem or a failed copy returns false before the try, so neither
        // calls it.
        try {
            this.stem = copiedPageStem
            attachCrossLayer()
            var activeStem2: TopicStem = stem

            val pageData = copiedPageStem.data.get(AttributeKey.pageData)
            // A pageData value containing "_" takes the page type from the copy's own pageType
            // attribute. Otherwise the page type falls back to the parent's classification, and
            // then to "1".
            if (pageData != null && pageData.contains("_")) {
                activePageType = copiedPageStem.data.get(AttributeKey.pageType) ?: ""
            } else {
                activePageType = copiedPageStem.parent?.data?.get(AttributeKey.classification) ?: "1"
            }

            menu.computeMaxFontSize(copiedPageStem)

            val isOverview = activeItemTopic.contains("OV")
            run selection@{
                // The overview item is used only when the topic contains "OV", a scoreboard
                // renderer is registered for the page type, and the copy's displayMode is neither
                // "1" nor "2" (null counts as neither). Returning from selection still runs
                // refreshLayout and updateMenu below.
                if (isOverview && RendererRegistry.scoreboardTypes()[activePageType] != null) {
                    if (this.stem?.data?.get(AttributeKey.displayMode) != "2") {
                        if (this.stem?.data?.get(AttributeKey.displayMode) != "1") {
                            showOverviewItem(stem, copiedPageStem, menu.itemFor(copiedPageStem))
                            return@selection
                        }
                    }
                }

                val tempStem = if (stem.data.get(AttributeKey.hasScoreboard) == "1") Companion.findScoreboardStem(stem) else null
                if (tempStem != null) {
                    val renderers = RendererRegistry.scoreboardTypes()
                    val variant = this.stem?.data?.get(AttributeKey.variant) ?: ""
                    // a scoreboard for the page type and variant wins over one for the page type alone
                    var scoreBoardItem = renderers[activePageType + "-" + variant]?.primaryConstructor?.call(context)
                    if (scoreBoardItem == null) {
                        scoreBoardItem = RendererRegistry.scoreboardTypes()[activePageType]?.primaryConstructor?.call(context)
                    }
                    // With no renderer for either key, this returns true before refreshLayout,
                    // updateMenu and the isAnimating update. onContentReady still fires.
                    if (scoreBoardItem == null) {
                        return true
                    }
                    scoreBoardItem.delegate = this
                    inplay = true
                    this.scoreBoard = scoreBoardItem

                    scoreBoardItem.stem = tempStem
                    scoreBoardItem.perfectFontSize = menu.perfectFontSize
                    activeItemInstance = scoreBoardItem
                    activeItem = scoreBoardItem
                    // The 38f matches the fixed sub header height set in showSubHeader.
                    contentView.layout = stackLayout(0f, headerPadding + 38f, 10f, 0f)
                    contentView.addChild(scoreBoardItem)
                    scoreBoardItem.applyNormalFormat()
                    activeStem2 = tempStem
                    val secondSubHeaderText = tempStem.data.get(AttributeKey.subHeaderText)
                    showSubHeader(tempStem, secondSubHeaderText)
                    // The scoreboard becomes tappable only when the copied page has more than one
                    // child.
                    if (copiedPageStem.children.size > 1) {
                        scoreBoardItem.tapHandler = { view ->
                            onScoreBoardTapped(this, tempStem, secondSubHeaderText, copiedPageStem, view)
                        }
                    }
                } else {
                    if (Companion.supportsMenu(stem)) {
                        updateMenu(activePageType, activeStem2)
                        // An enhanced header ends selection here with true, skipping refreshLayout
                        // and the second updateMenu.
                        if (canHandleStem(stem)) {
                            renderEnhancedHeader(stem, copiedPageStem)
                            return true
                        }
                        // Outside the enhanced header, a menu-capable stem needs displayMode "1"
                        // or "2"; any other value, null included, makes the selection fail.
                        if (stem.data.get(AttributeKey.displayMode) != "1" && stem.data.get(AttributeKey.displayMode) != "2") {
                            return false
                        }
                    }
                    setupPrematchMenuItem(activeItemTopic, copiedPageStem, stem)
                }
            }
            refreshLayout()
            updateMenu(activePageType, activeStem2)
            // This result later drives buildMenu's 0.7 scale and line colour.
            isAnimating = hasSelectableChild(copiedPageStem)
        } finally {
            delegate?.onContentReady()
        }
        return true
    }

    open fun showHintIfNeeded() {
        val preferencesKey = HintPreferences::class.simpleName
        val hintPreferences: PreferenceModel
        if (preferencesKey == null) {
            hintPreferences = HintPreferences::class.constructors.first().call()
        } else {
            // The cache is read first. A miss reads the stored JSON, and an absent or unparsable
            // value yields a default instance. Whichever results is cached, so the preference is
            // parsed at most once per key.
            val cached = UserPreferences.cache[preferencesKey]
            if (cached != null) {
                hintPreferences = cached as HintPreferences
            } else {
                val json = UserPreferences.sharedPreferences?.getString(preferencesKey, null)
                hintPreferences = if (json != null) {
                    try {
                        JsonUtil.fromJson(json, object : TypeToken<HintPreferences>() {}.type) as PreferenceModel
                    } catch (e: Exception) {
                        HintPreferences::class.constructors.first().call()
                    }
                } else {
                    HintPreferences::class.constructors.first().call()
                }
                UserPreferences.cache[preferencesKey] = hintPreferences
            }
        }

        if ((hintPreferences as HintPreferences).shouldShowHint(stem)) {
            val popup = LateralSwitcherPopup(context)
            popup.target = burgerButton
            popup.showAnimated()
        }
    }

    open fun buildMenu(stem: TopicStem, id: String) {
        delegate?.onMenuWillUpdate()
        menu.delegate = this
        menu.percentWidth = ScreenMetrics.fullWidth()
        menu.stem = stem
        menu.leagueBased = (stem.nodeType != AttributeKey.classification)
        menu.activeId = id
        menu.lineColor = if (classificationMode) classificationLineColor else ThemePresets.getPresetPewter1()

        // While animating, the scale and the neutral line colour override the classification
        // colour set above.
        if (isAnimating) {
            menu.scaleFactor = 0.7f
            menu.lineColor = ThemePresets.getPresetPewter1()
        }
        menu.classificationAccentColour = if (classificationMode) classificationAccentColor else ThemePresets.getPresetPewter1()
        menuContainer.addChild(menu)
        menu.onInvalidated()

        // The menu header starts hidden; the collapse animation fades it in.
        menuHeader?.alpha = 0f

        var childFound = false
        var firstVal: SwitchableItem? = null
        for (menuItem in menu.children) {
            val castedItem = menuItem as? SwitchableItem
            if (castedItem != null) {
                // The item matching the page id becomes active and keeps its current alpha. Every
                // other item is hidden.
                if (matchesPageId(castedItem.itemId, id)) {
                    activeChild = castedItem
                    childFound = true
                    continue
                }
                // the item whose label matches the optional active text is remembered as a fallback
                if (!activeText.isNullOrEmpty() && activeText == castedItem.stem?.data?.get(AttributeKey.label)) {
                    (menuItem as? View)?.alpha = 0f
                    firstVal = castedItem
                    continue
                }
                (menuItem as? View)?.alpha = 0f
                continue
            }
            (menuItem as? View)?.alpha = 0f
        }

        if (!childFound && firstVal != null) {
            (firstVal as? View)?.alpha = 1f
            activeChild = firstVal
        }
    }

    open fun animate() {
        GlobalState.dataFactory?.show()
        // The data factory is shown even when there is no active item and nothing else happens.
        val castActiveItem = activeItem2 ?: return
        castActiveItem.resetAnimation()
        menuOpen = false
        menu.open = false
        animationGroup?.start()
        scrollView.scrollEnabled = false
        updateHeaderTextColor()

        val totalContentHeight: Float = cardHeight
        val minHeight = cardHeaderHeight + headerPadding

        if (isAnimating) {
            castActiveItem.idealScaleFactor
        } else {
            menu.scaleFactor
            castActiveItem.idealScaleFactor
        }

        cardContent.prepareTransition()
        share.prepareFade()

        // Collapsing shrinks the scroll view and the clip's bottom inset from cardHeight to header
        // height plus padding. This fades the menu, cross control, share button and gradient in,
        // and the header and burger button out.
        val keyFrames = arrayOf(
            motion({ menuContainer.y = it }, { menuContainer.y }, { 0f }),
            motion({ burgerButton.y = it }, { burgerButton.y }, { cardHeaderHeight }),
            motion({ scrollView.setHeight(it) }, { totalContentHeight }, { minHeight }),
            motion({ clipOutlineProvider.setBottomInset(it) }, { cardHeight }, { minHeight }),
            motion({ contentView.y = it }, { contentView.y }, { minHeight }),
            motion({ clipOutlineProvider.setRadius(it) }, { 0f }, { 7f }),
            motion({ menu.alpha = it }, { 0f }, { 1f }),
            motion({ header.alpha = it }, { 1f }, { 0f }),
            motion({ menuHeader?.alpha = it }, { 0f }, { 1f }),
            motion({ crossControl.alpha = it }, { 0f }, { 1f }),
            motion({ share.alpha = it }, { 0f }, { 1f }),
            motion({ gradientBar.alpha = it }, { 0f }, { 1f }),
            motion({ burgerButton.alpha = it }, { 1f }, { 0f })
        )
        // onCollapseComplete is tied to this final content fade.
        val lastKeyFrame = motion({ contentView.alpha = it }, { 1f }, { 0f })
        lastKeyFrame.onComplete { onCollapseComplete(this) }
        animationGroup = AnimationGroup(scaleFunction, animationDuration, keyFrames = keyFrames + lastKeyFrame)
    }

    open fun setMenuHeaderText(menuStem: TopicStem, text: String?) {
        // The previous header gets a last layout pass and stops observing UI state before it is
        // replaced.
        menuHeader?.let {
            it.onLayoutPass()
            UiState.unregisterObserver(it)
        }
        // Fixture cards get a 45f badge label that carries page data. Other items get a 38f stem
        // label. Without text, both show the breadcrumb text and bind to the stem.
        val subLabel: ComponentView = when (activeItem2) {
            is FixtureCardView -> {
                BadgeLabelView(context).apply {
                    setHeight(45f)
                    if (!text.isNullOrEmpty()) {
                        this.text = text
                        setPageData(menuStem.data.get(AttributeKey.pageData) ?: "")
                    } else {
                        this.text = header.breadCrumbText
                        stem = menuStem
                    }
                }
            }
            else -> {
                StemLabelView2(context).apply {
                    setHeight(38f)
                    if (text.isNullOrEmpty()) {
                        this.text = header.breadCrumbText
                        stem = menuStem
                    } else {
                        this.text = text
                    }
                }
            }
        }

        menuContainer.addChild(subLabel)
        menuHeader = subLabel
        UiState.registerObserver {
            refreshLayout()
        }
    }
}
