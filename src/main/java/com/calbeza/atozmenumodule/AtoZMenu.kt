/*
 * Builds and animates a sports classification menu: a "popular" list and an all-sports list
 * stacked with a footer inside a scroller, plus a header band with a background image, gradients,
 * a status bar cover and a cross button. Topic data arrives through the "#AL#" subscription set up
 * in loadConfig. onTopicLoaded then builds the all-sports list, rebuilds popular entries from
 * visit counts and moves favourites up. Taps flow through itemSelected/onItemSelected into
 * setActiveItem, which either opens the menu to near full height or collapses it to a header strip
 * showing only the chosen item. The open and collapse steps run as tween groups held in animation,
 * and one-shot callbacks are parked on scrollableContent.postLayout until the content has been
 * laid out.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import android.view.View
import androidx.core.view.children
import com.calbeza.activitylimitmodule.ActivityLimitManager
import com.calbeza.cardstack.CardStack
import com.calbeza.footermodule.FooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.verticalStackEqual
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import app.footer.FooterFactory
import app.theme.ThemePresets
import com.calbeza.gen6.ui.after
import renronia.MessageFlag

/**
 * Receives selection callbacks from both lists and subgroup callbacks from the expandable groups,
 * which populateAllSports wires to this instance.
 */
class AtoZMenu(context: Context) : LayoutView(context),
    OnItemTapListener,
    OnItemSelectedListener,
    AtoZSubgroupMenuDelegate {

    /**
     * Set by checkCasinoSplash when the splash stem has children. It decides whether the
     * classification with id "158" may appear in the popular list and stay in the all-sports list.
     */
    private var hasCasinoSplash = false
    private var footer: FooterView? = null
    var delegate: TopicPageListener? = null
    private var topInset = 0.0f
    /**
     * Guards fadeInBackground so its fade starts only once; createShowAnimation and
     * showBackgroundImage clear it again.
     */
    private var imageFading = false
    private var backgroundImage: BitmapImageView? = null
    /**
     * URL of the most recent image request. Downloaded bytes are shown only if they still match
     * it, and a repeated request for the same URL is skipped.
     */
    private var pendingImageUrl: String? = null
    private var activeItem: AtoZClassificationItem? = null
    /**
     * The copy of the selected classification in the other list, marked active so that
     * setActiveItem can reset it when the selection changes.
     */
    private var previousItem: AtoZClassificationItem? = null
    /**
     * The running tween group; every open and collapse stops it before building a new one.
     */
    private var animation: AnimationGroup? = null
    var contracted = false
        set(value) {
            allSportsMenu.canFavourite = !value
            field = value
        }
    private var menuHidden = false
    var noAnimation = false
    private val allSportsMenu by lazy { AtoZMenuView3(context) }
    private val popularMenu by lazy { AtoZMenuView2(context) }
    private val cross by lazy { ClearButtonView(context) }
    /**
     * Maps classification id to visit count. It is replaced from SportsConfiguration on login,
     * raised by recordClassificationVisit and saved to preferences.
     */
    var popularClassifications: MutableMap<String, Int> = LinkedHashMap()
    var favouriteClassifications: List<String> = ArrayList()
        set(value) {
            // The list view receives its own mutable copy of the new value.
            allSportsMenu.favouriteClassifications = value.toMutableList()
            field = value
        }
    /**
     * Candidates for the popular list, each pairing a stem with a count; onTopicLoaded rebuilds
     * the list from scratch so that reloads do not add to old counts.
     */
    private var popularEntries = ArrayList<PopularClassification>()
    private val scroller by lazy { ValidatedScrollView(context) }
    private val scrollableContent by lazy { LayoutView(context) }
    private val statusBarCover by lazy { StatusBarCoverView(context) }
    private val transitionView = FadeInGradientView(context)
    private val titleBar = FadeOutGradientView(context)
    /**
     * Duration passed to the animation groups and to the tweens that take an explicit duration.
     */
    private var tweenRatio = 0.5f
    private var easing: (Float) -> Float = Easing.easeInOutFunction
    /**
     * pageData of the page last shown; fadeInBackground skips the gradient fade when it contains
     * "#I^18#".
     */
    private var currentTopic = ""
    /**
     * Comma-joined pageData values of the shown popular items, built by showPopularClassifications
     * and handed out by reportPopularIds.
     */
    private var popularIds = ""
    /**
     * Keyed by the relative URL as passed in, not by the base-prefixed URL that was fetched.
     */
    private val imageCache = LinkedHashMap<String, ByteArray>()
    private var backgroundColorWash: Color2 = ThemePresets.PresetSage1
        set(value) {
            field = value
            // Forces a repaint so that onDrawGraphics fills with the new colour.
            markGraphicsInvalidated()
        }

    /**
     * titleBar and transitionView are excluded from layout because layoutForViewport sizes and
     * places them by hand. The scroller goes in after them, loadConfig subscribes next, and
     * statusBarCover is added as the last child.
     */
    override fun onFirstAttach() {
        layout = verticalStackEqual()
        percentWidth = ScreenMetrics.percentFull()
        ActivityLimitManager.getInstance().addDelegate(allSportsMenu)
        UiState.registerObserver(this) { metrics ->
            layoutForViewport(metrics)
        }
        titleBar.setX(0.0f)
        transitionView.setAlpha(0.0f)
        transitionView.setX(0.0f)
        transitionView.setY(0.0f)
        transitionView.includeInLayout = false
        titleBar.includeInLayout = false
        addChild(titleBar)
        addChild(transitionView)
        addChild(scroller)
        scroller.addChild(scrollableContent)
        loadConfig()
        addChild(statusBarCover)
    }

    /**
     * Removes the delegate that onFirstAttach registered, then runs the base pass.
     */
    override fun onLayoutPass() {
        ActivityLimitManager.getInstance().removeDelegate(allSportsMenu)
        super.onLayoutPass()
    }

    /**
     * Both subgroup callbacks are relayed to the all-sports list, passing true as the second
     * argument.
     */
    override fun onClassificationRemoved(item: AtoZClassificationItem) {
        allSportsMenu.classificationFavourited(item, true)
    }

    override fun onClassificationSelected(item: AtoZClassificationItem) {
        allSportsMenu.classificationUnfavourited(item, true)
    }

    /**
     * Stemless items are ignored, and a visit is counted only when the item arrives active. After
     * the selection is applied, every popular item with the same classification id is marked
     * active, and the last match becomes previousItem, so both lists show one selection.
     */
    override fun itemSelected(item: AtoZClassificationItem) {
        val stem = item.stem
        if (stem == null) return
        if (item.active) {
            recordClassificationVisit(stem)
        }
        menuHidden = false
        setActiveItem(item)
        for (v in popularMenu.children) {
            val n = (v as? AtoZClassificationItem)
            if (n == null) continue
            val nStemId = n.stem?.stemData?.getString(ComponentRegistry.classificationId)
            if (nStemId == stem.stemData.getString(ComponentRegistry.classificationId)) {
                n.setActiveTrue()
                previousItem = n
            }
        }
    }

    /**
     * Unlike itemSelected, this applies the selection before the stem check, so a stemless item
     * still changes selection. It then mirrors the selection into the top-level all-sports items
     * only; items nested in expandable groups are not searched.
     */
    override fun onItemSelected(item: AtoZClassificationItem) {
        menuHidden = false
        setActiveItem(item)
        val stem = item.stem
        if (stem == null) return
        if (item.active) {
            recordClassificationVisit(stem)
        }
        for (v in allSportsMenu.children) {
            val n = (v as? AtoZClassificationItem)
            if (n == null) continue
            val nStemId = n.stem?.stemData?.getString(ComponentRegistry.classificationId)
            if (nStemId == stem.stemData.getString(ComponentRegistry.classificationId)) {
                n.setActiveTrue()
                previousItem = n
            }
        }
    }

    /**
     * With an active item, this deactivates it and resets its offset and scale. The scroll reset
     * waits 0.1 seconds, and menuHidden stops openMenu from showing the cross again. With no
     * active item, only the scroll is reset, and that happens at once.
     */
    fun hideMenu() {
        val aITA_ = activeItem
        if (aITA_ != null) {
            aITA_.active = false
            aITA_.resetItemXPosition()
            aITA_.zeroScale()
            if (contracted) {
                // The item was just made inactive, so setActiveItem takes its inactive branch and
                // schedules the menu to open after the next layout.
                setActiveItem(aITA_)
            }
            after(0.1f) {
                resetScrollPosition()
            }
            cross.visible = false
            menuHidden = true
            val pI = previousItem
            if (pI == null) return
            pI.zeroScale()
            return
        }
        resetScrollPosition()
    }

    /**
     * The casino configuration request is subscribed only for casino-enabled users, and its query
     * is built from the user's country, state, language and login flag ("1" or "0"). The "#AL#"
     * subscription is always made, and it passes the loaded topic id to onTopicLoaded.
     */
    fun loadConfig() {
        if (GlobalState.user.isCasinoEnabled) {
            val countryId = GlobalState.user.countryId
            val stateId = GlobalState.user.countryStateId
            val loggedIn = if (GlobalState.user.isLoggedIn) "1" else "0"
            val languageId = GlobalState.user.languageId
            GlobalState.messageHandler.subscribe(
                "#NV_CASINO_SPLASH#",
                MessageFlag.SUPPRESS_STANDARD_QS_PARAMS,
                "/gamingservices/gam-client-gos-svcv1/gamingconfiguration?countryid=$countryId&stateid=$stateId" +
                    "&loggedin=$loggedIn&platformtypeid=4&languageid=$languageId&statuscheck=1"
            ) { key -> checkCasinoSplash(key) }
        }
        GlobalState.messageHandler.subscribe("#AL#") { topic -> onTopicLoaded(topic) }
    }

    /**
     * Sends an empty string until showPopularClassifications has built the list.
     */
    fun reportPopularIds() {
        delegate?.showTopicList(popularIds)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Keeps the cross below the status bar inset and in front of every child after each child
        // update.
        cross.y = topInset
        cross.bringToFront()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, backgroundColorWash)
    }

    /**
     * A cache hit shows the image at once and records the URL. On a miss, a request already
     * pending for the same URL is not repeated. Otherwise the base URL is prefixed and fetched,
     * and the bytes are cached under the unprefixed URL. Example: request A, then B before A
     * returns; A's bytes are cached but not shown, because B is now pending.
     */
    fun setBackgroundImageFromWebview(imageUrl: String) {
        val cachedBytes = imageCache.get(imageUrl)
        if (cachedBytes != null) {
            this.pendingImageUrl = imageUrl
            this.showBackgroundImage(cachedBytes)
            return
        }
        val pendingUrl = this.pendingImageUrl
        if (pendingUrl == imageUrl) return
        this.pendingImageUrl = imageUrl
        val loader = HttpLoader()
        val resolvedUrl = GlobalState.getBaseUrl() + imageUrl
        val opts = HttpLoader.RequestOptions()
        loader.executeRequest(resolvedUrl, opts)
        loader.bytesCallback = { bytes: ByteArray ->
            cacheImageData(imageUrl, bytes)
        }
    }

    /**
     * scrollableContent holds one postLayout at a time, so this replaces any callback pending
     * there, including those that setActiveItem installs.
     */
    override fun updateLayout() {
        super.updateLayout()
        if (footer != null) {
            scrollableContent.postLayout = {
                onFooterPostLayout()
            }
        }
    }

    /**
     * Switching to an item with a different classification id first undoes the old selection. Both
     * old items get their scale and offset reset. If the old active item sits two levels inside an
     * AtoZExpandableMenu, it goes back to x 35 and its group's button and siblings become opaque
     * again, reversing the fades from expandMenu.
     */
    private fun setActiveItem(item: AtoZClassificationItem) {
        if (activeItem != null) {
            val itemStemId = item.stem?.stemData?.getString(ComponentRegistry.classificationId)
            val activeStemId = activeItem?.stem?.stemData?.getString(ComponentRegistry.classificationId)
            if (itemStemId != activeStemId) {
                previousItem?.zeroScale()
                previousItem?.resetItemXPosition()
                activeItem?.zeroScale()
                activeItem?.resetItemXPosition()
                val c = (activeItem?.superview?.superview as? AtoZExpandableMenu)
                if (c != null) {
                    activeItem?.setX(35.0f)
                    c.container.alpha = 1.0f
                    c.button.alpha = 1.0f
                    for (v in c.container.children) {
                        if (v != activeItem) {
                            (v as View).alpha = 1.0f
                        }
                    }
                }
            }
        }
        // True for grouped items; together with "not popular and not favourited" it chooses the
        // group path (openMenuFromGroup/expandMenu) over the plain path (openMenu/closeMenu).
        val isAZResponse = item.stem?.getKey() == ComponentRegistry.classificationType
        // A deselect clears the shared style's classification, schedules the open animation for
        // after the next layout, refreshes the popular list and adds the cross only once. When
        // there are no popular entries, showPopularClassifications asks for a layout, so the
        // scheduled open still runs.
        if (!item.active) {
            AtoZMenuStyles.sharedStyle.classificationId = null
            scrollableContent.postLayout = {
                applyPostTapLayout(isAZResponse, item)
            }
            showPopularClassifications()
            if (!subviews.contains(cross)) {
                cross.includeInLayout = false
                cross.tapHandler = { closeFromCross() }
                addChild(cross)
                requestChildUpdate()
            }
            return
        }
        // Three cases: selecting a different item hides the splash image and deactivates the old
        // item; a first selection whose id is not "2" also hides it; anything else (the same item
        // again, or a first selection with id "2") fades the background in.
        if (activeItem != null && item.id != activeItem?.id) {
            hideSplash()
            activeItem?.active = false
        } else if (activeItem == null && item.id != "2") {
            hideSplash()
        } else {
            fadeInBackground()
        }
        activeItem = item
        // While the content has no height, positions cannot be measured yet, so the collapse is
        // deferred to the next layout. Otherwise it runs now: expandMenu for grouped items and
        // closeMenu for the rest.
        if (scrollableContent.height == 0.0f) {
            scrollableContent.postLayout = {
                finishSelectionLater(isAZResponse, item)
            }
        } else if (isAZResponse && !item.isPopular && !item.favourited) {
            expandMenu()
        } else {
            closeMenu()
        }
        if (activeItem?.backgroundColour != null) {
            statusBarCover.animateShown(true)
        } else if (backgroundColorWash != ThemePresets.PresetSage1) {
            statusBarCover.animateShown(false)
        }
        val pageData = item.stem?.stemData?.getString(ComponentRegistry.pageData)
        if (pageData != null) {
            delegate?.showPage(pageData)
            // The classification is the part of the page data before the first 'B'
            val pageType = pageData.split('B').first().replace("#", "")
            AppNavigationManager.instance.setClassification(pageType)
            currentTopic = pageData
        }
    }

    /**
     * Offsets are truncated to integers, and the y offset is passed through
     * ComponentView.scaleValue before scrolling. Then the active item is made active again and run
     * through setActiveItem, whose active branch collapses the menu. The controller and the
     * delegate are told the menu closed. Without an active item, only the scroll happens.
     */
    private fun closeFromCross() {
        val offsetX = scroller.contentOffset.x.toInt()
        val offsetY = scroller.contentOffset.y.toInt().toFloat()
        scroller.scrollTo(offsetX, ComponentView.scaleValue(offsetY).toInt())
        val item = activeItem
        if (item == null) return
        item.active = true
        item.setActiveTrue()
        item.animateSelection(true)
        setActiveItem(item)
        AtoZMenuController.select(item)
        delegate?.onDirection(CardStack.NavigationDirection.AtoZMenuClose)
    }

    /**
     * Returns a 0.2-second tween from 1 to 0. Subtitle items fade only the background image, while
     * other items also fade the gradient transition view. Clearing imageFading lets a later
     * fadeInBackground run again.
     */
    private fun createShowAnimation(): Tween {
        imageFading = false
        statusBarCover.animateShown(false)
        if (activeItem is SubtitleMenuItemView) {
            return createTween({ fadeBackgroundImage(it) }, { 1.0f }, { 0.0f }, 0.2f)
        }
        return createTween({ fadeBackgroundAndHeader(it) }, { 1.0f }, { 0.0f }, 0.2f)
    }

    private fun hideSplash() {
        // The cover is hidden at once, without animation. Dropping the image reference makes later
        // fades no-ops until another image is loaded.
        statusBarCover.applyShown(false)
        backgroundImage?.onLayoutPass()
        backgroundImage = null
    }

    /**
     * The new image starts transparent and outside layout. Sizing, placement and insertion happen
     * in the "backgroundImage" viewport observer (layoutBackgroundImage), which also fades it in
     * when the menu is contracted.
     */
    private fun showBackgroundImage(data: ByteArray) {
        val img = BitmapImageView(context)
        img.data = data
        backgroundImage?.onLayoutPass()
        imageFading = false
        backgroundImage = img
        img.includeInLayout = false
        img.alpha = 0.0f
        UiState.registerObserver(this, "backgroundImage") { metrics -> layoutBackgroundImage(img, metrics) }
    }

    /**
     * This picks a scroll offset that keeps the active item's title where it currently sits, then
     * animates the content from that shift back to 0 while the height grows. Example: item y 400,
     * titleTextY 20, popular height 100, maxScroll 300. The unclamped 480 clamps to scrollY 300,
     * and startY = 20 - (400 - 300 + 100) = -180, so the content slides down 180.
     */
    private fun openMenu() {
        // The delegate hears an open only when the controller reports open and not pinned; both
        // flags are then cleared.
        if (!AtoZMenuController.atoZMenuPinned && AtoZMenuController.atoZMenuOpen) {
            delegate?.onDirection(CardStack.NavigationDirection.AtoZMenuOpen)
        }
        AtoZMenuController.atoZMenuPinned = false
        AtoZMenuController.atoZMenuOpen = false
        contracted = false
        if (!menuHidden) {
            cross.visible = true
        }
        // While open, the height follows the viewport minus 51.
        UiState.registerObserver(this, "height") { metrics -> setHeight(metrics.height - 51.0f) }
        scroller.height = height
        val item = activeItem
        if (item == null) return
        val maxScroll = scrollableContent.height - scroller.height
        val popH = if (item.isPopular) 0.0f else popularMenu.height
        val scrollY = Math.max(0.0f, Math.min(item.getY() - item.titleTextY + popH, maxScroll))
        val startY = item.titleTextY - (item.getY() - scrollY + popH)
        scroller.scrollEnabled = true
        // Taps stay off until the final fade completes and onItemTapRefresh turns them back on.
        scrollableContent.userInteractionEnabled = false
        scroller.contentOffset.y = scrollY
        scrollableContent.setY(startY)
        animation?.stop()
        // The height grows from getHeaderOffset to the open height, while the cross and every
        // other item fade in from 0.
        animation = AnimationGroup(easing, tweenRatio, list = arrayOf(
            createTween({ scrollableContent.setY(it) }, { startY }, { 0.0f }, tweenRatio),
            createTween({ setHeight(it) }, { getHeaderOffset() }, { height }, tweenRatio),
            createTween({ cross.setAlpha(it) }, { 0.0f }, { 1.0f }, tweenRatio),
            createShowAnimation(),
            createTween({ fadeItemsExcept(item, it) }, { 0.0f }, { 1.0f }, tweenRatio).also { fade ->
                fade.onComplete { onItemTapRefresh(this) }
            }
        ))
        cross.tapHandler = { closeFromCross() }
        GlobalState.listener?.hide()
    }

    /**
     * The open path for an item nested in an expandable group. Its position is the group's y plus
     * the item's y plus the group button height, measured after forced validation so the heights
     * are current. If the item is not nested, it returns before any scroll or animation change.
     * The item slides from x 0 back to its indent of 35.
     */
    private fun openMenuFromGroup() {
        contracted = false
        if (!menuHidden) {
            cross.visible = true
        }
        UiState.registerObserver(this, "height") { metrics -> setHeight(metrics.height - 51.0f) }
        scroller.height = height
        val item = activeItem
        if (item == null) return
        scrollableContent.forceValidation()
        val maxScroll = scrollableContent.height - scroller.height
        val popH = if (item.isPopular) 0.0f else popularMenu.height
        val c = (item.superview?.superview as? AtoZExpandableMenu)
        if (c == null) return
        c.animationDuration = 0.5f
        c.forceValidation()
        val itemScreenY = c.getY() + item.getY()
        val itemBottom = c.button.height + itemScreenY
        val scrollY = Math.max(0.0f, Math.min(itemBottom - item.titleTextY + popH, maxScroll))
        val startY = item.titleTextY - (itemBottom - scrollY + popH)
        scroller.scrollEnabled = true
        scroller.contentOffset.y = scrollY
        scrollableContent.setY(startY)
        animation?.stop()
        scrollableContent.userInteractionEnabled = false
        animation = AnimationGroup(easing, tweenRatio, list = arrayOf(
            createTween({ scrollableContent.setY(it) }, { startY }, { 0.0f }),
            createTween({ setHeight(it) }, { getHeaderOffset() }, { height }),
            createTween({ cross.setAlpha(it) }, { 0.0f }, { 1.0f }),
            createTween({ item.setX(it) }, { 0.0f }, { 35.0f }),
            createShowAnimation(),
            createTween({ fadeOtherItemsAndResetX(item, c, it) }, { 0.0f }, { 1.0f }).also { fade ->
                fade.onComplete { onItemTapRefresh(this) }
            }
        ))
        cross.tapHandler = { closeFromCross() }
    }

    /**
     * Collapses the menu to a strip of insetTop plus HEADER_HEIGHT with only the active item
     * visible. targetY moves the content so the title lands at its titleTextY, less the popular
     * height when needed. Example: titleTextY 20, popular height 100, item y 400, scroll offset
     * 150 gives (20 - 100) - (400 - 150) = -330. The cross's tap handler is removed while
     * collapsed.
     */
    private fun closeMenu() {
        contracted = true
        val item = activeItem
        if (item == null) return
        item.setAlpha(1.0f)
        val popH = if (item.isPopular) 0.0f else popularMenu.height
        val targetScrollY = item.getY()
        val scrollOffset = scroller.contentOffset.y
        val targetY = (item.titleTextY - popH) - (targetScrollY - scrollOffset)
        animation?.stop()
        scrollableContent.userInteractionEnabled = false
        scroller.scrollEnabled = false
        if (!contracted) return
        var collapsedH = 0.0f
        cross.tapHandler = null
        // collapsedH is a captured var: the tween's end lambda reads whatever the observer has
        // stored, and setHeight in the instant branch uses the value stored so far.
        UiState.registerObserver(this, "collapsedHeight") { metrics -> collapsedH = metrics.insetTop + HEADER_HEIGHT }
        // Set by onTopicLoaded on reload; the end state is applied at once and the flag is
        // consumed.
        if (noAnimation) {
            noAnimation = false
            scrollableContent.setY(targetY)
            cross.setAlpha(0.0f)
            for (v in allSportsMenu.children) {
                if (!(v == item)) (v as View).alpha = 0.0f
            }
            for (v in popularMenu.children) {
                if (!(v == item)) (v as View).alpha = 0.0f
            }
            scrollableContent.userInteractionEnabled = true
            setHeight(collapsedH)
            scroller.height = collapsedH
            return
        }
        val currentH = height
        fadeInBackground()
        val anim = AnimationGroup(easing, tweenRatio, list = arrayOf(
            createTween({ scrollableContent.setY(it) }, { 0.0f }, { targetY }),
            createTween({ setHeight(it) }, { currentH }, { collapsedH }),
            createTween({ cross.setAlpha(it) }, { 1.0f }, { 0.0f }),
            createTween({ fadeItemsExcept(item, it) }, { 1.0f }, { 0.0f }).also { fade ->
                fade.onComplete { resetAfterCollapse(collapsedH) }
            }
        ))
        animation = anim
        GlobalState.listener?.show()
    }

    /**
     * The collapse path for items inside an expandable group; it targets topInset plus
     * HEADER_HEIGHT and slides the item from x 35 to 0. If the item is not nested, it returns
     * after setting contracted and the item's alpha, without animating.
     */
    private fun expandMenu() {
        contracted = true
        val item = activeItem
        if (item == null) return
        item.setAlpha(1.0f)
        val scrollOffset = scroller.contentOffset.y
        val popH = if (item.isPopular) 0.0f else popularMenu.height
        val expandH = topInset + HEADER_HEIGHT
        val rawParent = item.superview?.superview as? AtoZExpandableMenu
        val c: AtoZExpandableMenu
        if (rawParent != null) c = rawParent else return
        val itemScreenY = c.getY() + item.getY()
        val itemBottom = c.button.height + itemScreenY
        val targetY = (item.titleTextY - popH) - (itemBottom - scrollOffset)
        animation?.stop()
        scroller.scrollEnabled = false
        cross.tapHandler = null
        // The instant path folds the scroll offset into the content's y before zeroing the scroll.
        // It opens the group almost immediately and resets the item's x both now and 0.01 seconds
        // later, after the group has opened.
        if (noAnimation) {
            noAnimation = false
            scrollableContent.setY(targetY - scroller.contentOffset.y)
            scroller.contentOffset.y = 0.0f
            cross.setAlpha(0.0f)
            for (v in allSportsMenu.children) {
                if (!(v == item)) (v as View).alpha = 0.0f
            }
            c.setAlpha(1.0f)
            if (!c.open) {
                c.animationDuration = 0.01f
                c.open = true
                after(0.01f) { item.setX(0.0f) }
            }
            item.setX(0.0f)
            item.setAlpha(1.0f)
            c.button.setAlpha(0.0f)
            for (v in c.container.children) {
                if (!(v == item)) (v as View).alpha = 0.0f
            }
            for (v in popularMenu.children) {
                if (!(v == item)) (v as View).alpha = 0.0f
            }
            scrollableContent.userInteractionEnabled = true
            setHeight(expandH)
            scroller.height = expandH
            scrollableContent.forceValidation()
            return
        }
        scrollableContent.userInteractionEnabled = false
        val currentH = height
        val itemSuper = item.superview
        val superW = if (itemSuper != null) itemSuper.width else item.width
        // The item is stretched to its parent's width before it slides left.
        item.setWidth(superW)
        val anim = AnimationGroup(easing, tweenRatio, list = arrayOf(
            createTween({ scrollableContent.setY(it) }, { 0.0f }, { targetY }),
            createTween({ setHeight(it) }, { currentH }, { expandH }),
            createTween({ cross.setAlpha(it) }, { 1.0f }, { 0.0f }),
            createTween({ item.setX(it) }, { 35.0f }, { 0.0f }),
            createTween({ fadeOtherItems(item, c, it) }, { 1.0f }, { 0.0f }).also { fade ->
                fade.onComplete { setHeightFinal(expandH) }
            }
        ))
        animation = anim
        GlobalState.listener?.show()
    }

    /**
     * Entries are sorted by count in descending order, and at most six positions are walked.
     * Entries with id "158" (unless the splash exists), or flagged hidden or excluded, are skipped
     * but still use a position, so fewer than six may be shown. A comma follows each added entry
     * in positions 0 to 4; six shown entries give "a,b,c,d,e,f".
     */
    private fun showPopularClassifications() {
        if (!popularEntries.isEmpty()) {
            addPopularMenu()
            popularEntries.sortByDescending { it.count }
            popularIds = ""
            var i = 0
            val it = popularEntries.iterator()
            while (it.hasNext()) {
                val c = it.next()
                val next = i + 1
                if (next > 6) break
                if (hasCasinoSplash || c.stem.stemData.getString(ComponentRegistry.classificationId) != "158") {
                    if (c.stem.stemData.getString(ComponentRegistry.hidden) != "1" &&
                        c.stem.stemData.getString(ComponentRegistry.getExcludedKey()) != "1"
                    ) {
                        popularMenu.addPopularItem(c.stem, i)
                        popularIds = (popularIds + c.stem.stemData.getString(ComponentRegistry.pageData))
                        if (next < 6) {
                            popularIds += ","
                        }
                    }
                }
                i = next
            }
            // Keep at most six entries in the popular menu
            while (popularMenu.children.count() > 6) {
                val extra = popularMenu.children.last() as ComponentView
                extra.onLayoutPass()
            }
        }
        else {
            // With no popular entries the content is laid out again instead (its postLayout runs).
            scrollableContent.requestLayoutIfNeeded()
        }
    }

    /**
     * The popular menu is inserted once, at index 0, so it sits above the all-sports list; the
     * heading is set up at that moment.
     */
    private fun addPopularMenu() {
        if (!scrollableContent.children.contains(popularMenu)) {
            allSportsMenu.setupHeading()
            popularMenu.delegate = this
            scrollableContent.insertChild(popularMenu, 0)
        }
    }

    /**
     * Counts the topic's children and grandchildren only; deeper levels are not visited.
     */
    private fun countPopularClassifications(stem: TopicStem) {
        for (child in stem.childList) {
            countClassification(child)
            if (child.childList.size > 0) {
                for (grandChild in child.childList) {
                    countClassification(grandChild)
                }
            }
        }
    }

    /**
     * Only stems whose id has a stored frequency take part. A known stem (compared by stem, not by
     * id) gets one more count; a new one starts at the stored frequency. Example: frequency 3,
     * first seen gives 3, seen again gives 4.
     */
    private fun countClassification(stem: TopicStem) {
        val stemId = stem.stemData.getString(ComponentRegistry.classificationId).orEmpty()
        val freq = popularClassifications.get(stemId)
        if (freq == null) return
        for (entry in popularEntries) {
            if (entry.stem == stem) {
                entry.count += 1
                return
            }
        }
        popularEntries.add(PopularClassification(stem, freq))
    }

    /**
     * Only stems with both a page type and a classification id are counted. Example: a stored
     * count of 2 becomes 3, the matching popular entry rises by one, and the whole map is saved.
     */
    private fun recordClassificationVisit(stem: TopicStem) {
        val pageType = stem.stemData.getString(ComponentRegistry.pageType)
        if (pageType != null) {
            val freqKey = stem.stemData.getString(ComponentRegistry.classificationId)
            if (freqKey != null) {
                val visits = (popularClassifications[freqKey] ?: 0) + 1
                popularClassifications[freqKey] = visits
                countClassification(stem)
                UserPreferences.setMapPref(
                    PreferenceKey.FREQUENTLY_VISITED,
                    popularClassifications
                )
            }
        }
    }

    private fun resetScrollPosition() {
        scroller.scrollTo(0, 0)
    }

    private fun fadeBackgroundAndHeader(progress: Float) {
        backgroundImage?.setAlpha(progress)
        transitionView.setAlpha(progress)
    }

    private fun fadeBackgroundImage(progress: Float) {
        backgroundImage?.setAlpha(progress)
    }

    private fun applyTransitionAlpha(alpha: Float) {
        transitionView.setAlpha(alpha)
    }

    /**
     * One-shot open callback, cleared after use so that later layouts do not run it again.
     */
    private fun applyPostTapLayout(isAZResponse: Boolean, item: AtoZClassificationItem) {
        if (isAZResponse && !item.isPopular && !item.favourited) {
            openMenuFromGroup()
        } else {
            openMenu()
        }
        scrollableContent.postLayout = null
    }

    /**
     * One-shot collapse callback used when the selection arrived before the content had a height.
     */
    private fun finishSelectionLater(isAZResponse: Boolean, item: AtoZClassificationItem) {
        if (isAZResponse && !item.isPopular && !item.favourited) {
            expandMenu()
        } else {
            closeMenu()
        }
        scrollableContent.postLayout = null
    }

    private fun onTopicLoaded(pageId: String) {
        val topicStem = GlobalState.store.findStem(pageId)
        if (topicStem == null) return
        val configStore = GlobalState.session
        if (configStore != null) {
            val lottoFilter = configStore.get(ConfigKey.AzLottoFilter)
            if (lottoFilter != null && lottoFilter.contains("8.0.44.00-row")) {
                for (childStem in topicStem.childList) {
                    val childStemId = childStem.stemData.getString(ComponentRegistry.classificationId)
                    if (childStemId == "6") {
                        childStem.stemData.putString(ComponentRegistry.hidden, "1")
                    }
                }
            }
        }
        if (GlobalState.user.isLoggedIn) {
            popularClassifications = SportsConfiguration.frequentClassificationsMap
            val favs = SportsConfiguration.favouriteClassifications
            favouriteClassifications = favs.distinct().toMutableList()
            UserPreferences.setListPref(
                PreferenceKey.FAVORITED_CLASSIFICATIONS,
                favouriteClassifications
            )
        }
        populateAllSports(topicStem)
        // The popular list is rebuilt only when frequencies exist; otherwise the earlier entries
        // stay.
        if (!popularClassifications.isEmpty()) {
            popularEntries = ArrayList()
            countPopularClassifications(topicStem)
            showPopularClassifications()
        }
        val cachedActiveItem = activeItem
        // An existing selection is restored after layout, without animation, on the list that
        // holds it: popular items via popularMenu, others via scrollableContent.
        if (cachedActiveItem != null) {
            noAnimation = true
            if (cachedActiveItem.isPopular) {
                popularMenu.postLayout = {
                    selectPopularItemWrap(this, cachedActiveItem, topicStem)
                }
            }
            else {
                scrollableContent.postLayout = {
                    deselectInAllSports(this, cachedActiveItem)
                }
            }
        }
        for (v in allSportsMenu.children) {
            // Items with id "158" are removed unless the casino splash exists and casino is
            // enabled.
            if (hasCasinoSplash && GlobalState.user.isCasinoEnabled) continue
            val n = (v as? AtoZClassificationItem)
            if (n == null) continue
            val nStemId = n.stem?.stemData?.getString(ComponentRegistry.classificationId)
            if (nStemId == "158") {
                n.onLayoutPass()
            }
        }
        // Favourites are moved in favourite order to just after the unfavouritable leading items,
        // starting one slot further on. Matching top-level items that are not hidden or excluded
        // are marked and moved, while hidden or excluded top-level items are passed to
        // onLayoutPass. Matching items nested in group containers are also moved to the top level.
        var insertPosition = allSportsMenu.unfavouritableItemCount + 1
        for (group in favouriteClassifications) {
            for (v in allSportsMenu.children) {
                val n = (v as? AtoZClassificationItem)
                if (n != null) {
                    val hidden = n.stem?.stemData?.getString(ComponentRegistry.hidden)
                    if (hidden != "1") {
                        val excluded = n.stem?.stemData?.getString(ComponentRegistry.getExcludedKey())
                        if (excluded != "1") {
                            val nStemId = n.stem?.stemData?.getString(ComponentRegistry.classificationId)
                            if (nStemId == group) {
                                n.markFavourited()
                                n.onLayoutPass()
                                allSportsMenu.insertChild(n, insertPosition)
                                insertPosition++
                            }
                            continue
                        }
                    }
                    n.onLayoutPass()
                    continue
                }
                val c2 = (v as? AtoZExpandableMenu)
                if (c2 != null) {
                    for (child in c2.children) {
                        val container = (child as? AtoZMenuContainer)
                        if (container == null) continue
                        for (nested in container.children) {
                            val nestedItem = (nested as? AtoZClassificationItem)
                            if (nestedItem == null) continue
                            val nestedStemId = nestedItem.stem?.stemData?.getString(ComponentRegistry.classificationId)
                            if (nestedStemId == group) {
                                nestedItem.markFavourited()
                                nestedItem.onLayoutPass()
                                allSportsMenu.insertChild(nestedItem, insertPosition)
                                insertPosition++
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The footer is created once, reused, and added after the list so it sits below it.
     */
    private fun populateAllSports(topicStem: TopicStem) {
        this.layout = verticalStackEqual()
        allSportsMenu.stem = null
        allSportsMenu.activeStem = topicStem
        allSportsMenu.delegate = this
        allSportsMenu.percentWidth = ScreenMetrics.percentFull()
        scrollableContent.addChild(allSportsMenu)
        if (footer == null) {
            footer = FooterFactory.createFooter(context)
        }
        val f = footer
        if (f != null) {
            f.onLayoutPass()
            scrollableContent.addChild(footer ?: return)
        }
        allSportsMenu.attachStem(topicStem)
        // Leading items that are not hidden and cannot be favourited
        var unfavouritableCount = 0
        for (child in topicStem.childList) {
            val stemData = child.stemData
            if (stemData.getString(ComponentRegistry.hidden) != "1" &&
                child.stemData.getString(ComponentRegistry.getExcludedKey()) != "1"
            ) {
                if (child.stemData.getString(ComponentRegistry.pageType) != null) {
                    val childStemId = child.stemData.getString(ComponentRegistry.classificationId)
                    if (childStemId == null || !childStemId.startsWith("SE")) break
                }
                unfavouritableCount++
            }
        }
        allSportsMenu.unfavouritableItemCount = unfavouritableCount
        // Each expandable group's container gets the group's stem and this menu as its delegates,
        // with the group as parent delegate.
        for (v in allSportsMenu.children) {
            val c = (v as? AtoZExpandableMenu)
            if (c == null) continue
            c.container.stem = c.stem
            c.container.allSportsMenuDelegate = this
            c.container.subgroupMenuDelegate = this
            c.container.subgroupMenuParentContainerDelegate = c
        }
        UiState.registerObserver(this, "display") {
            scroller.markSizeDirty()
        }
    }

    /**
     * Runs after the popular menu's layout on reload. It clears the first popular item with the
     * same id, marks the same classification active in the all-sports list and records it as
     * previousItem, then clears the callback.
     */
    private fun selectPopularItemWrap(f: AtoZMenu, n: AtoZClassificationItem, topicStem: TopicStem) {
        for (v in f.popularMenu.children) {
            val n2 = (v as? AtoZClassificationItem)
            if (n2 != null && n2.id == n.id) {
                n2.active = false
                n2.setSelectionVisible(false)
                break
            }
        }
        for (v in f.allSportsMenu.children) {
            val n2 = (v as? AtoZClassificationItem)
            if (n2 == null) continue
            val nStemId = n2.stem?.stemData?.getString(ComponentRegistry.classificationId)
            if (nStemId == n.stem?.stemData?.getString(ComponentRegistry.classificationId)) {
                n2.setActiveTrue()
                f.previousItem = n2
            }
        }
        f.popularMenu.postLayout = null
    }

    /**
     * A top-level match is cleared directly. A nested match first opens its group almost instantly
     * and validates it, so the item has a layout before its selection is cleared.
     */
    private fun deselectInAllSports(f: AtoZMenu, n: AtoZClassificationItem) {
        for (v in f.allSportsMenu.children) {
            val n2 = (v as? AtoZClassificationItem)
            if (n2 != null && n2.id == n.id) {
                n2.active = false
                n2.setSelectionVisible(false)
                break
            }
        }
        for (v in f.allSportsMenu.children) {
            val c2 = (v as? AtoZExpandableMenu)
            if (c2 == null) continue
            for (nested in c2.container.children) {
                val n2 = (nested as? AtoZClassificationItem)
                if (n2 == null || n2.id != n.id) continue
                c2.animationDuration = 0.01f
                c2.open = true
                c2.container.forceValidation()
                n2.active = false
                n2.setSelectionVisible(false)
                break
            }
        }
        f.scrollableContent.postLayout = null
    }

    /**
     * End of the open animations: taps are allowed again and the content is validated.
     */
    private fun onItemTapRefresh(f: AtoZMenu) {
        f.scrollableContent.userInteractionEnabled = true
        f.scrollableContent.forceValidation()
    }

    private fun cacheImageData(url: String, bytes: ByteArray) {
        imageCache[url] = bytes
        // Bytes for a URL that is no longer pending are cached but not shown.
        if (url == pendingImageUrl) showBackgroundImage(bytes)
    }

    /**
     * Scales the image so its height equals insetTop plus HEADER_HEIGHT; aspect is then the scaled
     * width. Example: natural 600 by 300 with inset 20 gives target 100 and width 600 / (300 /
     * 100) = 200. With both natural sizes zero the result is NaN and sizing is skipped. The image
     * is right-aligned and inserted at index 0, behind the other children.
     */
    private fun layoutBackgroundImage(img: BitmapImageView, metrics: ViewportMetrics) {
        val naturalHeight = img.naturalHeight
        val aspect = img.naturalWidth / (naturalHeight / (metrics.insetTop + HEADER_HEIGHT))
        if (!aspect.isNaN()) {
            img.resize(metrics.insetTop + HEADER_HEIGHT, aspect)
            img.setY(0.0f)
            val width = width
            img.setX(getX() - img.width + width)
        }
        insertChild(img, 0)
        if (contracted) fadeInBackground()
    }

    /**
     * The menu height follows the viewport only while open. The gradient spans 45% of the width,
     * and the 25-high title bar sits at the bottom of the header band. Example: inset 20 gives a
     * band of 100 and a title bar at y 75.
     */
    private fun layoutForViewport(metrics: ViewportMetrics) {
        scrollableContent.layout = verticalStack(0.0f, metrics.insetTop, 10.0f, 30.0f)
        topInset = metrics.insetTop
        requestChildUpdate()
        scrollableContent.percentWidth = ScreenMetrics.fullWidth
        scroller.percentWidth = ScreenMetrics.percentFull()
        if (!contracted) {
            setHeight(metrics.height - 51.0f)
        }
        scroller.height = height
        transitionView.setHeight(metrics.insetTop + HEADER_HEIGHT)
        transitionView.setWidth(metrics.width * 0.45f)
        titleBar.setWidth(metrics.width)
        titleBar.setHeight(25.0f)
        titleBar.y = metrics.insetTop + HEADER_HEIGHT - titleBar.height
        // Narrow screens shift the background image further right
        var imageOffset = 0.0f
        // Example: a 600-wide viewport places the image 150 further right than a 1024-wide one.
        if (metrics.width < 768.0f) {
            imageOffset = 150.0f
        }
        val image = backgroundImage
        if (image != null) {
            val width = width
            image.setX(getX() - image.width + width + imageOffset)
            image.setY(getY() - image.height + (metrics.insetTop + HEADER_HEIGHT))
        }
    }

    /**
     * A no-op without an image or while a fade is in progress. It shows the cover and the image at
     * full alpha. Subtitle items keep the gradient hidden, and topics containing "#I^18#" leave it
     * as it is. Otherwise the gradient tweens from 0 to 1 over 0.3 with the menu's easing.
     */
    private fun fadeInBackground() {
        val bgImg = backgroundImage ?: return
        if (imageFading) return
        imageFading = true
        statusBarCover.animateShown(true)
        bgImg.setAlpha(1.0f)
        if (activeItem is SubtitleMenuItemView) {
            transitionView.setAlpha(0.0f)
            return
        }
        if (currentTopic.contains("#I^18#")) return
        createTween({ applyTransitionAlpha(it) }, { 0.0f }, { 1.0f }, 0.3f, easing, 0.2f)
    }

    /**
     * End of the expand animation: enables taps and fixes the final heights.
     */
    private fun setHeightFinal(height: Float) {
        scrollableContent.userInteractionEnabled = true
        this.setHeight(height)
        scroller.height = height
    }

    private fun fadeOtherItems(item: AtoZClassificationItem, parent: AtoZExpandableMenu, alpha: Float) {
        for (v in allSportsMenu.children) {
            if (!(v == item)) {
                (v as View).alpha = alpha
                continue
            }
            if (v is AtoZExpandableMenu) {
                v.button.setAlpha(alpha)
            }
        }
        parent.setAlpha(1.0f)
        parent.button.setAlpha(alpha)
        for (v in parent.container.children) {
            if (!(v == item)) (v as View).alpha = alpha
        }
        for (v in popularMenu.children) {
            if (!(v == item)) (v as View).alpha = alpha
        }
    }

    /**
     * Same as fadeOtherItems, but siblings inside the group also return to x 35 as they fade in
     * during an open.
     */
    private fun fadeOtherItemsAndResetX(item: AtoZClassificationItem, parent: AtoZExpandableMenu, alpha: Float) {
        for (v in allSportsMenu.children) {
            if (!(v == item)) {
                (v as View).alpha = alpha
                continue
            }
            if (v is AtoZExpandableMenu) {
                v.button.setAlpha(alpha)
            }
        }
        parent.setAlpha(1.0f)
        parent.button.setAlpha(alpha)
        for (v in parent.container.children) {
            if (!(v == item)) {
                (v as View).alpha = alpha
                (v as? AtoZClassificationItem)?.setX(35.0f)
            }
        }
        for (v in popularMenu.children) {
            if (!(v == item)) (v as View).alpha = alpha
        }
    }

    /**
     * Touches only top-level items of both lists; items inside groups are left as they are.
     */
    private fun fadeItemsExcept(item: AtoZClassificationItem, alpha: Float) {
        for (v in allSportsMenu.children) {
            if (!(v == item)) (v as View).alpha = alpha
        }
        for (v in popularMenu.children) {
            if (!(v == item)) (v as View).alpha = alpha
        }
    }

    private fun getHeaderOffset(): Float {
        // Header plus inset plus the 25-high title bar; an inset of 20 gives 125, where the open
        // animation starts.
        return (HEADER_HEIGHT + topInset + 25)
    }

    /**
     * End of the collapse animation: enables taps and fixes the collapsed heights.
     */
    private fun resetAfterCollapse(collapsedH: Float) {
        scrollableContent.userInteractionEnabled = true
        this.setHeight(collapsedH)
        scroller.height = collapsedH
    }

    /**
     * One-shot: registers the footer width observer, then clears the callback.
     */
    private fun onFooterPostLayout() {
        UiState.registerObserver(this, "footer") { metrics -> layoutFooterWidth(metrics) }
        scrollableContent.postLayout = null
    }

    private fun layoutFooterWidth(metrics: ViewportMetrics) {
        footer?.width = metrics.width
        footer?.x = 0.0f
    }

    /**
     * The message key is unused; the flag is only ever set to true here, never cleared.
     */
    private fun checkCasinoSplash(key: String) {
        val ts = GlobalState.store.findStem("#NV_CASINO_SPLASH#")
        if (ts == null) return
        if (ts.childList.size > 0) {
            hasCasinoSplash = true
        }
    }

    companion object {
        /**
         * An Int, promoted to Float wherever it is added to insets.
         */
        const val HEADER_HEIGHT = 80
    }
}
