/*
 * Builds and drives the collapsible header of a card. The collapsed view shows the active page of
 * an observed switcher stem, and a menu of that stem's pages animates open over it. Assigning stem
 * registers the view as the stem's delegate and caches its descendants, which getAdjacentItems and
 * buildStemSlice turn into previous, current and next swipe topics. onNavigate and
 * selectItemByTopic choose how the collapsed header is built: a FixtureCardView through
 * renderEnhancedHeader, a renderer from RendererRegistry, or a reflectively built prematch item.
 * updateMenu, openMenu and closeMenu fill the menu and animate it with AnimationGroup tweens, and
 * updateActiveItem subscribes to the chosen page, recomputes height and colours, records back
 * history and collapses the menu. The companion object holds state shared by all instances,
 * including headerPadding, the staticItems list and a header image cache backed by BinaryCache and
 * stored preferences.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.y

import com.calbeza.gen6.ui.x

import android.content.Context
import android.os.Bundle
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.sharemodule.ShareCardView
import kotlin.reflect.KClass
import app.theme.ThemePresets
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.DeviceType
import android.view.View
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.validation.NestLeveler
import kotlin.reflect.full.primaryConstructor
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.ui.Edge
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2 as PreferenceModel
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import logging.LogLevel
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import kotlin.math.abs
import android.graphics.drawable.GradientDrawable
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.util.BinaryCache
import app.cardconfig.LifecycleListener
import switcher.MenuDelegate
import switcher.SwitcherView

/**
 * Lateral switcher view bound to a switcher stem and its descendant stems.
 */
open class LateralSwitcher2(context: Context) : SwitcherView(context), CardActionListener, SwitcherDelegate, StemListener, StemObserver, LifecycleListener, Refreshable2 {
    /**
     * Everything here is shared by every switcher instance. Mutable values such as headerPadding,
     * barHeight and staticItems are written by one instance and seen by the others.
     */
    companion object {
        const val HEADER_HEIGHT = 57f
        /**
         * Added to the header height in renderEnhancedHeader and refreshLayout, and negated in
         * onLayoutChanged, so a non-zero value shifts the whole header block.
         */
        var headerOffset = 0f
        const val MENU_ITEM_HEIGHT = 38f
        const val SCROLL_BASE_HEIGHT = 45f
        val cachedItems: Lazy<ArrayList<SwitchableItem>> = lazy {
            arrayListOf()
        }
        val scaleRange = floatArrayOf(0f, 1f)

        /**
         * Top inset of the header. It is written only from onMenuLayoutChanged and positions the
         * header text, the close cross and the menu container. It also sets the lower bound of
         * height, scroll view height and outline height through cardHeaderHeight + headerPadding.
         */
        @JvmStatic
        var headerPadding: Float = 0f
            private set

        /**
         * Recomputed on every read from the current device type: 8 on tablets, 5 otherwise.
         */
        val maxVisibleItems: Int get() = if (UiState.detectDeviceType() == DeviceType.TABLET) 8 else 5

        /**
         * Two gradient stops at 0 and 1 that drawBackground passes with topColor and bottomColor,
         * so the fill runs from one colour at the top edge to the other at the bottom edge.
         */
        private val gradientStops = floatArrayOf(0.0f, 1.0f)

        const val DEFAULT_BAR_HEIGHT = 45.0f
        /**
         * Vertical centre for the two radial blobs drawn by GradientHighlight.onChildrenUpdate.
         */
        var barHeight: Float = DEFAULT_BAR_HEIGHT

        val slotWidths: FloatArray = floatArrayOf()

        /**
         * Shared list of items tapped while already active. Each instance records its own
         * additions in ownStaticItems and removes only those in dispose, so other instances'
         * entries survive.
         */
        val staticItems: ArrayList<SwitchableItem> by lazy { arrayListOf<SwitchableItem>() }

        /**
         * Creates a new BinaryCache for each write and stores the bytes under the url as key.
         */
        private fun writeCache(ctx: Context, url: String, data: ByteArray) {
            BinaryCache(ctx).put(url, data)
        }

        /**
         * Looks up the file cache first. On a miss it falls back to the image map inside
         * HeaderImageCachePreferences. A hit there is copied into the file cache and removed from
         * the map, so later reads of the same url take the file path. It returns null when neither
         * store has the url.
         */
        private fun readCache(ctx: Context, url: String): ByteArray? {
            val file = BinaryCache(ctx).getFile(url)
            if (file.exists()) {
                return file.readBytes()
            }
            // Not in the file cache: look the image up in the stored preferences and move it to the file cache.
            val preferencesKey = HeaderImageCachePreferences::class.simpleName
            val preferences: HeaderImageCachePreferences
            // simpleName is null for anonymous or local classes. A default instance is then built
            // and used without being cached.
            if (preferencesKey == null) {
                preferences = HeaderImageCachePreferences::class.constructors.first().call()
            } else {
                // additionalPrefs is an in-memory cache keyed by class simple name, so the stored
                // JSON is parsed at most once. Missing or unparsable JSON yields a default
                // instance, which is also cached below.
                val cached = UserPreferences.additionalPrefs[preferencesKey]
                if (cached != null) {
                    preferences = cached as HeaderImageCachePreferences
                } else {
                    val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                    preferences = if (json != null) {
                        try {
                            JsonUtil.fromStringWithType(json, object : TypeToken<HeaderImageCachePreferences>() {}.type) as HeaderImageCachePreferences
                        } catch (e: Exception) {
                            HeaderImageCachePreferences::class.constructors.first().call()
                        }
                    } else {
                        HeaderImageCachePreferences::class.constructors.first().call()
                    }
                    UserPreferences.additionalPrefs[preferencesKey] = preferences
                }
            }
            val images = preferences.headerImages
            if (images != null) {
                val data = images[url]
                if (data != null) {
                    BinaryCache(ctx).put(url, data)
                    // Only the cached preferences object loses the entry. The bytes now live in
                    // the file cache checked at the top of this method.
                    images.remove(url)
                    return data
                }
            }
            return null
        }

        /**
         * False when no style map is loaded. Otherwise true when the map has an entry for the id.
         */
        private fun hasCouponHeaderConfig(classificationId: String): Boolean {
            val configs = StemLookup.getStyles() ?: return false
            return configs[classificationId] != null
        }

        /**
         * Takes the first non-blank entry of the comma-separated filter. For example " ,12/3, 45"
         * splits into " ", "12/3" and " 45", trims them, and returns "12/3". A missing or
         * all-blank filter gives an empty result.
         */
        private fun firstCategoryFilter(stem: TopicStem): String {
            val categoryFilter = stem.stemData.getString(ComponentRegistry.categoryFilter)
            return (categoryFilter ?: "").split(",").map { it.trim() }.firstOrNull { it.length > 0 } ?: ""
        }

        /**
         * True only when the style map exists and holds an entry for the key StemLookup builds
         * from the stem.
         */
        fun hasCouponHeader(stem: TopicStem): Boolean {
            if (StemLookup.getStyles() != null) {
                return hasCouponHeaderConfig(StemLookup.buildStyleKey(stem) ?: "")
            }
            return false
        }

        /**
         * Prefetches a header image without returning it. Nothing is requested when readCache
         * finds the path, which may also move it out of preferences. Otherwise the base url plus
         * the path is downloaded and the bytes are written to the file cache when the callback
         * fires.
         */
        fun loadHeaderImage(ctx: Context, path: String) {
            if (readCache(ctx, path) != null) return
            val loader = HttpLoader()
            loader.bytesCallback = { writeCache(ctx, path, it) }
            loader.executeRequest(GlobalState.getBaseUrl() + path, HttpLoader.RequestOptions())
        }

        /**
         * Routes SetCouponHeaderConfig messages from the web view to a new MessageBridge handler.
         */
        fun registerHeaderConfig(webview: BridgedWebView) {
            webview.registerMessageHandler(MessageBridge(), JsMessageType.SetCouponHeaderConfig)
        }

        /**
         * Tries three lookups in order and returns the first stem found. First the overview for
         * the category filter's topic, then a key built from the overview id, and last the list
         * stem's overview topic. For example, overview id "42", page data "x#y#B7", language 1 and
         * zone 2 give the key "OV42C7A_1_2".
         */
        fun findOverviewStem(activeItemStem: TopicStem): TopicStem? {
            val stem = findOverviewStemForTopic(firstCategoryFilter(activeItemStem))
            if (stem != null) return stem
            val overviewId = activeItemStem.stemData.getString(ComponentRegistry.overviewId)
            if (overviewId != null && overviewId.length != 0) {
                val id = activeItemStem.stemData.getString(ComponentRegistry.overviewId)
                // Without page data the method returns null here and the list-based lookup below
                // is never tried.
                val pageData = activeItemStem.stemData.getString(ComponentRegistry.pageData) ?: return null
                val parts = pageData.split("#")
                // The third "#" section with every "B" removed becomes the classification. With
                // fewer than three sections it is empty.
                val classification = if (parts.size > 2) parts[2].replace("B", "") else ""
                val languageId = GlobalState.user.languageId
                val zoneId = GlobalState.user.zoneId
                val overviewStem = GlobalState.stemRegistry.findStem("OV${id}C${classification}A_${languageId}_$zoneId")
                if (overviewStem != null) return overviewStem
            }
            // List-based fallback: the list stem is found under "L{listId}_{language}_{zone}", and
            // its overview topic is prefixed with "OV" to find the overview stem.
            val listId = activeItemStem.stemData.getString(ComponentRegistry.listId) ?: return null
            val languageId = GlobalState.user.languageId
            val zoneId = GlobalState.user.zoneId
            val listStem = GlobalState.stemRegistry.findStem("L${listId}_${languageId}_$zoneId") ?: return null
            val overviewTopic = listStem.stemData.getString(ComponentRegistry.overviewTopic)
            return GlobalState.stemRegistry.findStem("OV" + (overviewTopic ?: ""))
        }

        /**
         * Only the part before the first "/" is used. For example, topic "12/3" in zone 2 looks up
         * "OV12_2".
         */
        fun findOverviewStemForTopic(topic: String): TopicStem? {
            val id = topic.split("/")[0]
            val zoneId = GlobalState.user.zoneId
            val overviewTopic = "OV" + id + "_" + zoneId
            return GlobalState.stemRegistry.findStem(overviewTopic)
        }
    }

    /**
     * Reassigning the same stem does nothing. Otherwise the view stops being a delegate of the old
     * stem, caches the new stem's descendants for swipe lookups, and registers on the new one.
     * Setting null keeps the previous descendants list.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (value == field) return
            field?.removeDelegate(this)
            if (value != null) this.stems = value.getDescendants()
            value?.addDelegate(this)
            field = value
        }

    /**
     * Viewport height threshold used by onLayoutChanged together with scrollSlop.
     */
    private var contentHeight = 0f
    override var delegate: MenuDelegate? = null
    /**
     * Holds the collapsed active item. attachCrossLayer moves it into scrollView the first time it
     * is needed.
     */
    private var contentView = LayoutView(context)
    private var overlay: ComponentView? = null
    open var menu: LateralSwitcherView = LateralSwitcherView(context)
    open var header: BreadCrumbView = BreadCrumbView(context)
    /**
     * The item shown as active. It drives cardHeaderHeight, overScroll, idealScroll, swipe
     * matching, the selected indicator and the header alpha.
     */
    var activeItemInstance: SwitchableItem? = null
    /**
     * The item built into the collapsed header. openMenu fades it out, and detachStem and
     * onSubscriptionReset unregister it from UiState.
     */
    private var currentItemInstance: SwitchableItem? = null
    /** Background image for classification pages (null when no image is shown). */
    private var backgroundImage: BitmapImageView? = null
    open var menuHeader: ComponentView? = null
    /**
     * Set by the scoreboard paths. dispose clears its delegate.
     */
    var scoreBoard: BaseSwitcherItem? = null
    /**
     * Backing state of menuOpen.
     */
    private var isDragging = false
    /**
     * Offset from the previous onRatioChanged call, used to detect how far the ratio moved between
     * calls.
     */
    private var previousOffset = 0f
    /**
     * Backing value of paddingTop.
     */
    private var lastOffset = 0f

    override var cardHeaderHeight = 100f
        get() {
            // The in-play base height is inplayCardHeaderHeight and the pre-game base is 51. Both
            // add the active item's extra space.
            return if (classificationMode) {
                inplayCardHeaderHeight + (activeItemInstance?.extraCardHeaderSpaceNeeded ?: 0.0f)
            } else {
                preGameCardHeaderHeight + (activeItemInstance?.extraCardHeaderSpaceNeeded ?: 0.0f)
            }
        }
        set(value) {
            // Set before the equality check, so even an unchanged assignment lets the next
            // updateLayout pass run its height sync again.
            finishedAnimating = true
            if (field == value) return
            field = value
            // height goes through the overridden getter, so the scroll view never becomes shorter
            // than cardHeaderHeight + headerPadding.
            scrollView.height = height

            delegate?.onCardHeaderHeightChanged()
        }

    private val inplayCardHeaderHeight = 110f // Height for inplay layout
    private val collapsedCardHeaderHeight = 100f // Base height for collapsed
    /**
     * Page data of the last activated page. updateActiveItem compares against it to avoid
     * reloading the same page, and the analytics reports derive the card type from it.
     */
    override var subscribedPageData = ""
    /**
     * Set from hasSelectableChild after navigation and selection. When true, updateMenu shrinks
     * the menu to 0.7 scale and onItemStemUpdated clears the breadcrumb text.
     */
    private var isAnimating = false
    /**
     * onRatioChanged sets it to 1 - ratio. The closed-menu alpha of the active item is 1 - offset
     * / 6, so the starting value of 2 gives about 0.67, and offset 1 gives about 0.83.
     */
    private var offset = 2f
    /**
     * In-play mode. It selects the 110 base header height instead of 51 and switches header,
     * burger and menu colours to the classification set. Change it through isInplay so the burger
     * colour follows.
     */
    private var classificationMode = false
    override var percentWidth: Float = ScreenMetrics.getPercentWidth()
    /**
     * Every activated page data is pushed here. handleBackPress pops one entry, and navigateBack
     * only resets state when this and backTopicStack are both empty.
     */
    private var breadcrumbStack: ArrayList<String> = arrayListOf()
    /**
     * Previous page data is pushed when a different page is activated. navigateBack reloads the
     * last entry and then pops it.
     */
    private var backTopicStack: ArrayList<String> = arrayListOf()
    override var preselect = false
    /**
     * Descendants of the observed stem, refreshed by the stem setter and scanned by
     * getAdjacentItems and buildStemSlice.
     */
    private var stems: List<TopicStem> = emptyList()

    /**
     * A distinct value rebuilds the header background views. Each blend step that changes topColor
     * therefore removes and recreates headerRow and backgroundView, while bottomColor only
     * invalidates drawing.
     */
    internal open var topColor: Color2 = ThemePresets.PresetBlueGreyDeep0
        set(value) {
            if (field == value) return
            field = value
            this.rebuildBackground()
        }

    internal open var bottomColor: Color2 = ThemePresets.PresetUmber0
        set(value) {
            if (field == value) return
            field = value
            markGraphicsInvalidated()
        }

    private var topColorPrematch: Color2 = ThemePresets.PresetBlueGreyDeep0
    private var bottomColorPrematch: Color2 = ThemePresets.PresetMist1

    /**
     * A change also recolours the burger icon, but only in classification mode. Outside it the
     * burger keeps the fixed default colour.
     */
    open var classificationAccentColor: Color2 = Color2(0.371f, 0.349f, 1f, 1f)
        set(value) {
            if (field == value) return
            field = value
            burgerIcon.burgerColour = if (!classificationMode) Color2(0.371f, 0.349f, 1.0f, 1.0f) else value
        }

    /**
     * Highlight behind the active menu item. The menuOpen setter keeps it sized and positioned
     * over that item.
     */
    internal var selectedHighlight = SwitcherMenu(context)
    /**
     * detachStem unsubscribes every entry. The same topic can be added more than once.
     */
    internal var subscribedTopics = arrayListOf<String>() // Track active topics
    /** Card view that hosts the background image behind the header. */
    private var headerRow: ComponentView? = null
    private var selectedIndicator = SwitcherMenu(context)
    private var secondaryOverlay: ComponentView? = null
    /**
     * Cross layer configured by setupCrossLayer, whose tap closes the menu. openMenu and closeMenu
     * play its show and hide animations.
     */
    private val cardContent = CrossControl(context)

    /**
     * Built on first use of share. updateLayout and onRatioChanged both use share, so it is
     * created on the first layout pass.
     */
    val share: ShareCardView by lazy { ShareCardView(context) }

    /**
     * Hosts menuContainer and, after attachCrossLayer, contentView. Scrolling is enabled only
     * while the menu is open.
     */
    private var scrollView = ValidatedScrollView(context)
    /**
     * Its y is the vertical position of the scrolled content. Closed-state positioning uses
     * getTargetScrollableContentY.
     */
    var scrollableContent = LayoutView(context)
    /**
     * The pending or running open/close animation. Several layout steps skip image and content
     * positioning while it is non-null, and closeMenu's last tween clears it through
     * resetAfterAnimation.
     */
    internal var animationGroup: AnimationGroup? = null
    internal var animationDuration = 0.5f
    /**
     * Easing shared by every AnimationGroup built here.
     */
    private var scaleFunction: ((Float) -> Float) = Easing.easeInOutFunction
    /**
     * End position of the background image's parallax. rebuildBackground resets it to 0.
     */
    private var imageOffsetY = 0f

    private var topColorImage: Color2 = ThemePresets.PresetBlueGreyDeep0
    internal open var classificationTopColor: Color2 = ThemePresets.PresetUmber0
    internal open var classificationBaseColor: Color2 = ThemePresets.PresetUmber0
    private var activeStyle: Color2 = ThemePresets.PresetBlueGreyDeep0
    private var badgeStyle: Color2 = ThemePresets.PresetUmber0

    /**
     * Its height is kept at cardHeaderHeight + headerOffset by renderEnhancedHeader and
     * refreshLayout.
     */
    private var burgerMenu = ComponentView(context)
    /** Coloured bar behind the header for classification pages. */
    private var gradientView = GradientBar(context)

    /**
     * Public view of classificationMode. The setter returns early on an unchanged value, so the
     * burger colour is refreshed only on an actual mode change.
     */
    var isInplay: Boolean
        get() {
            return classificationMode
        }
        set(value) {
            if (classificationMode == value) return
            classificationMode = value
            burgerIcon.burgerColour = if (value) classificationAccentColor else Color2(0.371f, 0.349f, 1.0f, 1.0f)
        }

    /**
     * Margin in onLayoutChanged: the header is moved only when the viewport exceeds contentHeight
     * by more than 50.
     */
    private val scrollSlop = 50

    /**
     * The setter only syncs the highlight; the animations come from openMenu and closeMenu. The
     * highlight takes the active item's height and y plus its selectedIndicatorOffset.
     */
    override var menuOpen: Boolean
        get() {
            return isDragging
        }
        set(value) {
            if (isDragging == value) return

            isDragging = value
            selectedHighlight.menuOpen = menuOpen
            activeItemInstance?.apply {
                selectedHighlight.height = height
                selectedHighlight.y = y + this.selectedIndicatorOffset
            }
        }

    /**
     * True only while navigateBack or handleBackPress runs, and reset before they return.
     */
    override var fromBackButton = false
    private var hasPerformedEntranceAnimation = false
    /**
     * Gates the height sync in updateLayout, which clears it after one run. The cardHeaderHeight
     * setter, onClosed and resetAfterAnimation set it again.
     */
    private var finishedAnimating = true
    /** Key into the classification style map. */
    private var activePageType: String = ""
    private val animator = RoundedOutlineProvider()
    private val cornerRadii = floatArrayOf(7f, 7f, 0f, 0f)
    /**
     * Last resort share id when the stem provides neither an id nor a fallback id.
     */
    private var fallbackShareId: String? = null
    private var scrollContentOffset = 0f
    /**
     * Updated from the pagination config. When true, parseStemParts rewrites "#ABM#" to "#AMM#" in
     * the page data part.
     */
    private var isAmPmFormat = true
    /**
     * Built reflectively with primaryConstructor.call(context), so a subclass type must have a
     * primary constructor taking only a Context.
     */
    internal open var defaultPrematchMenuItemType: KClass<out StemLabelBase> = StemLabelBase::class
    internal open var defaultPrematchStemMenuItemType: KClass<out SwitcherItemView> = StemToggleView::class
    private var maxScrollOffset = 0f

    private var breadcrumbBar = BurgerMenuView(context)

    private var gradientBar = GradientBar(context)

    /**
     * closeMenu returns before animating anything when this is null. The scroll helpers and
     * updateHeaderTextColor also read it.
     */
    private var activeItem2: SwitchableItem? = null

    private var targetItem: SwitchableItem? = null

    /**
     * Blocks a second reselect in onItemTapped until the validator's next callback clears it.
     */
    private var animating = false

    /**
     * This instance's entries in the shared staticItems list, removed again in dispose.
     */
    private val ownStaticItems = arrayListOf<SwitchableItem>()

    private val roundedOutline = RoundedOutlineProvider()

    /** Cached Y of the background image, reused while the menu is open or animating. */
    private var minScrollY: Float = 0f

    private lateinit var cornerOutline: RoundedOutlineProvider

    private var contentOffsetY: Float = 0F

    /**
     * Recomputed on each read. getAdjacentItems closes the menu as a side effect when it finds the
     * active page.
     */
    override val swipeTopics: SwipeTopics
        get() = getAdjacentItems()

    /** The pages left and right of the current one; subclasses that swipe other lists override it. */
    open fun getAdjacentItems(): SwipeTopics {
        run {
            if (stems.isNotEmpty()) {
                // Label-match fallback. The loop keeps going after a label match, so the last stem
                // whose label equals activeText wins.
                var bestIndex = -1
                val numChildren = stems.size
                for (childIndex in 0 until numChildren) {
                    val stem = stems[childIndex]
                    // A stem without page data resolves to an empty string, which matchesPageId
                    // never accepts.
                    val cPage = resolveStemTopic(stem) ?: ""
                    val aPage = activeItemInstance?.id ?: ""

                    // A page id match returns at once. For example, a child's page data "A#B#C"
                    // matches an active id "A#B" because either may contain the other.
                    if (matchesPageId(cPage, aPage)) {
                        closeMenu()
                        return buildStemSlice(childIndex, numChildren)
                    }

                    if (activeText?.isNotEmpty() == true && activeText == stem.stemData.getString(ComponentRegistry.label)) {
                        bestIndex = childIndex
                    }
                }

                if (bestIndex != -1) {
                    closeMenu()
                    return buildStemSlice(bestIndex, numChildren)
                }
            }
            return SwipeTopics(null, null, null)
        }
    }

    /**
     * Colour bar created by rebuildBackground. It starts transparent and is faded in by layout or
     * the menu animations.
     */
    private var backgroundView: GradientBarView? = null

    /**
     * Label of the active prematch item. It serves as the fallback match in getAdjacentItems and
     * updateMenu and as the menu header text the burger button passes.
     */
    private var activeText: String? = null

    /**
     * Item whose active flag updateActiveItem switches off when another item becomes active.
     * refreshActiveItem re-runs it.
     */
    private var activeItem: SwitchableItem? = null

    private var headerComponent: ComponentView? = null

    /**
     * The same instance as gradientBar when constructed, so blendMenuColors recolours gradientBar.
     */
    private var menuBackground: GradientBar = gradientBar

    /**
     * Recomputed by pickBottomColour in classification mode from either classification flag.
     */
    private var hasClassificationStem = false

    /**
     * Scoreboard last built by showActiveItem. detachStem and onSubscriptionReset unregister it
     * from UiState.
     */
    private var inplayItem: BaseSwitcherItem? = null
    private var bottomGradient: Color2 = ThemePresets.PresetUmber0

    private var lastRatio: Float = 0f
    private val initialOffset: Float = 0f
    private var crossControl: CrossControl = CrossControl(context)
    /**
     * Stacks the menu header and the menu inside scrollView, with headerPadding as top margin.
     * closeMenu slides it back to y 0.
     */
    private var menuContainer: LayoutView = LayoutView(context)
    /**
     * Full-width layer outside the layout. Its tap handler only sets menuOpen, and it starts with
     * interaction disabled.
     */
    private var tapOverlay: ComponentView = ComponentView(context)
    /**
     * Installed as the outline in onFirstAttach to clip the view to a rectangle rounded at the
     * top. closeMenu tweens its height and radius.
     */
    private val clipOutlineProvider: RoundedOutlineProvider = RoundedOutlineProvider()

    /**
     * Base collapsed height in pre-game mode. updateLayout always uses it for its height sync.
     */
    internal val preGameCardHeaderHeight = 51.0f
    var staticItemInstance: SwitchableItem? = null
    internal var statusBarCover: GradientBar = gradientBar
    private var cardBackground: ComponentView = ComponentView(context)
    internal open var prematchTopColor: Color2 = topColorPrematch
    internal open var prematchBottomColor: Color2 = bottomColorPrematch
    open var classificationLineColor: Color2 = ThemePresets.PresetPewter1

    /**
     * Passed to share together with the active item's id and share id.
     */
    var currentWebView: BridgedWebView? = null

    internal var animationEasing: (Float) -> Float = scaleFunction

    /**
     * Sets the vertical bounds of the gradient fill in drawBackground. onRatioChanged changes its
     * corner radius.
     */
    val menuMask = RoundedOutlineProvider()
    var cardTitleCont: LayoutView = contentView
    /**
     * Close button. updateLayout docks it 5.5 from the right edge, and onCloseTapped handles its
     * tap.
     */
    val cross = CrossControl(context)

    internal var burgerIcon: BurgerMenuView = BurgerMenuView(context)
    /**
     * Four 7-unit corner radii for the gradient fill in drawBackground.
     */
    val cornerRadiusArray = floatArrayOf(7.0f, 7.0f, 7.0f, 7.0f)
    var classification: String = ""

    private var overScrollAmount = 0.0f

    /**
     * When set, the next updateLayout starts the background image animation and clears the flag.
     */
    private var isTouching = false

    internal open var classificationBottomColor: Color2 = ThemePresets.PresetUmber0
    internal var cardTitleText: String? = null

    /**
     * The getter prefers the active item's overscrollRequired. Assigning stores a value that is
     * returned only when there is no active item, and always notifies the delegate.
     */
    override var overScroll: Float
        get() {
            return activeItemInstance?.overscrollRequired ?: overScrollAmount
        }
        set(value) {
            overScrollAmount = value
            delegate?.onOverScrollChanged()
        }

    /**
     * Never smaller than the collapsed header. For example, super.height 40 with cardHeaderHeight
     * 61 and headerPadding 20 reads as 81.
     */
    override var height: Float
        get() = if (super.height < cardHeaderHeight + headerPadding) cardHeaderHeight + headerPadding else super.height
        set(value) {
            super.height = value
        }

    /**
     * The active item's y, or 0 without an active item.
     */
    internal open val idealScroll: Float
        get() {
            val yValues = activeItemInstance?.let { ref ->
                ref.y
            } ?: 0f

            return yValues
        }

    /**
     * Backed by lastOffset. onMenuLayoutChanged adds it to headerPadding, and
     * getActiveItemScrollableContentY subtracts it.
     */
    override var paddingTop: Float
        get() {
            return lastOffset
        }
        set(offset) {
            lastOffset = offset
        }

    private var m_activeItem: BaseSwitcherItem? = null
    private var m_ratiosChanged = false
    private var m_stems: List<TopicStem> = emptyList<TopicStem>()
    private val layoutHelper = ComponentView.alignment

    /**
     * Subtracted from the active item's y when computing scroll targets; subclasses can override
     * it.
     */
    internal open val scrollOffset: Float
        get() = 0.0f

    /**
     * Content is moved only while the menu is closed and no animation is pending. The indicator is
     * sized in a validator callback so it reads the item's settled height and y, and it is skipped
     * if no item is active by then.
     */
    private fun syncContentPosition() {
        if (!menuOpen && animationGroup == null) {
            scrollableContent.setY(getTargetScrollableContentY())
        }

        // The indicator spans the item's height plus selectedIndicatorAdditionalHeight and starts
        // at the item's y plus selectedIndicatorOffset.
        GlobalState.getValidator().postCallback {
            val item = activeItemInstance ?: return@postCallback
            selectedIndicator.setHeight(item.selectedIndicatorAdditionalHeight + item.height)
            selectedIndicator.setY(item.selectedIndicatorOffset + item.y)
        }
    }

    /**
     * Logs "switcher_opened" with activePageType and a card type taken from marker substrings of
     * subscribedPageData.
     */
    private fun reportSwitcherOpened() {
        var cardType = if (subscribedPageData.contains("#D19#") ||
            subscribedPageData.contains("#D8#") ||
            subscribedPageData.contains("#IP#EV#")) {
            "fixture"
        } else {
            "competition"
        }

        // The classification marker overrides the fixture check. For example, page data containing
        // both "#D8#" and "#AVR#B" is reported as classification.
        if (subscribedPageData.contains("#AVR#B")) {
            cardType = "classification"
        }

        val params = Bundle().apply {
            putString("classification_id", activePageType)
            putString("card_type", cardType)
        }
        AppEventLogger.instance.logEvent("switcher_opened", params)
    }

    /**
     * Same card type rules as reportSwitcherOpened, logged as "switcher_switched".
     * updateActiveItem calls it whenever the active state changes.
     */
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
        AppEventLogger.instance.logEvent("switcher_switched", params)
    }

    /**
     * offset is 1 - ratio, so the delegate is asked to zoom out whenever the ratio is above 0.
     */
    private fun onZoomChanged(it: Tap) {
        if (offset < 1f) {
            delegate?.onZoomOut()
        }
    }

    // Hands the tap to the active item's handler, falling back to the content view's.
    private fun forwardTap(tap: Tap) {
        // Items that are not ComponentViews have no tap handler, so the content view's handler is
        // used for them.
        val handler = (activeItemInstance as? ComponentView)?.tapHandler ?: contentView.tapHandler
        handler?.invoke(tap)
    }

    /**
     * Runs only when the viewport is taller than contentHeight + 50. It sets y to 15 - 15 * offset
     * - headerOffset, so offset 1 gives -headerOffset and offset 0 gives 15 - headerOffset.
     */
    private fun onLayoutChanged(it: ViewportMetrics) {
        if (it.height > contentHeight + scrollSlop) {
            val offsetY = -headerOffset
            val distance = 15f
            setY(distance - offset * distance + offsetY)
        }
    }

    private fun syncMenuScale(activeItemInstance: SwitchableItem) {
        activeItemInstance.idealScaleFactor
        menu.scaleFactor
    }

    /**
     * With the menu open the cross only closes the menu. Otherwise the delegate is asked to close
     * the card.
     */
    private fun onCloseTapped(it: Tap) {
        if (menuOpen) {
            closeMenu()
        } else {
            delegate?.onCloseRequested()
        }
    }

    /**
     * Rebuilds the menu header and menu for menuStem and hides the collapsed content, but does not
     * start the open animation.
     */
    private fun onSubHeaderTapped(menuStem: TopicStem, text: String?, itemStem: TopicStem, tap: Tap) {
        setMenuHeaderText(menuStem, text)
        updateMenu(itemStem, activeItemInstance?.id ?: "")
        contentView.setVisible(false)
    }

    /**
     * Builds the fixture-style collapsed header. It forces pre-game mode, moves contentView into
     * scrollView, creates the item via createStemView, derives ids and styles from parsed labels,
     * and binds the menu stem either right away or when the labels' page topic arrives.
     */
    private fun renderEnhancedHeader(itemStem: TopicStem, menuStem: TopicStem? = null) {
        isInplay = false
        attachCrossLayer()

        contentView.layout = (
            verticalStack(0f, headerOffset + SCROLL_BASE_HEIGHT, 10f, 0f)
        )

        // A container stem with children is represented by its first child.
        val targetStem = if (itemStem.hashKey == ComponentRegistry.getContainerType() && itemStem.getChildren().size > 0) itemStem.getChildren()[0] else itemStem

        val labels = parseStemParts(targetStem)

        // Two or more parsed labels put the first one in the breadcrumb. A single label leaves the
        // header to showSubHeader, and only when a menu stem is given.
        if (labels.size > 1) {
            header.breadCrumbText = labels[0]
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
            // The assignment also sets finishedAnimating, so the next updateLayout pass re-syncs
            // the header size.
            this@LateralSwitcher2.cardHeaderHeight = extraCardHeaderSpaceNeeded + collapsedCardHeaderHeight

            delegate = this@LateralSwitcher2
            itemSelected = true
            if (this@LateralSwitcher2.preselect) {
                active = true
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

        // Must be set before rebuildBackground, which looks up the style entry under
        // activePageType.
        activePageType = StemLookup.getStemLabel(targetStem)

        rebuildBackground()

        // The third label is page data. The item id maps "#ABM#" and "#AMM#" to "#AC#", for
        // example "x#ABM#y" becomes "x#AC#y", while the unmodified value is tracked for
        // unsubscribing.
        if (labels.size >= 3 && labels[2] != "") {
            var finalId = labels[2]
            if (finalId.contains("#ABM#")) finalId = finalId.replace("#ABM#", "#AC#")

            item.id = if (finalId.contains("#AMM#")) finalId.replace("#AMM#", "#AC#") else finalId
            subscribedTopics.add(labels[2])
        }

        // Added only once, so repeated builds do not stack highlights.
        if (selectedHighlight.parent == null) addChild(selectedHighlight)

        // A newly built header always starts scrolled to the top.
        scrollView.contentOffset.y = 0f
        scrollableContent.setY(0f)

        // Binds the loaded stem and fills the menu. The finally block notifies the delegate and
        // copies the menu's font size to both item references even when binding throws.
        val applyMenuStem: (TopicStem) -> Unit = { loadedStem ->
            try {
                stem = loadedStem
                menu.populateStems(loadedStem)

                // With several pages the item's tap rebuilds and shows the menu content. With one
                // page the item becomes non-interactive and the highlight is hidden.
                if (menu.hasMultipleChildren(loadedStem)) {
                    selectedHighlight.setVisible(true)
                    item.setTapHandler {
                        setMenuHeaderText(loadedStem, labels[0])
                        updateMenu(loadedStem, currentItemInstance?.id ?: "")
                        contentView.setVisible(false)
                    }
                } else {
                    item.setUserInteractionEnabled(false)
                    item.hideUnderLine = true
                    selectedHighlight.setVisible(false)
                }
            } finally {
                delegate?.onItemsRefreshed()
                currentItemInstance?.perfectFontSize = menu.perfectFontSize
                activeItemInstance?.perfectFontSize = menu.perfectFontSize
            }
        }

        // With a known menu stem, the item is rebound to the page topic's first child each time
        // that topic delivers a page-data child. The menu itself is applied at once.
        if (menuStem != null) {
            val pageTopic = targetStem.stemData.get(ComponentRegistry.getPageTopicKey())
            if (pageTopic != null) {
                GlobalState.getMessageHandler().subscribe(pageTopic) {
                    val pageStem = GlobalState.stemRegistry.findStem(pageTopic) ?: return@subscribe
                    if (pageStem.childList.size > 0 && pageStem.childList[0].hashKey == ComponentRegistry.getPageDataType()) {
                        item.bindStem(pageStem.childList[0])
                    }
                }
            }
            applyMenuStem(menuStem)
            return
        }
        // Without a menu stem, the menu is applied only once the topic named by the third label is
        // found in the registry after a message.
        if (labels.size > 2) {
            GlobalState.getMessageHandler().subscribe(labels[2]) {
                val loadedStem = GlobalState.stemRegistry.findStem(labels[2]) ?: return@subscribe
                applyMenuStem(loadedStem)
            }
        }
    }

    /**
     * Resets the collapsed header to its mode's base height plus the active item's extra space,
     * then sizes the burger, outline, view and content to it and scrolls to the top. For example,
     * in-play with extra 10 and headerOffset 0 gives a height of 120.
     */
    private fun refreshLayout() {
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

    /**
     * Adds the share button outside the layout. onFirstAttach calls it only when sharing is
     * enabled in the session config.
     */
    private fun attachShare() {
        share.includeInLayout = false
        share.view = this
        // The share id comes from the share data when present. Otherwise the explicit id is used,
        // then the fallback id, then fallbackShareId, and an empty string when all are missing.
        share.setTapHandler {
            val attributes = activeItemInstance?.stem?.stemData
            val shareId = if (attributes != null) {
                val shareData = attributes.get(ComponentRegistry.getShareDataKey())
                var id = attributes.get(ComponentRegistry.getShareIdKey())
                val fallbackId = attributes.get(ComponentRegistry.getFallbackIdKey())
                if (!shareData.isNullOrEmpty()) {
                    // The id is the first comma-separated value of the third "\u00ac" section.
                    id = shareData.split("\u00ac").getOrNull(2)?.split(",")?.getOrNull(0)
                } else if (id.isNullOrEmpty()) {
                    id = if (!fallbackId.isNullOrEmpty()) fallbackId else fallbackShareId
                }
                id ?: ""
            } else {
                ""
            }
            share.share(activeItemInstance?.id, shareId, currentWebView)
        }
        addChild(share)
    }

    private fun applyScroll(value: Float) {
        scrollView.contentOffset.y = value
    }

    private fun getScrollViewOffset(): Float = scrollView.contentOffset.y

    private fun zeroScrollOffset(): Float = 0f

    private fun setContentY(value: Float) {
        scrollableContent.setY(value)
    }

    private fun onBreadCrumbTapped(menuStem: TopicStem, labels: Array<String>, tap: Tap) {
        setMenuHeaderText(menuStem, labels[0])
        updateMenu(menuStem, currentItemInstance?.id ?: "")
        contentView.setVisible(false)
    }

    private fun applyScrollAction(value: Float) {
        scrollableContent.y = value
    }

    private fun onMenuItemSelected(stem: TopicStem, label: String, tap: Tap) {
        setMenuHeaderText(stem, label)
        updateMenu(stem, activeItem2?.id ?: "")
        contentView.setVisible(false)
    }

    /**
     * Keeps the outline at least as tall as the collapsed header plus padding.
     */
    private fun setOutlineHeightClamped(value: Float) {
        roundedOutline.height = maxOf(value, cardHeaderHeight + headerPadding)
        invalidateOutline()
    }

    private fun onTargetItemSelected(stem: TopicStem, label: String, tap: Tap) {
        setMenuHeaderText(stem, label)
        updateMenu(stem, targetItem?.id ?: "")
        contentView.setVisible(false)
    }

    private fun setContentOffsetY(value: Float) {
        scrollView.contentOffset.y = value
    }

    private fun setScrollViewHeightClamped(value: Float) {
        scrollView.height = maxOf(value, cardHeaderHeight + headerPadding)
    }

    /**
     * Scrolls so the active item sits at scrollOffset, re-syncs positions and drops the pending
     * postLayout callback set by setActiveChild.
     */
    private fun scrollToActiveItem() {
        val item = activeItem2 ?: return
        scrollView.contentOffset.y = item.y - scrollOffset
        syncContentPosition()
        scrollableContent.postLayout = null
    }

    private fun setOutlineHeight(value: Float) {
        roundedOutline.height = value
        invalidateOutline()
    }

    /**
     * A FixtureCardView as active item takes precedence over in-play mode when choosing the header
     * text style.
     */
    private fun updateHeaderTextColor() {
        when {
            activeItem2 is FixtureCardView -> header.setTextColor(SwitcherMode.Enhanced)
            classificationMode -> header.setTextColor(SwitcherMode.InPlay)
            else -> header.setTextColor(SwitcherMode.Default)
        }
    }

    private fun setCardHeightRaw(value: Float) {
        setHeight(maxOf(value, cardHeaderHeight + headerPadding))
    }

    /**
     * Old header views are removed before any early return, so items that are not
     * FixtureCardView, or that have no style entry, end with no background instead of a stale
     * one.
     */
    private fun rebuildBackground() {
        headerRow?.removeFromParent()
        headerRow = null
        backgroundView?.removeFromParent()
        backgroundView = null
        if (activeItemInstance !is FixtureCardView) return
        // The style entry is keyed by activePageType, so that must be set before this runs.
        val cfg = StemLookup.getStyles()?.get(activePageType) ?: return
        val bgColor = cfg.backgroundColor
        val bgImage = cfg.backgroundImagePath
        // Full-width coloured bar behind the header
        val gradient = GradientBarView(context)
        gradient.x = 0f
        gradient.y = 0f
        gradient.percentWidth = ScreenMetrics.fullPercent()
        gradient.setHeight(cardHeaderHeight + headerPadding)
        gradient.includeInLayout = false
        gradient.color = Color2(bgColor)
        // Created transparent. It is shown at once only when the menu is closed and idle;
        // otherwise the menu animations fade it in.
        gradient.alpha = 0f
        backgroundView = gradient
        if (bgImage != "") {
            updateHeaderTextColor()
            val img = BitmapImageView(context).also { backgroundImage = it }
            // A cached image is shown synchronously. Otherwise the download result is applied and
            // cached later on the main queue through onImageLoaded.
            val cached = readCache(context, bgImage)
            if (cached != null) {
                img.data = cached
                scheduleImageLayout()
            } else {
                val url = GlobalState.getBaseUrl() + bgImage
                HttpLoader().apply {
                    bytesCallback = { data -> GlobalState.mainQueue.post { onImageLoaded(img, bgImage, data) } }
                    executeRequest(url, HttpLoader.RequestOptions())
                }
            }
            // The fixture info forwards gradient changes to this highlight, which sits behind the
            // image.
            val cardBackgroundView = GradientHighlight(context)
            (activeItemInstance as FixtureCardView).fixtureInfo.delegate = cardBackgroundView
            cardBackgroundView.percentWidth = ScreenMetrics.fullPercent()
            cardBackgroundView.setHeight(cardHeaderHeight + headerPadding)
            cardBackgroundView.includeInLayout = false
            headerRow = cardBackgroundView
            // With an image, the highlight holding the image goes to index 0 and the colour bar to
            // index 1. Without one the colour bar alone goes to index 0.
            insertChild(cardBackgroundView, 0)
            cardBackgroundView.insertChild(img, 0)
            img.y = 0f
            img.includeInLayout = false
            img.alpha = 0f
            // The image is centred, and its y cached in minScrollY, only while idle. During an
            // open menu or animation it reuses the cached y so it does not jump.
            if (!menuOpen && animationGroup == null) {
                ComponentView.alignment.centerVertically(this, img)
                minScrollY = img.y
            } else {
                img.y = minScrollY
            }
            imageOffsetY = 0f
            ComponentView.alignment.centerHorizontally(this, img)
            if (!menuOpen && animationGroup == null) {
                img.alpha = 1f
                gradient.alpha = 1f
            }
            insertChild(gradient, 1)
        } else {
            if (!menuOpen && animationGroup == null) gradient.alpha = 1f
            insertChild(gradient, 0)
        }
    }

    private fun setOutlineTop(value: Float) {
        roundedOutline.top = value
        invalidateOutline()
    }

    /** Shows a downloaded background image and stores it in the image cache. */
    private fun onImageLoaded(image: BitmapImageView, path: String, data: ByteArray) {
        image.data = data
        scheduleImageLayout()
        writeCache(context, path, data)
    }

    private fun createShareCard(context: Context): ShareCardView {
        return ShareCardView(context)
    }

    private fun setHeaderAlpha(value: Float) {
        header.alpha = value
    }

    /**
     * Shows the first label of the stem's first child as breadcrumb text and binds that child to
     * the header. Stems without children are ignored.
     */
    private fun showBreadcrumbForTopic(topic: String) {
        val stem = GlobalState.stemStore.findStem(topic)
        if (stem != null && stem.childList.size > 0) {
            val text = parseStemParts(stem.childList[0])[0]
            header.breadCrumbText = text
            header.stem = stem.childList[0]
        }
    }

    private fun setMenuHeaderAlpha(value: Float) {
        menuHeader?.alpha = value
    }

    /**
     * Scroll view height follows the viewport height minus 57.
     */
    private fun onViewportResized(it: ViewportMetrics) {
        scrollView.height = it.height - 57f
    }

    /**
     * The child update is deferred to the validator's next callback rather than run inline.
     */
    private fun scheduleImageLayout() {
        GlobalState.getValidator().postCallback { requestChildUpdate() }
    }

    private fun setBreadcrumbBarAlpha(value: Float) {
        breadcrumbBar.alpha = value
    }

    /** Scales the background image to the viewport width (at least 375) and positions it. */
    private fun layoutBackgroundImage(it: ViewportMetrics) {
        val image = backgroundImage ?: return
        // Width is at least 375. For example, a 320-wide viewport and a 750x300 image give scale
        // 2, so the image becomes 375 wide and 150 high.
        val width = maxOf(it.width, 375f)
        if (image.naturalWidth > 0f && image.naturalHeight > 0f) {
            val scale = image.naturalWidth / width
            image.height = image.naturalHeight / scale
            image.width = width
        }
        if (!menuOpen && animationGroup == null) {
            ComponentView.alignment.centerVertically(this, image)
            minScrollY = image.y
        } else {
            image.y = minScrollY
        }
        ComponentView.alignment.centerHorizontally(this, image)
    }

    /**
     * Non-zero only when the content minus headerPadding is at least as tall as the scroll view.
     * It is clamped to the end of the content, so item y 200, content 500 and scroll view 400 give
     * min(200, 100) = 100.
     */
    private fun getTargetContentOffsetY(): Float {
        val item = activeItem2
        if (item != null && scrollableContent.height - headerPadding >= scrollView.height) {
            return minOf(item.y - scrollOffset, scrollableContent.height - scrollView.height)
        }
        return 0f
    }

    /**
     * Negative offset that lifts the active item to the top. For example, item y 80, scrollOffset
     * 0 and paddingTop 10 give -90.
     */
    private fun getActiveItemScrollableContentY(): Float {
        return activeItem2?.let { -it.y + scrollOffset - paddingTop } ?: 0f
    }

    /**
     * Hides the loading indicator first, then shows the first label of the topic's first child. A
     * fixture card is rebound to that child; otherwise the header is.
     */
    private fun onBreadcrumbLoaded(topic: String, response: String) {
        delegate?.hideLoading()
        val stem = GlobalState.stemStore.findStem(topic)
        if (stem != null && stem.childList.size > 0) {
            val text = parseStemParts(stem.childList[0])[0]
            header.breadCrumbText = text
            val enhanced = activeItem2 as? FixtureCardView
            if (enhanced != null) {
                enhanced.bindStem(stem.childList[0])
            } else {
                header.stem = stem.childList[0]
            }
        }
    }

    private fun setHeaderRowAlpha(value: Float) {
        headerRow?.alpha = value
    }

    private fun setBackgroundImageAlpha(value: Float) {
        backgroundImage?.alpha = value
    }

    /**
     * The finally block hides the loading indicator on every path, including a missing stem.
     */
    private fun loadStemForSelection(parts: Array<String>, menuItem: UnderlinedText, backStem: String) {
        try {
            val stem = GlobalState.stemStore.findStem(parts[2]) ?: return
            this.stem = stem
            menu.populateStems(stem)
            setupBreadcrumbs(stem, menuItem, parts)
        } finally {
            delegate?.hideLoading()
        }
    }

    /**
     * The breadcrumb bar is centred for fixture cards with both team names, placed 23 from the
     * right edge on viewports at least 950 wide, and docked right otherwise.
     */
    private fun onHeightChangedAction(it: ViewportMetrics) {
        val enhanced = activeItem2 as? FixtureCardView
        if (enhanced != null && enhanced.hasBothTeamNames) {
            ComponentView.alignment.centerHorizontally(this, breadcrumbBar)
        } else if (it.width >= 950f) {
            breadcrumbBar.x = it.width - 23f - breadcrumbBar.width
        } else {
            ComponentView.alignment.dockRight(this, breadcrumbBar, 0f)
        }
    }

    /** Blends the header colours towards the classification or prematch colours. */
    private fun blendColors(value: Float) {
        topColor = Color2.interpolate(topColor, if (classificationMode) classificationTopColor else prematchTopColor, value)
        bottomColor = Color2.interpolate(bottomColor, if (classificationMode) classificationBottomColor else prematchBottomColor, value)
        // gradientBar blends from the already blended topColor and bottomColor, so at value 0.5 it
        // ends 3/4 of the way to the target.
        gradientBar.topColor = Color2.interpolate(topColor, if (classificationMode) classificationTopColor else prematchTopColor, value)
        gradientBar.bottomColor = Color2.interpolate(bottomColor, if (classificationMode) classificationBottomColor else prematchBottomColor, value)
    }

    private fun setGradientAlpha(value: Float) {
        gradientView?.alpha = value
    }

    /**
     * Re-runs updateActiveItem for the current active item with its own id. Because the item is
     * compared with itself, isNewItem is false and no switch event is logged.
     */
    final override fun refreshActiveItem() {
        activeItem?.let {
            it.active = true
            (it as? ComponentView)?.requestChildUpdate()
            if (it is UnderlinedText) {
                val cardTitle: UnderlinedText = it
            }
            updateActiveItem(it, it.id)
        }
    }

    /**
     * Idempotent: contentView is sized and moved into scrollView only if it is not already there.
     * Scrolling stays disabled until openMenu.
     */
    fun attachCrossLayer() {
        val container = contentView
        if (container.parent != scrollView) {

            container.markTransparent()

            container.width = width
            container.height = height
            container.layout = verticalStack(0f, headerPadding + 38f, 10f, 0f)

            scrollView.addChild(container)
            scrollView.scrollEnabled = false
        }
    }

    /**
     * Re-enables interaction on the header row. Each shared static item whose id equals the
     * inserted stem's page data is asked to relayout.
     */
    final override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        headerRow?.userInteractionEnabled = true
        val list = staticItems
        if (list.size > 0) {
            list.forEach {
                val id = resolveStemTopic(insertStem)
                if (it.id == id) {
                    val view = it as? ComponentView
                    view?.requestChildUpdate()
                }
            }
        }
    }

    override fun onItemStemChanged(item: SwitchableItem, stem: TopicStem) {
    }

    /**
     * True when the page id or the page data contains the "I^16" marker.
     */
    private fun hasInplayMarker(stem: TopicStem): Boolean {
        return stem.stemData.getString(ComponentRegistry.pageId)?.contains("I^16") == true
                || stem.stemData.getString(ComponentRegistry.pageData)?.contains("I^16") == true
    }

    private fun onMenuLayoutChanged(newLayout: ViewportMetrics) {
        // For the padding below: insetTop 24 with paddingTop 0 gives headerPadding 34, and
        // insetTop 0 gives -y. Since headerPadding lives in the companion, every instance sees the
        // new value.
        contentOffsetY = PopupManager.getAlternateOffsetValue() + newLayout.insetTop
        // Below the top inset when there is one, otherwise pinned to the top of the screen.
        headerPadding = if (newLayout.insetTop + 10f > 10f) newLayout.insetTop + 10f + paddingTop else -y

        gradientView.width = newLayout.width

        if (newLayout.width >= 950f) {
            breadcrumbBar.x = newLayout.width - 23f - breadcrumbBar.width

        } else {
            ComponentView.alignment.dockRight(this, breadcrumbBar, 0f)
        }

        // While open, the view fills the viewport minus 57 and the popup offset, and the scroll
        // view and clip outline follow that height.
        if (menuOpen) {
            height = newLayout.height - 57f - PopupManager.getAlternateOffsetValue()

            scrollView.height = height

            clipOutlineProvider.height = height

            menuContainer.requestChildUpdate()
        }
    }

    private fun onLayoutHeightChanged(newLayout: ViewportMetrics) {
        height = newLayout.height - 57f - PopupManager.getAlternateOffsetValue()
    }

    /**
     * A tap with the menu closed is forwarded to the delegate. With the menu open, only a tap on
     * the current active item has an effect here.
     */
    final override fun onItemTapped(item: SwitchableItem) {

        if (!menuOpen) {
            delegate?.onItemTappedWhileClosed()
        } else if (item.id == activeItem?.id) {
            // Recorded in both the shared list and this instance's own list, so dispose can
            // withdraw it later.
            if (!staticItems.contains(item)) {
                staticItems.add(item)
                ownStaticItems.add(item)
            }

            // Makes the first other switchable menu item the active instance. animating blocks a
            // second reselect until the validator's next callback.
            if (!animating) {
                menu.children.apply {
                    if (isNotEmpty()) {
                        this.firstOrNull { it is SwitchableItem && it.id != item.id }?.apply {
                            (this as? SwitchableItem)?.let {
                                activeItemInstance = it
                                (it as? ComponentView)?.requestChildUpdate()
                                animating = true
                                GlobalState.getValidator().postCallback { animating = false }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Overview page ids never count. Otherwise the result is true when any direct child has the
     * selected flag "1", and callers store it in isAnimating.
     */
    fun hasSelectableChild(mStem: TopicStem): Boolean {
        val type = mStem.stemData.getString(ComponentRegistry.pageId)
        if (type?.contains("OV") == true) return false

        if (mStem.getChildren().size > 0) {
            mStem.getChildren().forEach {
                if (it.stemData.getString(ComponentRegistry.selectedFlag) == "1") return true
            }
        }
        return false
    }

    /**
     * Each call adds cardContent as a child again. The cross colour follows the mode: the accent
     * colour in classification mode, the fixed default otherwise.
     */
    open fun setupCrossLayer(bgColour: Color2, crossColour: Color2?) {
        cardContent.includeInLayout = false
        cardContent.crossBgColour = bgColour
        cardContent.crossColour = if (classificationMode) classificationAccentColor else Color2(0.371f, 0.349f, 1.0f, 1.0f)
        cardContent.tapHandler = {
            closeMenu()
        }

        addChild(cardContent)
    }

    /**
     * Every menu child except the active item gets the alpha, including children that are not
     * switchable items.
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

    /**
     * Same traversal as fadeInactiveItems: the active item keeps its alpha and all other children
     * take the given one.
     */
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

    private fun setHeaderComponentAlpha(alpha: Float) {
        headerComponent?.alpha = alpha
    }

    /**
     * topColor and bottomColor are reassigned before the background blends from them, so the
     * background moves further per call. At ratio 0.5 the background top ends up 3/4 of the way
     * from its old value. In classification mode the background bottom targets
     * classificationBaseColor, not bottomGradient.
     */
    private fun blendMenuColors(ratio: Float) {
        topColor = Color2.interpolate(
            topColor,
            if (classificationMode) classificationTopColor else prematchTopColor,
            ratio
        )
        bottomColor = Color2.interpolate(
            bottomColor,
            if (classificationMode) bottomGradient else prematchBottomColor,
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

    private fun getVisibleAlpha() = 1f

    private fun getHiddenAlpha() = 0f

    private fun getVisibleScale() = 1f

    private fun getVisibleOffset() = 1f

    private fun getNoOffset() = 0f

    private fun getHiddenScale() = 0f

    /**
     * Either string may contain the other, and empty strings never match. For example "A#B" and
     * "A#B#C" match in both argument orders.
     */
    open fun matchesPageId(childPageData: String, id: String): Boolean {
        if (childPageData.isEmpty() || id.isEmpty()) {
            return false
        }
        return childPageData.contains(id) || id.contains(childPageData)
    }

    /**
     * Final step of closeMenu's animation. It clears the group, re-arms the updateLayout height
     * pass and shows the background views.
     */
    private fun resetAfterAnimation() {
        animationGroup = null
        finishedAnimating = true
        backgroundImage?.alpha = 1f
        backgroundView?.alpha = 1f
    }

    private fun buildStemSlice(targetIndex: Int, numChildren: Int): SwipeTopics {
        // Only stems whose page data doesn't start with "6V" (or, without page data, that have a label) can be swiped to.
        val sportbookStems = stems.filterNot {
            val pageData = it.stemData.getString(ComponentRegistry.pageData)
            if (!pageData.isNullOrEmpty()) pageData.startsWith("6V") else it.stemData.getString(ComponentRegistry.label) == null
        }

        // targetIndex refers to the unfiltered stems. The target is located again in the filtered
        // list by page id, and if it is not found there all three topics are null.
        val targetIdentifier = stems[targetIndex].stemData.getString(ComponentRegistry.pageId)

        var sportbookIndex = -1
        for (i in sportbookStems.indices) {
            if (sportbookStems[i].stemData.getString(ComponentRegistry.pageId) == targetIdentifier) {
                sportbookIndex = i
                break
            }
        }

        if (sportbookIndex != -1) {
            // A previous neighbour with excluded flag "1" is dropped, while the next neighbour has
            // no such check. For example, filtered [A, B, C] with target B gives (A, B, C), and
            // target A gives (null, A, B).
            val previousIds = if ((sportbookIndex - 1) >= 0 && sportbookStems[sportbookIndex - 1].stemData.getString(ComponentRegistry.excludedFlag) != "1") resolveStemTopic(sportbookStems[sportbookIndex - 1]) else null
            val currentId = resolveStemTopic(sportbookStems[sportbookIndex])

            var nextId: String? = null
            if ((sportbookIndex + 1) < sportbookStems.size) {
                nextId = resolveStemTopic(sportbookStems[sportbookIndex + 1])
            }
            return SwipeTopics(previousIds, currentId, nextId)
        }
        return SwipeTopics(null, null, null)
    }

    /**
     * Hook for subclasses to supply a different fixture card. The default binds the stem to a new
     * FixtureCardView.
     */
    open fun createStemView(with: TopicStem): FixtureCardView {
        val view = FixtureCardView(context)
        view.stem = with
        return view
    }

    /**
     * Replaces the menu reference with a new view containing gradientView. Called by buildLayout
     * and onSubscriptionReset.
     */
    open fun createMenu() {
        menu = LateralSwitcherView(context)
        menu.addChild(gradientView)
    }

    /**
     * With more than one child the breadcrumb bar is shown and a tap on the collapsed content
     * opens the menu headed by the first breadcrumb entry. Otherwise the bar is hidden and the
     * title loses its underline.
     */
    open fun setupBreadcrumbs(menuStem: TopicStem, cardTitle: UnderlinedText, breadCrumbData: Array<String>) {

        if (menuStem.getChildren().size > 1) {

            breadcrumbBar.visible = true
            if (!preselect) {
            }

            contentView.tapHandler = {
                showMenu(menuStem, breadCrumbData[0])
            }
        } else {
            breadcrumbBar.visible = false
            cardTitle.hideUnderLine = true
        }

    }

    /**
     * Only a menu-type stem with exactly one child makes the scoreboard ignore taps.
     */
    open fun disableScoreboardInteraction(menuStem: TopicStem, inplayScoreboard: ComponentView) {
        if (menuStem.getChildren().size == 1 && menuStem.hashKey == ComponentRegistry.menuType) {
            inplayScoreboard.userInteractionEnabled = false
        }
    }

    private fun newStemList(): ArrayList<TopicStem> {
        return arrayListOf()
    }

    /**
     * Pre-game mode always uses the prematch bottom. In classification mode either classification
     * flag selects the base colour instead of the bottom colour, and the flag result is kept in
     * hasClassificationStem.
     */
    private fun pickBottomColour(stem: TopicStem): Color2 {
        return if (!classificationMode) {
            prematchBottomColor

        } else {
            hasClassificationStem =
                stem.stemData.getString(ComponentRegistry.classificationFlag) == "1"
                        || stem.stemData.getString(ComponentRegistry.alternateClassificationFlag) == "1"
            if (hasClassificationStem) classificationBaseColor else classificationBottomColor

        }
    }

    private fun clearActiveAndRefresh() {
        animationGroup = null
        stem?.let { updateMenu(it, activeItem?.id ?: "") }
    }

    /**
     * Returns [""] for missing or empty details, and three parts otherwise. Callers test size > 1
     * to tell the two apart.
     */
    open fun parseStemParts(stem: TopicStem): Array<String> {

        val contestantData = stem.stemData.getString(ComponentRegistry.details)
        var part3 = ""
        if (contestantData == "") return arrayOf("")

        if (contestantData != null) {
            // Details with exactly three "¬" sections skip the first one. For example
            // "x¬Home,Away¬P1,TOPIC" gives "Home", "P1" and "TOPIC", and "Home¬Lbl,Tp" gives
            // "Home", "Lbl" and "Tp".
            val parts = contestantData.split("¬")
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

            // A single section without "¬" yields an empty second and third part. Only the third
            // part gets the AM/PM marker rewrite.
            return arrayOf(part1, part2, if (this@LateralSwitcher2.isAmPmFormat) part3.replace("#ABM#", "#AMM#") else part3)
        }
        return arrayOf("")
    }

    /**
     * Stems without page data are ignored. Otherwise the header, colours and active item follow
     * the updated stem, and the observed stem moves to its parent, which re-registers the delegate
     * and refreshes the swipe list.
     */
    override fun onItemStemUpdated(item: SwitchableItem, stem: TopicStem) {
        val event = resolveStemTopic(stem) ?: return
        val classificationType = stem.stemData.getString(ComponentRegistry.topicId)
        // For overview topics the breadcrumb is cleared and bound to the stem while isAnimating is
        // set, and shows the menu's classification label otherwise.
        if (classificationType != null && classificationType.contains("OV")) {
            if (isAnimating) {
                header.breadCrumbText = ""
                header.stem = stem
            } else {
                header.breadCrumbText = menu.getStemClassification(stem)
            }
        }
        setGradient(stem)
        updateActiveItem(item, event)
        bottomGradient = pickBottomColour(stem)
        this.stem = stem.parent
    }

    override fun recursiveDetachStem() {
        super.recursiveDetachStem()
    }

    /**
     * Hides the background views and the global listener right away. Without an active item it
     * stops after sizing the gradient target and scroll view, so menuOpen stays false.
     */
    open fun openMenu() {
        GlobalState.listener?.hide()
        backgroundImage?.alpha = 0f
        backgroundView?.alpha = 0f
        UiState.registerObserver {
            onStemDetached()
        }
        gradientView.gradientTarget = height
        scrollView.height = height
        val currentItem = activeItem ?: return
        currentItem.animateSelection(false)
        menuOpen = true
        menu.open = true
        if (fromBackButton && currentItem is UnderlinedText) {
            val underlinedItem: UnderlinedText = currentItem
        }
        scrollView.scrollEnabled = true
        animationGroup?.start()
        syncMenuScale(currentItem)
        if (isAnimating) {
            cardContent.playHideAnimation()
        }
        cardContent.playShowAnimation()

        share.show()

        // Stays 0 unless the content fits inside the scroll view and is snapped to its target offset
        var targetY = 0f
        // Content that fits once headerPadding is removed is pinned at getTargetContentOffsetY(), so
        // the scroll tween below does not move it.
        if (scrollableContent.height - headerPadding <= scrollView.height) {
            scrollableContent.y = getTargetContentOffsetY()
            targetY = scrollableContent.y
        }

        // Slides the content and menu into place, fades the header, menu header and collapsed item
        // out, and fades the background views in. The gradient animation starts once the last
        // tween completes.
        animationGroup = AnimationGroup(scaleFunction, animationDuration, list = arrayOf(
            createTween({ scrollableContent.y = it }, { scrollableContent.y }, { targetY }),
            createTween({ menu.y = it }, { height }, { getTargetContentOffsetY() }),
            createTween({ gradientView.y = it }, { gradientView.y }, { height }),
            createTween({ contentView.alpha = it }, { 1f }, { 0f }),
            createTween({ headerRow?.alpha = it }, { 1f }, { 0f }),
            createTween({ backgroundImage?.alpha = it }, { 0f }, { 1f }),
            createTween({ menuHeader?.alpha = it }, { 1f }, { 0f }),
            createTween({ header.alpha = it }, { 1f }, { 0f }),
            createTween({ (currentItemInstance as? ComponentView)?.alpha = it }, { 1f }, { 0f }),
            createTween({ backgroundView?.alpha = it }, { 0f }, { 1f }).apply {
                onComplete {
                    gradientView.startGradientAnimation()
                }
            }
        ))
        reportSwitcherOpened()
    }

    /**
     * Builds a scoreboard renderer for the page type and, when the menu is interactable, makes its
     * tap open the menu. It does nothing when no renderer is registered.
     */
    open fun showActiveItem(activeItemStem: TopicStem, menuStem: TopicStem, isMenuInteractable: Boolean) {
        val configuration = activeItemStem.stemData

        val mappedValue = configuration.getString(ComponentRegistry.renderType).orEmpty()
        // Looked up first as "{page type}-{render type}", then as the page type alone. For
        // example, page type "4" and render type "2" try "4-2" and then "4".
        val constructor = RendererRegistry.primaryRenderers["$activePageType-$mappedValue"]
        // A renderer that is not a BaseSwitcherItem makes this cast throw rather than return null.
        val renderableItem = constructor?.primaryConstructor?.call(context) as BaseSwitcherItem?

        val finalItem = if (renderableItem == null) {
            val defaultConstructor = RendererRegistry.primaryRenderers[activePageType]
            defaultConstructor?.primaryConstructor?.call(context) as BaseSwitcherItem?
        } else {
            renderableItem
        }
            ?: return

        // A scoreboard always puts the header into in-play mode.
        isInplay = true
        scoreBoard = finalItem

        finalItem.stem = activeItemStem
        finalItem.delegate = this
        finalItem.perfectFontSize = menu.perfectFontSize

        contentView.removeAllViews()
        contentView.addChild(finalItem)

        activeItemInstance = finalItem

        inplayItem = finalItem
        val headerText = menuStem.stemData.getString(ComponentRegistry.headerText)

        showSubHeader(activeItemStem, headerText)
        disableScoreboardInteraction(menuStem, finalItem)

        // When interactable, a tap opens the menu headed by the menu stem's header text. Otherwise
        // the underline, the breadcrumb bar and interaction are switched off.
        if (isMenuInteractable) {
            breadcrumbBar.setVisible(true)
            finalItem.setTapHandler {
                showMenu(menuStem, headerText)
            }
        } else {
            val underlinedItem = finalItem as? UnderlinedText
            underlinedItem?.hideUnderLine = true
            breadcrumbBar.setVisible(false)
            (underlinedItem as? ComponentView)?.userInteractionEnabled = false
        }

        finalItem.requestChildUpdate()
    }

    /**
     * Chooses one of three header builds for the navigated stem: the enhanced fixture header, the
     * prematch item of a known active topic, or a label-based prematch header built from the
     * stem's first child.
     */
    override fun onNavigate(
        stem: TopicStem,
        customUrl: String?,
        activeItemTopic: String?
    ) {
        // The observed stem becomes copyStem of the fresh stem, its parent by default. While
        // isAnimating it is replaced only if no stem is observed yet.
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

        // Group stems with children are represented by their first child.
        val activeChild =
            if (stem.hashKey == ComponentRegistry.groupType && stem.getChildren().size > 0) {
                stem.getChildren()[0].let { it as TopicStem }
            } else {
                stem
            }

        val pd = stem.stemData.getString(ComponentRegistry.topicId).orEmpty()
        subscribedTopics.add(pd)

        // The coupon header path needs both a style entry and a stem canHandleStem accepts, and
        // returns after building.
        if (hasCouponHeader(activeChild) && canHandleStem(activeChild)) {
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
        // The label-based fallback needs children and at least two parsed labels; otherwise
        // nothing is built.
        if (stem.getChildren().size == 0) return

        val activeText = parseStemParts(stem.getChildren()[0] as TopicStem)
        if (activeText.size <= 1) return

        showSubHeader(stem, activeText[0])

        cardHeaderHeight = collapsedCardHeaderHeight
        attachCrossLayer()

        val constructor = defaultPrematchMenuItemType.primaryConstructor ?: return
        val prematchPageType = constructor.call(context) as StemLabelBase? ?: return

        prematchPageType.stem = stem
        prematchPageType.text = activeText[1]

        val activeItem = activeText[1]
        this.activeText = activeItem

        // Same value as MENU_ITEM_HEIGHT.
        val toInt = 38
        prematchPageType.height = toInt.toFloat()

        contentView.addChild(prematchPageType)
        prematchPageType.redraw()

        if (preselect) {
            prematchPageType.active = true
        }

        currentItemInstance = prematchPageType
        activeItemInstance = prematchPageType

        cardHeaderHeight += prematchPageType.extraCardHeaderSpaceNeeded

        // The item id maps both markers to "#AC#", while the raw page data is tracked for
        // unsubscribing.
        if (activeText.size >= 3 && activeText[2].isNotEmpty()) {
            val fullPd = activeText[2]
            val lineId = fullPd
                .replace("#ABM#", "#AC#")
                .replace("#AMM#", "#AC#")
            prematchPageType.id = lineId
            subscribedTopics.add(fullPd)
        }

        scrollView.contentOffset.y = 0f
        scrollableContent.y = 0f

        showBreadCrumb(activeText, activeText[0], prematchPageType)
    }

    /**
     * Starts any pending animation, unregisters this view and its items from UiState and
     * unsubscribes every tracked topic.
     */
    override fun detachStem() {
        super.detachStem()
        animationGroup?.start()
        UiState.unregisterObserver(this)
        gradientView.startGradientAnimation()
        currentItemInstance?.let { UiState.unregisterObserver(it as NestLeveler) }
        inplayItem?.let { UiState.unregisterObserver(it) }
        for (topic in subscribedTopics) {
            GlobalState.messageHandler.unsubscribe(topic)
        }
    }

    override fun onItemsReset() {
        menuHeader?.visible = false
    }

    /**
     * Builds the prematch menu item through defaultPrematchStemMenuItemType and returns silently
     * if it cannot be constructed. Overview topics switch it to in-play styling with the in-play
     * header text.
     */
    open fun setupPrematchMenuItem(
        activeItemTopic: String,
        menuStem: TopicStem,
        activeItemStem: TopicStem
    ) {

        isInplay = false

        val constructor =
            defaultPrematchStemMenuItemType.primaryConstructor ?: return
        var newItem = constructor.call(context) as SwitcherItemView? ?: return
        newItem.delegate = this
        newItem.stem = activeItemStem
        newItem.id = resolveStemTopic(activeItemStem) ?: ""

        menu.computeMaxFontSize(menuStem)
        newItem.perfectFontSize = menu.perfectFontSize

        // The local shadows the activeText field, which this method leaves unchanged. For
        // non-overview topics the menu is opened with an empty header text.
        var activeText = ""

        if (activeItemTopic.contains("OV")) {
            isInplay = true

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
        newItem.redraw()
        currentItemInstance = newItem
        activeItemInstance = newItem

        // With several pages the item is underlined and opens the menu on tap. Otherwise it is
        // plain and non-interactive.
        if (menu.hasMultipleChildren(menuStem)) {
            newItem.setUnderLine = true
            breadcrumbBar.setVisible(true)
            itemView.setTapHandler {
                showMenu(menuStem, activeText)
            }
        } else {
            newItem.hideUnderLine = true
            breadcrumbBar.setVisible(false)
            itemView.userInteractionEnabled = false
        }
    }

    /**
     * Default mapping from a found stem to the stem to observe: its parent. Subclasses can return
     * a different copy.
     */
    open fun copyStem(activeItemStem: TopicStem?, activeItemTopic: String): TopicStem? {
        return activeItemStem?.parent
    }

    /**
     * Makes item the active instance. An active item loads its page, sets mode, height and
     * history, then closes the menu; an inactive one refreshes static items and opens the menu.
     */
    open fun updateActiveItem(item: SwitchableItem, pageData: String) {
        val oldPageData = activeItem?.id
        // True when there was no active item or its active flag differs from the new item's.
        val isNewItem = activeItem?.let { item.active != it.active } ?: true

        if (isNewItem) {
            activeItem?.applySelectedFormat()
            activeItem?.active = false

            reportSwitcherSwitched()
        }

        // The old background views get a layout pass before a fixture card takes over.
        if (item is FixtureCardView) {
            backgroundImage?.onLayoutPass()
            backgroundView?.onLayoutPass()
        }

        activeItemInstance = item
        activeItem?.id = pageData
        if (item.active) {
            rebuildBackground()

            // Only a change of page data triggers loading. In-play page data, marked by "#IP#",
            // goes to the delegate instead of loadPage.
            if (pageData != "" && pageData != subscribedPageData) {
                if (!pageData.contains("#IP#")) {
                    loadPage(pageData)
                } else {
                    delegate?.onInplayPageSelected()
                }
                delegate?.onPageDataChanged(pageData)
            }

            // For example, in-play page data with extra header space 10 gives a header of 110 + 10
            // = 120, and pre-game gives 51 + 10 = 61.
            val isInplay = pageData.contains("#IP#")
            this.isInplay = isInplay
            val baseHeader = if (isInplay) inplayCardHeaderHeight else collapsedCardHeaderHeight
            cardHeaderHeight = baseHeader + item.extraCardHeaderSpaceNeeded
            overScroll = item.overscrollRequired
            subscribedPageData = pageData
            breadcrumbStack.add(pageData)

            // Only a real switch from an earlier page is pushed for navigateBack.
            if (pageData != oldPageData && oldPageData != null) {
                backTopicStack.add(oldPageData)
            }
            prepareAnimations()
        } else {
            // Each static item's layout pass is followed by invalidating the menu.
            if (staticItems.isNotEmpty()) {
                staticItems.forEach {
                    (it as? ComponentView)?.onLayoutPass()
                    menu.onInvalidated()
                }
            }
            openMenu()
        }
    }

    /**
     * Resolves the classification colour set for the stem and stores all five colours. The current
     * top colour becomes the classification one only in classification mode.
     */
    open fun applyClassificationColors(classification: String, stem: TopicStem) {
        var isColouredClassification = SportsConfiguration.enabledMatchLiveClassifications.contains(classification)
        val colourVariantEnabled = stem.stemData.getString(ComponentRegistry.colourVariant) == "1"
        // Classifications "4" and "144" are always treated as coloured, even if not in the enabled
        // list.
        if (classification == "4" || classification == "144") {
            isColouredClassification = true
        }

        // Only a positive number (the part before any '#') is passed on
        val rawSubClassification = stem.stemData.getString(ComponentRegistry.subClassification)
        var subClassification = ""
        if (!rawSubClassification.isNullOrEmpty()) {
            subClassification = if (rawSubClassification.contains("#")) {
                rawSubClassification.split("#")[0]
            } else {
                rawSubClassification
            }
            if (subClassification.toIntOrNull() == null || subClassification.toInt() <= 0) {
                subClassification = ""
            }
        }

        // For example, sub-classification "12#x" is passed as "12", and "0" or "abc" is passed as
        // an empty string.
        val colours = ClassificationStyles.find(classification, isColouredClassification, subClassification, colourVariantEnabled)
        topColor = if (classificationMode) colours.wide else prematchTopColor
        classificationTopColor = colours.wide
        classificationBottomColor = colours.narrow
        classificationBaseColor = colours.base
        classificationLineColor = colours.centered
        classificationAccentColor = colours.offsetCenter
        // Runs after the classification colours are stored, because pickBottomColour reads them.
        bottomColor = pickBottomColour(stem)
        bottomGradient = pickBottomColour(stem)
        markGraphicsInvalidated()
    }

    /**
     * Tears down the menu, header items and background, recreates the menu, and then selects the
     * item for the new page data.
     */
    override fun onSubscriptionReset(pd: String) {
        subscribedPageData = pd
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
        headerRow = null
        // selectStemTopic runs after headerRow has been cleared, so any background is rebuilt from
        // scratch.
        selectStemTopic(pd)
    }

    /**
     * One-time setup: config observation, a UiState observer that refreshes layout, the base
     * layout with menu and cross, the scroll view and menu container, a top-rounded clip,
     * overlays, optional share, gradient bar and burger button.
     */
    override fun onFirstAttach() {
        GlobalState.session?.observe(ConfigKey.AppPaginationEnabled, this)

        UiState.registerObserver(this) {
            refreshLayout()
        }

        crossControl.includeInLayout = false
        crossControl.x = -10f
        menu.addChild(crossControl)

        layout = verticalStack()
        buildLayout()
        y = -headerPadding

        scrollView.clipsToBounds = false
        menuContainer.clipsToBounds = false
        // The stack layout is given a callback that runs menuHeader's layout pass again.
        menuContainer.layout = withAfterCallback(verticalStack(verticalGap = 10f, topMargin = headerPadding, bottomMargin = 15f)) {
            menuHeader?.onLayoutPass()
        }

        menuContainer.percentWidth = ScreenMetrics.fullWidth()
        scrollView.height = height
        scrollView.percentWidth = ScreenMetrics.fullWidth()
        scrollView.scrollEnabled = false

        addChild(scrollView)
        scrollView.addChild(menuContainer)

        // Clips to a rectangle starting at headerPadding, as tall as the collapsed header plus
        // padding, with the top corners rounded by 7.
        clipOutlineProvider.top = headerPadding
        clipOutlineProvider.height = cardHeaderHeight + headerPadding
        clipOutlineProvider.cornerSide = Edge.Top
        clipOutlineProvider.cornerRadius = 7f
        outlineProvider = clipOutlineProvider
        clipToOutline = true

        tapOverlay.includeInLayout = false
        tapOverlay.userInteractionEnabled = false
        tapOverlay.percentWidth = ScreenMetrics.fullWidth()
        tapOverlay.setHeight(height)
        addChild(tapOverlay)

        tapOverlay.tapHandler = {
            menuOpen = true
        }

        backgroundColor = ThemePresets.PresetCharcoal0

        // Share is added only when the session config value is "1".
        if (GlobalState.session?.get(ConfigKey.CardShareEnabled) == "1") {
            attachShare()
        }

        addChild(gradientBar)

        burgerIcon.includeInLayout = false
        burgerIcon.bgColour = ThemePresets.PresetCharcoal0
        burgerIcon.burgerColour = classificationAccentColor
        burgerIcon.visible = true
        addChild(burgerIcon)

        burgerIcon.tapHandler = {
            menuButtonTapped()
        }

        MessageBridge.addObserver(this)
    }

    /**
     * With text, the header shows it and binds the stem's first child. Without text, the stem's
     * page data topic is subscribed so its messages refresh the layout, and a missing topic is
     * logged as an error.
     */
    fun showSubHeader(stem: TopicStem, text: String?) {
        if (text != null) {
            header.breadCrumbText = text
            if (stem.getChildren().size > 0) {
                header.stem = stem.getChildren()[0] as TopicStem
            }
        } else {
            val pageDataTopic = stem.stemData.get(ComponentRegistry.pageDataTopic)
            if (pageDataTopic != null) {
                subscribedTopics.add(pageDataTopic)
                GlobalState.getMessageHandler().subscribe(pageDataTopic) {
                    refreshLayout()
                }
            } else {
                GlobalState.logger.log("no page data found for showCardSubHeader", LogLevel.ERROR)
            }
        }

        // The header sits outside the layout at a fixed height of 38 and is added as a child on
        // each call.
        header.includeInLayout = false
        header.setHeight(38f)
        header.onLayoutPass()
        updateHeaderTextColor()
        addChild(header)
    }

    final override fun onStemDetached() {
    }

    /**
     * Returns false when the stem is missing, has no copy, or needs the navigation fallback, and
     * true otherwise. delegate.onContentReady runs on every path inside the try, but not on the
     * two early returns before it.
     */
    override fun selectItemByTopic(activeItemTopic: String): Boolean {
        val stem = GlobalState.store.findStem(activeItemTopic) ?: return false
        val copiedPageStem = copyStem(stem, activeItemTopic) ?: return false
        try {
            this.stem = copiedPageStem
            attachCrossLayer()
            var activeStem2: TopicStem = stem

            val pageData = copiedPageStem.stemData.get(ComponentRegistry.pageData)
            // Page data containing "_" takes the page type from the copied stem; otherwise the
            // parent's classification is used, defaulting to "1".
            if (pageData != null && pageData.contains("_")) {
                activePageType = copiedPageStem.stemData.get(ComponentRegistry.pageType) ?: ""
            } else {
                activePageType = copiedPageStem.parent?.stemData?.get(ComponentRegistry.classification) ?: "1"
            }

            menu.computeMaxFontSize(copiedPageStem)

            val isOverview = activeItemTopic.contains("OV")
            run selection@{
                // Overview topics with a registered renderer use showActiveItem unless the
                // observed stem's display mode is "1" or "2".
                if (isOverview && RendererRegistry.primaryRenderers[activePageType] != null) {
                    if (this.stem?.stemData?.get(ComponentRegistry.displayMode) != "2") {
                        if (this.stem?.stemData?.get(ComponentRegistry.displayMode) != "1") {
                            showActiveItem(stem, copiedPageStem, menu.hasMultipleChildren(copiedPageStem))
                            return@selection
                        }
                    }
                }

                // The scoreboard path runs only when the stem has scoreboard flag "1" and an
                // overview stem is found.
                val tempStem = if (stem.stemData.get(ComponentRegistry.hasScoreboard) == "1") findOverviewStem(stem) else null
                if (tempStem != null) {
                    val renderers = RendererRegistry.primaryRenderers
                    val variant = this.stem?.stemData?.get(ComponentRegistry.variant) ?: ""
                    // a scoreboard for the page type and variant wins over one for the page type alone
                    var scoreBoardItem = renderers[activePageType + "-" + variant]?.primaryConstructor?.call(context) as BaseSwitcherItem?
                    if (scoreBoardItem == null) {
                        scoreBoardItem = RendererRegistry.primaryRenderers[activePageType]?.primaryConstructor?.call(context) as BaseSwitcherItem?
                    }
                    // Without a scoreboard renderer the method reports success but skips
                    // refreshLayout and updateMenu.
                    if (scoreBoardItem == null) {
                        return true
                    }
                    scoreBoardItem.delegate = this
                    isInplay = true
                    this.scoreBoard = scoreBoardItem

                    scoreBoardItem.stem = tempStem
                    scoreBoardItem.perfectFontSize = menu.perfectFontSize
                    activeItemInstance = scoreBoardItem
                    activeItem = scoreBoardItem
                    contentView.layout = verticalStack(0f, headerPadding + 38f, 10f, 0f)
                    contentView.addChild(scoreBoardItem)
                    scoreBoardItem.applyNormalFormat()
                    activeStem2 = tempStem
                    val secondSubHeaderText = tempStem.stemData.get(ComponentRegistry.subHeaderText)
                    showSubHeader(tempStem, secondSubHeaderText)
                    if (copiedPageStem.getChildren().size > 1) {
                        scoreBoardItem.tapHandler = {
                            showMenu(copiedPageStem, secondSubHeaderText)
                        }
                    }
                } else {
                    // With several pages the menu is filled first. A handleable stem gets the
                    // enhanced header, and display modes other than "1" or "2" return false so
                    // selectByPageData falls back to onNavigate.
                    if (menu.hasMultipleChildren(copiedPageStem)) {
                        updateMenu(copiedPageStem, resolveStemTopic(activeStem2) ?: "")
                        if (canHandleStem(stem)) {
                            renderEnhancedHeader(stem, copiedPageStem)
                            return true
                        }
                        if (stem.stemData.get(ComponentRegistry.displayMode) != "1" && stem.stemData.get(ComponentRegistry.displayMode) != "2") {
                            return false
                        }
                    }
                    setupPrematchMenuItem(activeItemTopic, copiedPageStem, stem)
                }
            }
            refreshLayout()
            updateMenu(copiedPageStem, resolveStemTopic(activeStem2) ?: "")
            isAnimating = hasSelectableChild(copiedPageStem)
        } finally {
            delegate?.onContentReady()
        }
        return true
    }

    /**
     * Reads hint preferences through the same cache as readCache. The popup anchored to the burger
     * icon appears only when they say the first-stem hint is due.
     */
    open fun showHintIfNeeded() {
        val preferencesKey = HintPreferences::class.simpleName
        val hintPreferences: PreferenceModel
        if (preferencesKey == null) {
            hintPreferences = HintPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[preferencesKey]
            if (cached != null) {
                hintPreferences = cached as HintPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                hintPreferences = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType(json, object : TypeToken<HintPreferences>() {}.type) as PreferenceModel
                    } catch (e: Exception) {
                        HintPreferences::class.constructors.first().call()
                    }
                } else {
                    HintPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[preferencesKey] = hintPreferences
            }
        }

        if ((hintPreferences as HintPreferences).shouldShowFirstStemHint(stem)) {
            val popup = LateralSwitcherPopup(context)
            popup.target = burgerIcon
            popup.show()
        }
    }

    /**
     * Configures and attaches the menu for stem, then selects the child whose id matches id and
     * hides the others. A child whose label equals activeText is the fallback when no id matches.
     */
    open fun updateMenu(stem: TopicStem, id: String) {
        delegate?.onMenuWillUpdate()
        menu.delegate = this
        menu.percentWidth = ScreenMetrics.fullWidth()
        menu.stem = stem
        // League-based unless the stem's hash key is the classification type.
        menu.leagueBased = (stem.hashKey != ComponentRegistry.classification)
        menu.activeId = id
        menu.lineColor = if (classificationMode) classificationLineColor else ThemePresets.PresetPewter1

        // While isAnimating the menu is drawn at 0.7 scale with the default line colour,
        // overriding the classification colour set above.
        if (isAnimating) {
            menu.scaleFactor = 0.7f
            menu.lineColor = ThemePresets.PresetPewter1
        }
        menu.classificationAccentColour = if (classificationMode) classificationAccentColor else ThemePresets.PresetPewter1
        menuContainer.addChild(menu)
        menu.onInvalidated()

        menuHeader?.alpha = 0f

        var childFound = false
        var firstVal: SwitchableItem? = null
        // Every id match becomes active in turn, so the last match wins. Matched items keep their
        // alpha, and all other children are hidden.
        for (menuItem in menu.children) {
            val castedItem = menuItem as? SwitchableItem
            if (castedItem != null) {
                if (matchesPageId(castedItem.id, id)) {
                    setActiveChild(castedItem)
                    childFound = true
                    continue
                }
                // the item whose label matches the optional active text is remembered as a fallback
                if (!activeText.isNullOrEmpty() && activeText == castedItem.stem?.stemData?.get(ComponentRegistry.label)) {
                    (menuItem as? View)?.alpha = 0f
                    firstVal = castedItem
                    continue
                }
                (menuItem as? View)?.alpha = 0f
                continue
            }
            (menuItem as? View)?.alpha = 0f
        }

        // The label fallback is made visible and active only when no id matched.
        if (!childFound && firstVal != null) {
            (firstVal as? View)?.alpha = 1f
            setActiveChild(firstVal)
        }
    }

    /**
     * Shows the global listener again and collapses the menu to the header. Without activeItem2 it
     * stops before any state change.
     */
    open fun closeMenu() {
        GlobalState.listener?.show()
        val castActiveItem = activeItem2 ?: return
        castActiveItem.resetAnimation()
        menuOpen = false
        menu.open = false
        animationGroup?.start()
        scrollView.scrollEnabled = false
        updateHeaderTextColor()

        val totalContentHeight: Float = height
        // Collapsed target size. For example, cardHeaderHeight 61 with headerPadding 20 shrinks
        // the scroll view and clip outline from the current height to 81.
        val minHeight = cardHeaderHeight + headerPadding

        if (isAnimating) {
            castActiveItem.idealScaleFactor
        } else {
            menu.scaleFactor
            castActiveItem.idealScaleFactor
        }

        cardContent.playShowAnimation()
        share.show()

        // Moves the menu container back to y 0, rounds the clip corners back to 7, fades the menu,
        // cross control, share and gradient bar in, and fades the header and burger out.
        val keyFrames = arrayOf(
            createTween({ menuContainer.y = it }, { menuContainer.y }, { 0f }),
            createTween({ burgerIcon.y = it }, { burgerIcon.y }, { cardHeaderHeight }),
            createTween({ scrollView.height = it }, { totalContentHeight }, { minHeight }),
            createTween({ clipOutlineProvider.height = it }, { height }, { minHeight }),
            createTween({ contentView.y = it }, { contentView.y }, { minHeight }),
            createTween({ clipOutlineProvider.cornerRadius = it }, { 0f }, { 7f }),
            createTween({ menu.alpha = it }, { 0f }, { 1f }),
            createTween({ header.alpha = it }, { 1f }, { 0f }),
            createTween({ menuHeader?.alpha = it }, { 0f }, { 1f }),
            createTween({ crossControl.alpha = it }, { 0f }, { 1f }),
            createTween({ share.alpha = it }, { 0f }, { 1f }),
            createTween({ gradientBar.alpha = it }, { 0f }, { 1f }),
            createTween({ burgerIcon.alpha = it }, { 1f }, { 0f })
        )
        val lastKeyFrame = createTween({ contentView.alpha = it }, { 1f }, { 0f })
        // The group is cleared and the background shown only when this last tween completes.
        lastKeyFrame.onComplete { resetAfterAnimation() }
        animationGroup = AnimationGroup(scaleFunction, animationDuration, list = keyFrames + lastKeyFrame)
    }

    /** Opens the menu of menuStem's pages, headed by text, with the active item selected. */
    private fun showMenu(menuStem: TopicStem, text: String?) {
        setMenuHeaderText(menuStem, text)
        updateMenu(menuStem, activeItemInstance?.id ?: "")
        openMenu()
    }

    /** The burger button opens the menu of the current stem, or closes it when open. */
    private fun menuButtonTapped() {
        if (menuOpen) {
            closeMenu()
        } else {
            stem?.let { showMenu(it, activeText) }
        }
    }

    /** Builds the fixed parts of the header: the menu and the close cross. */
    open fun buildLayout() {
        createMenu()
        cross.includeInLayout = false
        cross.tapHandler = { onCloseTapped(it) }
        addChild(cross)
    }

    /** Called once a new page is selected: the menu collapses to the header. */
    open fun prepareAnimations() {
        closeMenu()
    }

    /** Selects the item of the page data pd (after the subscription was reset to it). */
    open fun selectStemTopic(pd: String) {
        selectByPageData(pd)
    }

    /**
     * Replaces the menu header: the old one gets a layout pass and is unregistered. A fixture card
     * gets a 45-high badge label and other items a 38-high stem label; without text both show the
     * breadcrumb text and bind menuStem.
     */
    open fun setMenuHeaderText(menuStem: TopicStem, text: String?) {
        menuHeader?.let {
            it.onLayoutPass()
            UiState.unregisterObserver(it)
        }
        val subLabel: ComponentView = when (activeItem2) {
            is FixtureCardView -> {
                BadgeLabelView(context).apply {
                    setHeight(45f)
                    if (!text.isNullOrEmpty()) {
                        this.text = text
                        pageData = menuStem.stemData.get(ComponentRegistry.pageData) ?: ""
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
        // Each call adds an observer that refreshes the layout on UiState changes.
        UiState.registerObserver {
            refreshLayout()
        }
    }

    override fun onPreselect(preselectFlag: Boolean) {
        preselect = preselectFlag
    }

    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
    }

    /**
     * Empty page data is treated like missing page data and gives null.
     */
    override fun resolveStemTopic(stem: TopicStem): String? = stem.stemData.getString(ComponentRegistry.pageData)?.takeIf { it.isNotEmpty() }

    /**
     * Page data of the children the menu keeps after filtering the observed stem; children without
     * page data are skipped, and no stem gives an empty list.
     */
    override fun getAllSwipeTopics(): List<String> {
        return stem?.let { parent ->
            menu.filterChildStems(parent).mapNotNull { child ->
                resolveStemTopic(child)
            }
        } ?: emptyList()
    }

    /**
     * The topic is tracked for detachStem. subscribedPageData is set again when a message arrives.
     */
    open fun loadPage(pageData: String) {
        subscribedTopics.add(pageData)
        GlobalState.getMessageHandler().subscribe(pageData) {
            subscribedPageData = pageData
        }
    }

    fun reloadSubscription(pd: String) {
        loadPage(pd)
        delegate?.onPageDataChanged(pd)
    }

    fun resetMenuState() {
        menu.children.forEach { (it as? SwitchableItem)?.active = false }
    }

    /**
     * Acts only while the menu is open. A non-empty back stack reloads its last page and then pops
     * it; with both stacks empty the menu state is reset without animation.
     */
    final override fun navigateBack() {
        if (menuOpen) {
            if (backTopicStack.isNotEmpty()) {
                val pd = backTopicStack.last()
                fromBackButton = true
                delegate?.onNavigateBack(pd)
                resetMenuState()
                menuOpen = false
                reloadSubscription(pd)
                backTopicStack.removeAt(backTopicStack.lastIndex)
                fromBackButton = false
                return
            }
            // When only the breadcrumb stack has entries, nothing happens.
            if (breadcrumbStack.isEmpty() && backTopicStack.isEmpty()) {
                fromBackButton = true
                resetMenuState()
                menuOpen = false
                fromBackButton = false
            }
        }
    }

    /**
     * Needs breadcrumb history. It deactivates the current item, opens the menu and drops one
     * breadcrumb entry.
     */
    final override fun handleBackPress() {

        if (breadcrumbStack.isEmpty()) return

        fromBackButton = true
        activeItemInstance?.active = false
        openMenu()
        menuOpen
        breadcrumbStack.removeAt(breadcrumbStack.lastIndex)
        fromBackButton = false
    }

    override fun handleEntry(entry: String, controllerId: Int, layoutId: Int) {
    }

    /**
     * Needs three breadcrumb entries and non-empty page data. The card title then takes the second
     * entry when that page topic delivers a message.
     */
    open fun showBreadCrumb(breadCrumbData: Array<String>, name: String, cardTitle: UnderlinedText) {
        if (breadCrumbData.size < 3) {
            GlobalState.getLogger().log("We are missing breadcrumb PageData - ", LogLevel.ERROR, mapOf("Heading" to breadCrumbData[0], "Title" to breadCrumbData[1]))
            return
        }
        val page = breadCrumbData[2]

        if (page.isEmpty()) return

        GlobalState.getMessageHandler().subscribe(page) {
            cardTitleText = breadCrumbData[1]
            cardTitle.text = breadCrumbData[1]
        }
    }


    /**
     * AM/PM marker rewriting is on only when the pagination config value is "1".
     */
    final override fun onPaginationUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val session = GlobalState.getSession()
        isAmPmFormat = session?.getConfigValue(ConfigKey.AppPaginationEnabled) == "1"
    }

    override fun onAppThemeUpdated() {
        super.onAppThemeUpdated()
        burgerIcon.burgerColour = if (!classificationMode) ThemePresets.PresetPewter1 else classificationAccentColor
    }

    /**
     * Parsed as (closed and title visible) or fewer than two menu children.
     */
    final override fun onItemRemoved(item: SwitchableItem) {
        if (!menuOpen && cardTitleCont.visible || menu.children.size < 2)
            delegate?.onSwitcherItemRemoved()
    }

    /**
     * Switching is allowed only while the menu is open.
     */
    final override fun canSwitch(): Boolean {
        return menuOpen
    }

    override fun getLateralSwitcherColour(): Color2 {
        return if (classificationMode) {
            classificationAccentColor
        } else {
            ThemePresets.PresetPewter1
        }

    }

    final override fun onSelectionChanged() {
        menuOpen = false
    }

    final override fun onClosed() {
        finishedAnimating = true
        requestChildUpdate()
    }

    /**
     * Maps the collapse ratio onto the header: offset = 1 - ratio, the background image moves from
     * minScrollY towards imageOffsetY, and header and controls fade.
     */
    final override fun onRatioChanged(ratio: Float) {
        offset = 1 - ratio
        backgroundImage?.apply {
            y = minScrollY + (imageOffsetY - minScrollY) * ratio
        }

        var percentageWidth : Float

        // Full opacity up to ratio 0.2, then linear. For example, ratio 0.4 gives 1 - 0.2 * 2.5 =
        // 0.5, and ratio 0.6 gives 0.
        if (ratio >= 0.2f) {
            percentageWidth = 1f - (ratio - 0.2f) * 2.5f
        } else {
            percentageWidth = 1f
        }

        header.alpha = percentageWidth

        val offsetDelta = previousOffset - offset

        // The burger icon is fully faded at ratio 0.2.
        burgerIcon.alpha = 1-(ratio * 5f)

        // Above ratio 0.5, with touchTargetSize 0, the mask corners shrink from 7. For example,
        // ratio 0.75 gives 3.5 and ratio 1 gives 0. A drop in ratio of at least 0.2 restores 7.
        if (UiState.touchTargetSize == 0.0f && ratio > 0.5f) {
            menuMask.cornerRadius = 7.0f - (ratio - 0.5f) * 14.0f
        } else if (offsetDelta <= -0.2) {
            menuMask.cornerRadius = 7.0f
        }

        if (!menuOpen) {
            cross.alpha = percentageWidth
            share.alpha = percentageWidth

            // Deferred so it uses the item's state after layout. For example, ratio 0 (offset 1)
            // gives alpha about 0.83 and ratio 1 gives 1.
            GlobalState.getValidator().postCallback {
                (activeItemInstance as? ComponentView)?.alpha = 1 - (offset * 0.16666667f)
            }

            activeItemInstance?.applyScaleRatio(offset)

            // The card background takes taps only while the ratio is above 0.
            cardBackground.userInteractionEnabled = offset < 1.0f

        }

        previousOffset = offset
    }

    /**
     * Positions header, cross, share and burger on every pass. The height sync runs once per
     * finishedAnimating flag and resizes the background, mask, view and scroll view only while the
     * menu is closed and idle.
     */
    override fun updateLayout() {
        super.updateLayout()
        val activeItem = activeItemInstance
        // Clearing the flag first makes the sync one-shot until something sets finishedAnimating
        // again.
        if (finishedAnimating && activeItem != null) {
            finishedAnimating = false
            cardHeaderHeight = preGameCardHeaderHeight + activeItem.extraCardHeaderSpaceNeeded
            val totalHeight = cardHeaderHeight + headerPadding

            backgroundView?.height = totalHeight
            headerRow?.setHeight(totalHeight)

            val image = backgroundImage
            // Same centring rule as rebuildBackground: centre and cache the image while idle,
            // otherwise reuse the cached y.
            if(!menuOpen && animationGroup == null) {
                if (image != null) {
                    ComponentView.alignment.centerVertically(this, image)
                    minScrollY = image.y
                }
            } else {
                backgroundImage?.y = minScrollY
            }

            if(!menuOpen && animationGroup == null) {
                menuMask.height = totalHeight
                this.markGraphicsInvalidated()

                cardBackground.height = totalHeight
                height = totalHeight
                scrollView.height = totalHeight
                scrollableContent.y = getTargetScrollableContentY()
                overScroll = activeItem.overscrollRequired
            }
        }

        menuMask.width = width

        header.x = 10f
        header.y = headerPadding

        // Places the cross at headerPadding + 5.5.
        cross.y = headerPadding + 13f - 7.5f
        ComponentView.alignment.dockRight(this, cross, 5.5f)

        share.y = cross.y
        // Share sits to the left of the cross at a distance of two cross widths from the right
        // edge.
        share.x = this.width - (cross.width * 2)

        GlobalState.getValidator().postCallback {
            (activeItemInstance as? ComponentView)?.alpha = 1 - (offset * 0.16666667f)
        }

        if(!menuOpen && animationGroup == null) {
            ComponentView.alignment.dockRight(this, burgerIcon, 0f)
            burgerIcon.y += activeItemInstance?.burgerIconYOffset ?: 0f
        }

        // A pending touch starts the background image animation once and is then cleared.
        if(isTouching) {
            startImageAnimation()
            isTouching = false
        }
    }

    private fun startImageAnimation() {
        val image = backgroundImage ?: return
        val targetY = getTargetScrollableContentY()
        image.y = targetY

        // endY is imageOffsetY. For example, minScrollY 40, imageOffsetY 0 and offset 0.5 give a
        // slide from 20 to 0.
        val startY = minScrollY + (imageOffsetY - minScrollY) * offset
        val endY = minScrollY + (imageOffsetY - minScrollY) * 1.0f

        // The image slides from its current scroll position to the end position; it never moves
        // above targetY on any frame.
        AnimationGroup(scaleFunction, animationDuration, list = arrayOf(
            createTween({ image.y = if (targetY > it) targetY else it }, { startY }, { endY })
        )).start()
    }


    /**
     * Fills the vertical span given by menuMask with a top-to-bottom gradient, rounds all four
     * corners by 7, then clips further drawing to that rect.
     */
    override fun drawBackground(rect: ScaledRect, graphics: ShapeCanvas) {
        rect.setScaledBounds(rect.left, menuMask.top, rect.right, menuMask.height - menuMask.top)

        val topColor = topColor

        graphics.fillGradientCornerRect(rect,topColor,bottomColor,gradientStops,cornerRadiusArray)
        graphics.clipRect(rect)
    }

    private fun getTargetScrollableContentY(): Float {
        // For example, with scrollView.y 0, padding 0, pre-game mode and 10 extra header space, this
        // returns 61.
        val topOffset = headerPadding + cardHeaderHeight
        return scrollView.y + topOffset
    }


    /**
     * Makes child the active instance in its normal format, and asks for a child update after
     * scrollableContent's next layout. scrollToActiveItem clears that callback.
     */
    internal open fun setActiveChild(child: SwitchableItem) {
        activeItemInstance = child
        child.applyNormalFormat()
        scrollableContent.postLayout = {
            requestChildUpdate()
        }
    }

    /**
     * Stops at the first matching child and does nothing when there is no stem or it has no
     * children.
     */
    open fun selectByPageData(pd: String) {
        val currentStem = stem ?: return
        if (currentStem.getChildren().size > 0) {
            for (child in currentStem.getChildren()) {
                // Page data containing #IP# is matched against the resolved topic of each child.
                if (pd.contains("#IP#")) {
                    if (resolveTopic(child) == pd) {
                        selectItemByTopic(child.stemData.getString(ComponentRegistry.topic) ?: "")
                        return
                    }
                } else {
                    if (child.stemData.getString(ComponentRegistry.pageData) == pd) {
                        // When selection by topic fails, navigation uses the registry stem named
                        // by the page data, or the child itself if none is found.
                        if (!selectItemByTopic(child.stemData.getString(ComponentRegistry.topic) ?: "")) {
                            val target = GlobalState.stemRegistry.findStem(pd)
                            if (target != null) {
                                onNavigate(target, null, child.stemData.getString(ComponentRegistry.topic))
                                return
                            }
                            onNavigate(child, null, child.stemData.getString(ComponentRegistry.topic))
                        }
                        return
                    }
                }
            }
            return
        }
    }

    /**
     * The view stops being the removed stem's delegate and clears its stem reference.
     */
    final override fun onStemRemoved(stem: TopicStem) {
        stem.removeDelegate(this)
        this.stem = null
    }

    /**
     * Repopulates the menu from the current stem, flags ratio changes and requests a child update.
     */
    final override fun refresh() {
        stem?.let { menu.populateStems(it) }
        this.m_ratiosChanged = true
        this.requestChildUpdate()
    }

    /**
     * Topic for the stem: its page data, or, when that is missing or flagged, the topic of a related overview stem.
     * Page data starting with "6V" gives no topic.
     */
    fun resolveTopic(stem: TopicStem): String? {
        // Usable page data is kept unless it starts with "6V". Missing, empty or redirect-flagged
        // page data falls back to the overview lookups below.
        var topic = stem.stemData.getString(ComponentRegistry.pageData)
        if (topic != null && topic.length != 0 && stem.stemData.getString(ComponentRegistry.redirectFlag) != "1") {
            if (topic.startsWith("6V")) {
                topic = null
            }
        } else {
            val overviewStem = findOverviewStemForTopic(firstCategoryFilter(stem))
            val linkedStem = findOverviewStem(stem)
            // Both overview lookups run first. With redirect flag "1", the category-filter
            // overview wins over the linked overview; otherwise the stem's own page data is used.
            if (overviewStem != null && stem.stemData.getString(ComponentRegistry.redirectFlag) == "1") {
                topic = resolveStemTopic(overviewStem)
            } else if (linkedStem != null && stem.stemData.getString(ComponentRegistry.redirectFlag) == "1") {
                topic = resolveStemTopic(linkedStem)
            } else {
                topic = resolveStemTopic(stem)
            }
        }
        return topic
    }

    /**
     * Disposes the active and static items, detaches delegates, clears the stem (which unregisters
     * the view), and stops observing MessageBridge.
     */
    final override fun dispose() {
        this.activeItem?.dispose()
        this.staticItemInstance?.dispose()
        this.scoreBoard?.delegate = null
        this.m_activeItem?.delegate = null
        stem = null
        MessageBridge.removeObserver(this)
        // Only this instance's entries leave the shared list.
        staticItems.removeAll(ownStaticItems)
        ownStaticItems.clear()
    }

    /**
     * Default rule for the enhanced header path: the stem must be a team fixture. Subclasses can
     * widen or narrow it.
     */
    open fun canHandleStem(stem: TopicStem): Boolean = FixtureCardView.isTeamFixture(stem)

    open fun setGradient(stem: TopicStem) {}

    /** Fills the header from an offers page's headers; false when this switcher shows none. */
    open fun bindOffersHeader(activeItemTopic: String, offersHeaders: OffersHeaders?): Boolean = false

    /**
     * Background behind the header image with two radial colour blobs, one at each side.
     * rebuildBackground makes it the fixture info's gradient listener, and it starts from the last
     * known gradients when attached.
     */
    inner class GradientHighlight(context: Context) : ComponentView(context), GradientsListener {

        private val leftView = ComponentView(context)
        private val rightView = ComponentView(context)

        /**
         * Radial gradient from the given colour to the charcoal theme colour, with a radius of
         * twice the view height.
         */
        private fun applyGradient(view: ComponentView, color: Color2) {
            view.background = GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, intArrayOf(color.argb, ThemePresets.PresetCharcoal0.argb)).apply {
                gradientType = GradientDrawable.RADIAL_GRADIENT
                gradientRadius = this@GradientHighlight.height * 2
            }
        }

        /**
         * Needs a comma-separated list. The entry at index is read as hex after dropping its first
         * character, with alpha 0.25, so "#FF0000,#00FF00" at index 1 gives 0x00FF00. Anything
         * else gives charcoal.
         */
        private fun parseColorAt(gradients: String?, index: Int): Color2 =
            if (gradients == null || gradients.isEmpty()) ThemePresets.PresetCharcoal0
            else if (gradients.contains(",")) {
                val hex = gradients.split(",").let { if (index < it.size && index >= 0) it[index] else "" }
                if (hex.contains("#")) Color2(hex.drop(1).toInt(16), 0.25f)
                else ThemePresets.PresetCharcoal0
            } else ThemePresets.PresetCharcoal0

        /**
         * Replays the last gradients already published, so a newly built highlight does not wait
         * for the next change.
         */
        override fun onFirstAttach() {
            addChild(leftView)
            addChild(rightView)
            LateralSwitcherView3.lastGradients?.let { onGradientsChanged(it) }
        }

        override fun onGradientsChanged(gradients: String?) {
            applyGradient(leftView, parseColorAt(gradients, 0))
            applyGradient(rightView, parseColorAt(gradients, 1))
        }

        /**
         * Both blobs are squares twice the view height, centred on the left and right edges and
         * vertically on barHeight. For example, height 50 and barHeight 45 give size 100, y -5, a
         * left x of -50 and a right x of width - 50.
         */
        override fun onChildrenUpdate() {
            rightView.width = height * 2
            rightView.height = height * 2
            rightView.y = barHeight - (rightView.height / 2)
            rightView.x = width - rightView.height / 2
            leftView.width = height * 2
            leftView.height = height * 2
            leftView.x = -leftView.height / 2
            leftView.y = barHeight - (leftView.height / 2)
        }
    }
}
