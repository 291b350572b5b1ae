package com.calbeza.lateralswitcher

import card.CardView
import card.MenuDelegate
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AppRoot
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.sharemodule.ShareCardView
import logging.LogLevel
import app.cardconfig.LifecycleListener
import com.calbeza.lateralswitcher.ColourPalette
import types.ChildType
import kotlin.math.abs

open class LateralSwitcher2 : CardView(), CardActionListener, SwitcherDelegate, StemListener, StemObserver, LifecycleListener,
    Refreshable2 {
    companion object {
        private var headerPadding = 0.0f

        @JvmField
        val maxVisibleItems: Int = if (Gen6.isTablet) 8 else 5

        private val gradientStops = floatArrayOf(0.0f, 1.0f)
    }


    internal open lateinit var defaultPrematchMenuItemType: ChildType<out StemLabelBase>

    internal open lateinit var defaultPrematchStemMenuItemType: ChildType<out SwitcherItemView>

    open lateinit var menu: LateralSwitcherView
    open lateinit var header: BreadCrumbView
    private val inplayCardHeaderHeight = 0.0f
    internal val preGameCardHeaderHeight = 51.0f
    private var finishedAnimating = false
    private var cardHeaderHeight = 0.0f

    internal lateinit var subscribedTopics: ArrayList<String>
    private lateinit var breadcrumbStack: ArrayList<String>
    private lateinit var backTopicStack: ArrayList<String>
    var staticItemInstance: SwitchableItem? = null
    internal var animationGroup: AnimationGroup? = null

    internal lateinit var statusBarCover: GradientBar
    private var offset = 0.0f
    private var minScrollY = 0.0f
    private lateinit var cardBackground: ComponentView
    private var imageOffsetY = 0.0f
    private var backgroundImage: BitmapImageView? = null

    private var backgroundView: GradientBarView? = null
    internal open lateinit var prematchTopColor: Color2
    private lateinit var bottomColor: Color2

    internal open lateinit var topColor: Color2

    internal open lateinit var prematchBottomColor: Color2
    internal open lateinit var classificationTopColor: Color2
    private lateinit var classificationAccentColor: Color2
    open lateinit var classificationLineColor: Color2

    private var percentWidth = 0.0f
    var currentWebView: BridgedWebView? = null

    internal var animationDuration = 0.0f
    internal lateinit var animationEasing: (Float) -> Float

    private var headerRow: ComponentView? = null
    var activeItemInstance: SwitchableItem? = null
    private var delegate: MenuDelegate? = null
    private var classificationMode = false
    private var stem: TopicStem? = null
    private var animating = false
    val menuMask = RoundedOutlineProvider()
    lateinit var cardTitleCont: LayoutView
    val cross = CrossControl(context)

    internal lateinit var burgerIcon: BurgerIcon
    internal lateinit var selectedHighlight: SelectedHighlightView
    internal lateinit var scroller: ValidatedScrollView
    lateinit var scrollableContent: LayoutView
    /**
     * Built on first getShare(). updateLayout and onRatioChanged both call getShare(), so it is
     * created on the first layout pass.
     */
    private val lazyMenu: Lazy<ShareCardView> = lazy { ShareCardView(context) }

    val cornerRadiusArray = floatArrayOf(7.0f, 7.0f, 7.0f, 7.0f)
    lateinit var classification: String

    private var previousOffset = 0f
    private var overScrollAmount = 0.0f

    private var preselect = false
    private var fromBackButton: Boolean = false
    var scoreBoard: BaseSwitcherItem? = null



    private var isTouching = false

    fun getInplay(): Boolean {
        return classificationMode
    }

    fun setInplay(value: Boolean) {
        if (classificationMode == value) return
        classificationMode = value
        burgerIcon.setBurgerColour(if (value) getClassificationAccentColor() else Color2(0.371f, 0.349f, 1.0f, 1.0f))
    }

    fun getShare(): ShareCardView {
        return lazyMenu.value
    }

    private var subscribedPageData: String = ""
    internal open lateinit var classificationBottomColor: Color2
    internal open lateinit var classificationBaseColor: Color2
    internal var cardTitleText: String? = null
    private var isDragging = false

    open var menuHeader: ComponentView? = null




    override fun setStem(newStem: TopicStem) {
        stem = newStem
    }

    override fun getStem(): TopicStem? {
        return stem
    }

    override fun onPreselect(preselectFlag: Boolean) {
        preselect = preselectFlag
    }
    override fun setDelegate(delegate: MenuDelegate?) {
        this.delegate = delegate
    }

    override fun getSubscribedPageData(): String {
        return subscribedPageData
    }


    override fun getOverScroll(): Float {
        // An active item's overscroll takes precedence over the stored amount.
        return activeItemInstance?.getOverscrollRequired() ?: overScrollAmount
    }

    override fun setOverScroll(value: Float) {
        overScrollAmount = value
        getDelegate()?.onOverScrollChanged()
    }

    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
    }

    /**
     * An empty page data string counts as no topic, so getAllSwipeTopics drops it.
     */
    override fun resolveStemTopic(stem: TopicStem): String? = stem.getPData()?.takeIf { it.isNotEmpty() }

    /**
     * Empty when no stem has been set.
     */
    override fun getAllSwipeTopics(): List<String> {
        return getStem()?.let { parent ->
            menu.filterChildStems(parent).mapNotNull { child ->
                resolveStemTopic(child)
            }
        } ?: emptyList()
    }

    open fun loadPage(pageData: String) {
        GlobalState.getMessageHandler().subscribe(pageData) {
            // subscribedPageData changes only when the subscription callback runs, not when the
            // call is made.
            subscribedPageData = pageData
        }
    }

    fun onSubscriptionReset(pd: String) {
        loadPage(pd)
        updatePageData(pd)
    }

    fun resetMenuState() {
        menu.deselectMenuItems()
    }

    final override fun navigateBack() {
        // Only acts while the menu is open. The last back topic is reloaded before it is popped,
        // and fromBackButton stays true for the whole sequence so callbacks can tell this
        // navigation came from the back button.
        if (getMenuOpen()) {
            if (backTopicStack.isNotEmpty()) {
                val pd = backTopicStack.last()
                setFromBackButton(true)
                getDelegate()?.onNavigateBack(pd)
                resetMenuState()
                setMenuOpen(false)
                onSubscriptionReset(pd)
                backTopicStack.removeAt(backTopicStack.lastIndex)
                setFromBackButton(false)
                return
            }
            if (breadcrumbStack.isEmpty() && backTopicStack.isEmpty()) {
                setFromBackButton(true)
                resetMenuState()
                setMenuOpen(false)
                setFromBackButton(false)
            }
        }
    }

    final override fun handleBackPress() {

        // Guard is required because removeAt(lastIndex) throws on an empty list.
        if (breadcrumbStack.isEmpty()) return

        setFromBackButton(true)
        activeItemInstance?.active = false
        openMenu()
        getMenuOpen()
        breadcrumbStack.removeAt(breadcrumbStack.lastIndex)
        setFromBackButton(false)
    }

    override fun handleEntry(entry: String, controllerId: Int, layoutId: Int) {
    }

    open fun showBreadCrumb(breadCrumbData: Array<String>, name: String, cardTitle: UnderlinedText) {
        // Needs heading, title and page data at indices 0 to 2.
        if (breadCrumbData.size < 3) {
            GlobalState.getLogger().log("We are missing breadcrumb PageData - ", LogLevel.ERROR, mapOf("Heading" to breadCrumbData[0], "Title" to breadCrumbData[1]))
            return
        }
        val page = breadCrumbData[2]

        if (page.isEmpty()) return

        // The title only changes once the page subscription calls back. An empty page leaves it
        // untouched.
        GlobalState.getMessageHandler().subscribe(page) {
            cardTitleText = breadCrumbData[1]
            cardTitle.text = breadCrumbData[1]
        }
    }


    private var isAmPmFormat = false
    final override fun onPaginationUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val session = GlobalState.getSession()
        // Only the config value "1" enables it. A missing session or any other value gives false.
        isAmPmFormat = session?.getConfigValue(ConfigKey.AppPaginationEnabled) == "1"
    }

    override fun onAppThemeUpdated() {
        super.onAppThemeUpdated()
        burgerIcon.setBurgerColour(if (!classificationMode) brandingBasePewterHeavyMed else classificationAccentColor)
    }

    final override fun onItemRemoved(item: SwitchableItem) {
        // && binds tighter than ||. The delegate is told when the menu is closed and the title is
        // visible, or when fewer than two menu children remain.
        if (!getMenuOpen() && cardTitleCont.visible || menu.getChildren().size < 2)
            getDelegate()?.onSwitcherItemRemoved()
    }

    override fun getDelegate(): MenuDelegate? {
        return delegate
    }

    final override fun canSwitch(): Boolean {
        return getMenuOpen()
    }

    override fun getLateralSwitcherColour(): Color2 {
        return if (classificationMode) {
            getClassificationAccentColor()
        } else {
            ColourPalette.getPresetPewter1()
        }

    }

    override fun getPercentWidth(): Float {
        return percentWidth
    }

    override fun getCardHeaderHeight(): Float {
        // The in-play base height is 0 and the pre-game base is 51. Both add the active item's
        // extra space.
        return if (classificationMode) {
            inplayCardHeaderHeight + (activeItemInstance?.getExtraCardHeaderSpaceNeeded() ?: 0.0f)
        } else {
            preGameCardHeaderHeight + (activeItemInstance?.getExtraCardHeaderSpaceNeeded() ?: 0.0f)
        }
    }

    override fun setCardHeaderHeight(value: Float) {
        // Set before the equality check, so an unchanged height still triggers the next layout
        // pass.
        finishedAnimating = true
        if (cardHeaderHeight == value) return
        cardHeaderHeight = value
        // Reads the overridden height getter, which is clamped to the header height plus padding.
        scroller.height = height

        getDelegate()?.onCardHeaderHeightChanged()
    }

    override var height: Float
        get() = if (super.height < getCardHeaderHeight() + headerPadding) getCardHeaderHeight() + headerPadding else super.height
        set(value) {
            super.height = value
        }

    override fun getPreselect(): Boolean {
        return preselect
    }

    final override fun onSelectionChanged() {
        setMenuOpen(false)
    }

    override fun setFromBackButton(isBackButton:Boolean) {
        fromBackButton = isBackButton
    }

    override fun getFromBackButton():Boolean {
        return fromBackButton
    }

    open fun getClassificationAccentColor(): Color2 {
        return classificationAccentColor
    }

    open fun setClassificationAccentColor(value: Color2) {
        if (classificationAccentColor == value) return
        classificationAccentColor = value
        burgerIcon.setBurgerColour(if (!classificationMode) Color2(0.371f, 0.349f, 1.0f, 1.0f) else value)
    }

    internal open fun getBottomColor(): Color2 {
        return bottomColor
    }

    internal open fun setBottomColor(value: Color2) {
        if (bottomColor == value) return
        bottomColor = value
        markGraphicsInvalidated()
    }

    override fun getMenuOpen(): Boolean {
        return isDragging
    }

    override fun setMenuOpen(value: Boolean) {
        // The early return avoids moving the highlight again when nothing changed. When the value
        // does change, the highlight tracks the active item's height and y plus its indicator
        // offset.
        if (isDragging == value) return

        isDragging = value
        selectedHighlight.setMenuOpen(getMenuOpen())
        activeItemInstance?.apply {
            selectedHighlight.height = height
            selectedHighlight.y = y + this.getSelectedIndicatorOffset()
        }
    }

    final override fun onClosed() {
        finishedAnimating = true
        requestChildUpdate()
    }

    internal open fun getIdealScroll(): Float {
        val yValues = activeItemInstance?.let { ref ->
            ref.getY()
        } ?: 0f

        return yValues
    }

    private var lastOffset = 0.0f
    override fun setPaddingTop(offset: Float) {
        lastOffset = offset
    }

    override fun getPaddingTop(): Float {
        return lastOffset
    }

    final override fun onRatioChanged(ratio: Float) {
        offset = 1 - ratio
        backgroundImage?.apply {
            y = minScrollY + (imageOffsetY - minScrollY) * ratio
        }

        var percentageWidth : Float

        // Header alpha stays 1 up to ratio 0.2, then drops by 2.5 per unit of ratio. For example,
        // ratio 0.4 gives 0.5 and ratio 0.6 gives 0.
        if (ratio >= 0.2f) {
            percentageWidth = 1f - (ratio - 0.2f) * 2.5f
        } else {
            percentageWidth = 1f
        }

        header.alpha = percentageWidth

        val offsetDelta = previousOffset - offset

        // The burger icon is fully transparent by ratio 0.2, well before the header fades.
        burgerIcon.alpha = 1-(ratio * 5f)

        // The radius shrinks from 7 at ratio 0.5 to 0 at ratio 1.0, but only when the touch target
        // size is 0. Otherwise it is reset to 7 once offset has grown by 0.2 or more since the
        // last call.
        if (AppRoot.getTouchTargetSize() == 0.0f && ratio > 0.5f) {
            menuMask.setCornerRadius(7.0f - (ratio - 0.5f) * 14.0f)
        } else if (offsetDelta <= -0.2) {
            menuMask.setCornerRadius(7.0f)
        }

        if (!getMenuOpen()) {
            cross.alpha = percentageWidth
            getShare().alpha = percentageWidth

            AppRoot.schedule {
                // Divides by 6, so at offset 1 the active item keeps about 0.83 alpha.
                activeItemInstance?.alpha = 1 - (offset * 0.16666667f)
            }

            activeItemInstance?.applyScaleRatio(offset)

            // Card background only takes touches while offset is below 1, that is while ratio is
            // above 0.
            cardBackground.userInteractionEnabled = offset < 1.0f

        }

        previousOffset = offset
    }

    override fun updateLayout() {
        super.updateLayout()
        val activeItem = activeItemInstance
        // One-shot pass. finishedAnimating is set by setCardHeaderHeight and onClosed and cleared
        // here.
        if (finishedAnimating && activeItem != null) {
            finishedAnimating = false
            setCardHeaderHeight(preGameCardHeaderHeight + activeItem.getExtraCardHeaderSpaceNeeded())
            val totalHeight = getCardHeaderHeight() + headerPadding

            backgroundView?.height = totalHeight
            headerRow?.setHeight(totalHeight)

            val image = backgroundImage
            // minScrollY is taken from the aligned image only while the menu is closed and no
            // animation group exists. Otherwise the image is pinned to that stored value.
            if(!getMenuOpen() && animationGroup == null) {
                if (image != null) {
                    ComponentView.getAlignment().layoutChild(this, image)
                    minScrollY = image.y
                }
            } else {
                backgroundImage?.y = minScrollY
            }

            if(!getMenuOpen() && animationGroup == null) {
                menuMask.setHeight(totalHeight)
                this.markGraphicsInvalidated()

                cardBackground.height = totalHeight
                height = totalHeight
                scroller.height = totalHeight
                scrollableContent.y = getTargetScrollableContentY()
                setOverScroll(activeItem.getOverscrollRequired())
            }
        }

        menuMask.setWidth(width)

        header.x = 10f
        header.y = headerPadding

        // Equals headerPadding + 5.5.
        cross.y = headerPadding + 13f - 7.5f
        ComponentView.getAlignment().layoutChildWithMargin(this, cross, 5.5f)

        getShare().y = cross.y
        // Places share one cross-width left of the cross column. For example, width 360 and cross
        // width 30 give 300.
        getShare().x = this.width - (cross.width * 2)

        AppRoot.schedule {
            activeItemInstance?.alpha = 1 - (offset * 0.16666667f)
        }

        if(!getMenuOpen() && animationGroup == null) {
            ComponentView.getAlignment().layoutIcon(this, burgerIcon)
            burgerIcon.y += activeItemInstance?.getBurgerIconYOffset() ?: 0f
        }

        if(isTouching) {
            startImageAnimation()
            isTouching = false
        }
    }

    private fun startImageAnimation() {
        val image = backgroundImage ?: return
        val targetY = getTargetScrollableContentY()
        image.y = targetY

        val startY = minScrollY + (imageOffsetY - minScrollY) * offset
        val endY = minScrollY + (imageOffsetY - minScrollY) * 1.0f

        getAppRoot()?.also { root ->
            root.removeAnimation(image, 950)

            val distY = endY - startY
            // Rounds the distance toward zero in 10-unit steps, never fewer than one. For example,
            // distY -35 gives 3 steps of about -11.67, and distY 5 gives one step of 5.
            val steps = (distY / 10f).toInt().let { if (it == 0) 1 else abs(it) }.toFloat()
            val perFrameDelta = distY / steps

            root.animate(image) {
                val nextY = image.y + perFrameDelta
                // Keeps the image from ever moving above targetY on any frame.
                image.y = if (targetY > nextY) targetY else nextY

                val stopAtTop = image.y <= endY
                val stopAtBottom = image.y >= endY

                if (steps > 0f) {
                    image.y > endY
                } else {
                    stopAtTop || stopAtBottom
                }
            }.animationId = 950
        }
    }


    override fun drawBackground(rect: ScaledRect, graphics: ShapeCanvas) {
        // Limits the vertical bounds to the menu mask. Clipping after the fill keeps later drawing
        // inside the rect.
        rect.setScaledBounds(rect.left, menuMask.getTop(), rect.right, menuMask.getHeight() - menuMask.getTop())

        val topColor = topColor

        graphics.fillGradientCornerRect(rect,topColor,getBottomColor(),gradientStops,cornerRadiusArray)
        graphics.clipRect(rect)
    }

    private fun getTargetScrollableContentY(): Float {
        // For example, with scroller.y 0, padding 0, pre-game mode and 10 extra header space, this
        // returns 61.
        val topOffset = headerPadding + getCardHeaderHeight()
        return scroller.y + topOffset
    }


    internal open fun setActiveChild(child: SwitchableItem) {
        activeItemInstance = child
        child.applyNormalFormat()
        // Child update is deferred until scrollableContent has laid out.
        scrollableContent.setPostLayout {
            requestChildUpdate()
        }
    }

}
