package com.calbeza.lateralswitcher

import android.content.Context
import android.os.Bundle
import card.HeaderCard
import card.MenuDelegate
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.StemKey
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.EVObject
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutEvent
import com.calbeza.gen6.ui.LayoutKt
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.sharemodule.ShareCardView
import kotlin.reflect.KClass
import app.cardconfig.LifecycleListener
import app.theme.ThemePresets

open class LateralSwitcher2(context: Context) : HeaderCard(context), CardActionListener, SwitcherDelegate, StemListener, StemObserver, LifecycleListener, SwitcherItemDelegate {

    companion object {
        const val HEADER_HEIGHT = 57f
        /**
         * Shared by every instance, since it lives in the companion, so setting it affects all
         * switchers.
         */
        var headerOffset = 0f
        const val MENU_ITEM_HEIGHT = 38f
        const val SCROLL_BASE_HEIGHT = 45f
        /**
         * One list, created on first access and shared by all instances.
         */
        val cachedItems: Lazy<ArrayList<SwitchableItem>> = lazy {
            arrayListOf()
        }
        val scaleRange = floatArrayOf(0f, 1f)
    }

    override var stem: TopicStem? = null
    private var contentHeight = 0f
    open var delegate: MenuDelegate? = null
    private var contentView = LayoutView(context)
    private var overlay: OverlayView? = null
    open var menu: LateralSwitcherView = LateralSwitcherView(context)
    open var header: BreadCrumbView = BreadCrumbView(context)
    var activeItemInstance: SwitchableItem? = null
    private var currentItemInstance: SwitchableItem? = null
    private var backgroundImage: BitmapImageView? = null
    private var menuHeader: ComponentView? = null
    private var scoreBoard: ScoreboardCard? = null
    private var isDragging = false
    private var previousOffset = 0f
    private var lastOffset = 0f
    open var cardHeaderHeight = 100f
    private val inplayCardHeaderHeight = 110f // Height for inplay layout
    private val collapsedCardHeaderHeight = 100f // Base height for collapsed
    open var subscribedPageData = ""
    private var isAnimating = false
    private var offset = 2f
    private var classificationMode = false
    private var percentWidth: Float = ScreenMetrics.getPercentWidth()
    private var breadcrumbStack: ArrayList<String> = arrayListOf()
    private var backTopicStack: ArrayList<String> = arrayListOf()
    var preselect = false
    private var stems: List<TopicStem> = emptyList()

    private var topColor: Color2 = ThemePresets.getPresetBlueGreyDeep0()
    private var bottomColor: Color2 = ThemePresets.getPresetUmber0()
    private var topColorPrematch: Color2 = ThemePresets.getPresetBlueGreyDeep0()
    private var bottomColorPrematch: Color2 = ThemePresets.getPresetMist1()
    private var classificationAccentColor: Color2 = Color2(0.371f, 0.349f, 1f, 1f)

    private var selectedHighlight = HighlightView(context)
    private var subscribedTopics = arrayListOf<String>() // Track active topics
    private var headerRow: ComponentView? = null
    private var selectedIndicator = SwitcherMenu(context, 0)
    private var secondaryOverlay: OverlayView? = null
    private val cardContent = CrossControl(context)
    val share: ShareCardView by lazy { ShareCardView(context) }

    private var scrollView = ValidatedScrollView(context)
    private var scrollableContent = LayoutView(context)
    private var animationGroup: AnimationGroup? = null
    private var animationDuration = 0.5f
    private var scaleFunction: ((Float) -> Float) = Easing.getEaseInOutFunction()
    private var imageOffsetY = 0f

    private var topColorImage: Color2 = ThemePresets.getPresetBlueGreyDeep0()
    private var classificationTopColor: Color2 = ThemePresets.getPresetUmber0()
    private var classificationBaseColor: Color2 = ThemePresets.getPresetUmber0()
    private var activeStyle: Color2 = ThemePresets.getPresetBlueGreyDeep0()
    private var badgeStyle: Color2 = ThemePresets.getPresetUmber0()

    private var burgerMenu = ComponentView(context)
    private var gradientView = GradientBar(context)
    var isInplay = false
    private val scrollSlop = 50
    open var menuOpen = false
    private var fromBackButton = false
    private var hasPerformedEntranceAnimation = false
    private var finishedAnimating = true
    private var activePageType = ""
    private val animator = RoundedOutlineProvider()
    private val cornerRadii = floatArrayOf(7f, 7f, 0f, 0f)
    private var fallbackShareId: String? = null
    private var scrollContentOffset = 0f
    private var isAmPmFormat = true
    private var defaultPrematchMenuItemType: KClass<out StemLabelBase> = StemLabelBase::class
    private var defaultPrematchStemMenuItemType: KClass<out StemMenuItem> = StemToggleView::class
    private var maxScrollOffset = 0f
    private var shareEvent: EVObject? = null

    private fun syncContentPosition() {
        // Content is only moved while the menu is closed and no animation owns its position.
        if (!menuOpen && animationGroup == null) {
            scrollableContent.setY(getTargetScrollableContentY())
        }

        // Indicator sizing runs later on the validator queue and is skipped when no item is
        // active. Its height is the item's height plus the extra, and its y is the item's y plus
        // the offset.
        GlobalState.getValidator().enqueue {
            val item = activeItemInstance ?: return@enqueue
            selectedIndicator.setHeight(item.selectedIndicatorAdditionalHeight + item.itemHeight)
            selectedIndicator.setY(item.selectedIndicatorOffset + item.y)
        }
    }

    private fun reportSwitcherOpened() {
        var cardType = if (subscribedPageData.contains("#D19#") ||
            subscribedPageData.contains("#D8#") ||
            subscribedPageData.contains("#IP#EV#")) {
            "fixture"
        } else {
            "competition"
        }

        // The classification marker overrides a fixture match, so a page carrying both is reported
        // as "classification".
        if (subscribedPageData.contains("#AVR#B")) {
            cardType = "classification"
        }

        val params = Bundle().apply {
            putString("classification_id", activePageType)
            putString("card_type", cardType)
        }
        AppEventLogger.getInstance().logEvent("switcher_opened", params)
    }

    private fun reportSwitcherSwitched() {
        var cardType = if (subscribedPageData.contains("#D19#") ||
            subscribedPageData.contains("#D8#") ||
            subscribedPageData.contains("#IP#EV#")) {
            "fixture"
        } else {
            "competition"
        }

        if (subscribedPageData.contains("#AVR#B")) {
            cardType = "classification"
        }

        val params = Bundle().apply {
            putString("classification_id", activePageType)
            putString("card_type", cardType)
        }
        AppEventLogger.getInstance().logEvent("switcher_switched", params)
    }

    private fun onZoomChanged(it: Tap) {
        // Zoom-out is only requested while offset is below 1.
        if (offset < 1f) {
            delegate?.onZoomOut()
        }
    }

    // Hands the tap to the active item's handler, falling back to the content view's.
    private fun forwardTap(tap: Tap) {
        val handler = (activeItemInstance as? ComponentView)?.tapHandler ?: contentView.tapHandler
        handler?.invoke(tap)
    }

    private fun onLayoutChanged(it: LayoutEvent) {
        // Only repositions when the viewport exceeds the content by more than scrollSlop. With
        // distance 15, offset 2 and headerOffset 0 this gives 15 - 30 = -15; with offset 1 it
        // gives 0.
        if (ViewportMetrics.getHeight() > contentHeight + scrollSlop) {
            val offsetY = -headerOffset
            val distance = 15f
            setY(distance - offset * distance + offsetY)
        }
    }

    private fun syncMenuScale(activeItemInstance: SwitchableItem) {
        activeItemInstance.getIdealScaleFactor()
        menu.scaleFactor
    }

    private fun onCloseTapped(it: Tap) {
        // An open menu is closed first; only a tap with the menu closed asks the delegate to close
        // the card.
        if (menuOpen) {
            closeMenu()
        } else {
            delegate?.onCloseRequested()
        }
    }

    private fun onSubHeaderTapped(menuStem: TopicStem, text: String?, itemStem: TopicStem, tap: Tap) {
        setMenuHeaderText(menuStem, text)
        updateMenu(itemStem, activeItemInstance?.itemId ?: "")
        contentView.setVisible(false)
    }

    private fun renderEnhancedHeader(itemStem: TopicStem, menuStem: TopicStem? = null) {
        isInplay = false
        attachCrossLayer()

        // The top margin leaves room for the 45-high breadcrumb row below headerOffset.
        contentView.setLayout(
            LayoutKt.margins(0f, headerOffset + SCROLL_BASE_HEIGHT, 10f, 0f)
        )

        // A container stem with children is represented by its first child, and all labels and ids
        // come from that child.
        val targetStem = if (itemStem.type == StemKey.getContainerType() && itemStem.children.size > 0) itemStem.children[0] else itemStem

        val labels = parseStemParts(targetStem)

        // With two or more labels the breadcrumb shows the first one. Otherwise a sub-header
        // appears only when a menu stem was passed.
        if (labels.size > 1) {
            header.setBreadCrumbText(labels[0])
            header.setIncludeInLayout(false)
            header.setHeight(SCROLL_BASE_HEIGHT)
            addChild(header)
            updateHeaderTextColor()
        } else {
            if (menuStem != null) {
                showSubHeader(targetStem, null)
            }
        }

        val item = createStemView(with = targetStem).apply {
            resetAnimation()
            // The header height becomes 100 plus whatever extra space the new item asks for.
            this@LateralSwitcher2.cardHeaderHeight = extraCardHeaderSpaceNeeded + collapsedCardHeaderHeight

            delegate = this@LateralSwitcher2
            setItemSelected(true)
            if (this@LateralSwitcher2.preselect) {
                setActive(true)
            }
        }

        contentView.addChild(item)
        contentView.setClipsToBounds(false)

        currentItemInstance = item
        activeItemInstance = item
        animator.height = cardHeaderHeight + headerOffset
        markGraphicsInvalidated()
        burgerMenu.setHeight(cardHeaderHeight + headerOffset)
        contentView.setVisible(true)
        contentView.onInvalidated()

        activePageType = StemLookup.getStemLabel(targetStem)

        rebuildBackground()

        // Only a non-empty third label sets an id. "#ABM#" and "#AMM#" both become "#AC#" in the
        // id, while the unchanged label is what gets recorded in subscribedTopics.
        if (labels.size >= 3 && labels[2] != "") {
            var finalId = labels[2]
            if (finalId.contains("#ABM#")) finalId = finalId.replace("#ABM#", "#AC#")

            item.setId(if (finalId.contains("#AMM#")) finalId.replace("#AMM#", "#AC#") else finalId)
            subscribedTopics.add(labels[2])
        }

        ComponentView.getAlignment().attach(this, selectedHighlight)

        // Rebuilding the header always starts with the scroll position back at the top.
        scrollView.contentOffset.value = 0f
        scrollableContent.setY(0f)

        // The finally block notifies the delegate and copies the menu's font size to both items
        // even when populating the menu throws.
        val applyMenuStem: (TopicStem) -> Unit = { loadedStem ->
            try {
                stem = loadedStem
                menu.populate(loadedStem)

                // With no entries the item stops taking taps and hides its underline, since there
                // is nothing to switch to.
                if (menu.hasEntries(loadedStem)) {
                    selectedHighlight.setVisible(true)
                    item.setTapHandler {
                        setMenuHeaderText(loadedStem, labels[0])
                        updateMenu(loadedStem, currentItemInstance?.itemId ?: "")
                        contentView.setVisible(false)
                    }
                } else {
                    item.setUserInteractionEnabled(false)
                    item.setHideUnderLine(true)
                    selectedHighlight.setVisible(false)
                }
            } finally {
                delegate?.onItemsRefreshed()
                currentItemInstance?.perfectFontSize = menu.perfectFontSize
                activeItemInstance?.perfectFontSize = menu.perfectFontSize
            }
        }

        // With a menu stem given, page data comes from the page topic subscription and the menu is
        // applied at once; returning here skips the subscription to the third label.
        if (menuStem != null) {
            val pageTopic = targetStem.attributes.get(StemKey.getPageTopicKey())
            if (pageTopic != null) {
                GlobalState.getMessageHandler().subscribe(pageTopic, onLoaded = {
                    val pageStem = GlobalState.getRenroNia().find(pageTopic) ?: return@subscribe
                    if (pageStem.children.size > 0 && pageStem.children[0].type == StemKey.getPageDataType()) {
                        item.bindPageStem(pageStem.children[0])
                    }
                })
            }
            applyMenuStem(menuStem)
            return
        }
        // Without a menu stem the menu only arrives through this subscription, so with fewer than
        // three labels the menu is never populated.
        if (labels.size > 2) {
            GlobalState.getMessageHandler().subscribe(labels[2], onLoaded = {
                val loadedStem = GlobalState.getRenroNia().find(labels[2]) ?: return@subscribe
                applyMenuStem(loadedStem)
            })
        }
    }

    private fun refreshLayout() {
        // For example, in-play with 20 extra space and headerOffset 0 gives 110 + 20 = 130 for the
        // card and the menu. The scrollable content gets the height without headerOffset.
        val initialHeight = if (isInplay) inplayCardHeaderHeight else collapsedCardHeaderHeight
        cardHeaderHeight = initialHeight
        activeItemInstance?.let {
            cardHeaderHeight += it.extraCardHeaderSpaceNeeded
        }

        val baseHeight = cardHeaderHeight + headerOffset

        burgerMenu.setHeight(baseHeight)
        animator.height = baseHeight

        markGraphicsInvalidated()

        setHeight(baseHeight)
        scrollableContent.setHeight(cardHeaderHeight)

        contentView.setVisible(true)
        contentView.onInvalidated()

        scrollView.scrollY = 0
        scrollableContent.setY(0f)
    }

    private fun attachShare() {
        share.setIncludeInLayout(false)
        share.setView(this)
        share.setTapHandler {
            val attributes = activeItemInstance?.stem?.attributes
            val shareId = if (attributes != null) {
                val shareData = attributes.get(StemKey.getShareDataKey())
                var id = attributes.get(StemKey.getShareIdKey())
                val fallbackId = attributes.get(StemKey.getFallbackIdKey())
                if (!shareData.isNullOrEmpty()) {
                    // The id is the first comma-separated value of the third "\u00ac" section.
                    id = shareData.split("\u00ac").getOrNull(2)?.split(",")?.getOrNull(0)
                } else if (id.isNullOrEmpty()) {
                    // Order of preference: the id from share data, then the share id attribute,
                    // then the fallback attribute, then fallbackShareId; share data lacking a
                    // third section yields "".
                    id = if (!fallbackId.isNullOrEmpty()) fallbackId else fallbackShareId
                }
                id ?: ""
            } else {
                ""
            }
            share.showShare(activeItemInstance?.itemId, shareId, shareEvent)
        }
        addChild(share)
    }

    private fun applyScroll(value: Float) {
        scrollView.contentOffset.value = value
    }

    private fun getScrollOffset(): Float = scrollView.contentOffset.value

    private fun zeroScrollOffset(): Float = 0f

    private fun setContentY(value: Float) {
        scrollableContent.setY(value)
    }

    private fun onBreadCrumbTapped(menuStem: TopicStem, labels: Array<String>, tap: Tap) {
        setMenuHeaderText(menuStem, labels[0])
        updateMenu(menuStem, currentItemInstance?.itemId ?: "")
        contentView.setVisible(false)
    }
}
