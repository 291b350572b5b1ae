/*
 * Builds the app footer from a topic tree. On attach, FooterView either builds from a cached
 * "#FN#" stem or subscribes for it through a URL found in the locator rules. It then turns each
 * child stem into a view chosen by componentType and nests grandchildren inside their parent's
 * view. The nested classes are the item kinds those stems become: links, images, accordions,
 * selectors, a server clock, hyperlinked text, spacers and padded containers, each set up from its
 * stem's stemData. Accordions report animation start and end through FooterAnimationDelegate, so
 * host relayouts pause while they move. Companion text styles and the background colour are shared
 * by every instance.
 */
package com.calbeza.footermodule

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate as NavigationListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ExpandableContainer
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.Features
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ReportBuilder
import com.calbeza.gen6.util.ServerClockListener
import com.calbeza.gen6.util.TextFormatter
import com.calbeza.mainmodule.FooterHost
import com.calbeza.sportsbook.locale.footermodule.FooterTextStyles
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong
import kotlin.reflect.full.primaryConstructor
import logging.EntryType as LogCategory
import logging.LogLevel
import app.theme.ThemePresets

/**
 * Footer built from the children of the "#FN#" stem.
 */
class FooterView(context: Context) : BaseFooterItem(context), FooterAnimationDelegate,
    SportsConfigListener {

    /**
     * Set by footerAnimationWillStart and cleared by footerAnimationDidComplete. While it is true,
     * updateFrame does not call delegate.refreshFooterLayout. The host then gets a single refresh
     * when the animation completes.
     */
    private var isAnimating = false

    /**
     * Assigning any host, including the null set in onReset, first drops the footer topic
     * subscription and only then stores the new value.
     */
    var delegate: FooterHost? = null
        set(value) {
            clearSubscriptions()
            field = value
        }

    // True while this view holds a subscription to the footer topic.
    private var subscribed = false

    /**
     * Drops the footer topic subscription, so the next request starts afresh.
     */
    private fun clearSubscriptions() {
        // The flag keeps unsubscribe from running twice. It is set only in pageDataUrlReceived,
        // and only when a URL was found.
        if (subscribed) {
            subscribed = false
            // Unsubscribes using the current pageData key, while pageDataUrlReceived subscribes
            // under the literal "#FN#". The two match as long as pageData keeps its default value.
            GlobalState.messageHandler.unsubscribe(pageData)
        }
    }

    /**
     * Key that requestPageData looks up in the locator rules and that clearSubscriptions
     * unsubscribes with.
     */
    var pageData: String = "#FN#"

    /**
     * Moves this view's delegate registration from the previous stem to the new one, so only the
     * current stem notifies this footer.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    /**
     * Called by the message handler when the topic arrives, and directly from onFirstAttach when
     * the stem is already cached. It registers again for sports-config callbacks, so the next
     * onFlashVarsParsed requests the page data again. It then either hides the footer, when the
     * topic's stem is missing or has no children, or rebuilds the whole footer from the "#FN#"
     * stem.
     */
    var subscriptionComplete: (String) -> Unit = { topic ->
        requestChildUpdate()
        markGraphicsInvalidated()
        GlobalState.sportsConfig.addDelegate(this)
        stem = GlobalState.lazyHandlerOne.findStem(topic)
        if (stem == null || (stem?.getChildren()?.size ?: 0) <= 0) {
            // An empty or missing topic leaves an invisible footer of height 1. buildFooter is not
            // called on this path, so any existing children are left untouched.
            setHeight(1f)
            visible = false
        } else {
            GlobalState.lazyHandlerOne.findStem("#FN#")?.let { buildFooter(it) }
        }
    }

    /**
     * Rebuilds the footer from a stem tree two levels deep. Each child stem becomes a view added
     * to this footer, and each grandchild becomes a view added inside that child's view. The view
     * class comes from layoutTypeMap keyed by componentType, with
     * FooterTextStyles.createStyledView as the fallback. A stem whose type yields neither is
     * skipped.
     */
    private fun buildFooter(stem: TopicStem) {
        // Walks the subviews from last to first and unregisters every old navigation listener
        // before new views are created.
        for (index in subviews.size - 1 downTo 0) {
            (subviews[index] as? NavigationListener)?.let { AppNavigationManager.removeDelegate(it) }
        }
        // layoutChildren runs only when there are existing children.
        if (childCount >= 1) {
            layoutChildren()
        }
        // The colour is stored in the companion, so it is shared by every FooterView and also used
        // by AccordionButton's background. Color.parseColor returns an ARGB int, and the mask
        // keeps only the low 24 RGB bits. With no backgroundColor, "#444444" parses to 0xFF444444,
        // which the mask turns into 0x444444.
        footerBackgroundColor = Color2(
            Color.parseColor("#" + (stem.stemData.getString(ComponentRegistry.backgroundColor) ?: "444444")) and 0xFFFFFF
        )
        // A missing or non-numeric padding value becomes 0. For example, "12.5" gives 12.5f and
        // "abc" gives 0f. Only top, left and bottom are passed to the stack below.
        val right = stem.stemData.getString(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
        val left = stem.stemData.getString(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
        val top = stem.stemData.getString(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
        val bottom = stem.stemData.getString(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
        // Once layout completes, the after-callback raises a zero-height footer to 5, so a stack
        // with no visible items still takes up some height.
        layout = withAfterCallback(verticalStack(0f, top, left, bottom)) {
            if (height == 0f) {
                setHeight(5f)
            }
        }
        visible = true
        // The current tab's classification is read once and applied to the footer and to every
        // BaseFooterItem created below, so all items in one build share the same value.
        val currentPageData = AppNavigationManager.instance.classificationForCurrentTab
        registerForNavigation()
        applyClassification(currentPageData)

        for (child in stem.getChildren()) {
            // Instantiated by reflection through the primary constructor, which is called with the
            // Context as its only argument. An unknown or empty componentType falls through to
            // FooterTextStyles. If that also returns null, this child is skipped.
            val view = layoutTypeMap[child.stemData.getString(ComponentRegistry.componentType) ?: ""]
                ?.primaryConstructor?.call(context)
                ?: FooterTextStyles.createStyledView(child.stemData.getString(ComponentRegistry.componentType) ?: "", context)
                ?: continue
            // An accordion gets this footer as its animation delegate. That lets its open and
            // close animations pause host relayouts.
            if (view is FooterAccordion) {
                view.footerAnimationDelegate = this
            }
            (view as StemObserver).stem = child
            // Every view produced here must be both a StemObserver and a ComponentView. A type
            // that is not fails with ClassCastException on these casts.
            val container = view as ComponentView
            addChild(container)
            (view as? BaseFooterItem)?.let {
                it.registerForNavigation()
                it.applyClassification(currentPageData)
            }

            // Counts the grandchildren hidden by login state, so the container can be removed when
            // nothing meaningful would remain visible.
            var hiddenCount = 0
            for (grandChild in child.getChildren()) {
                // Items flagged for logged-in ("1") or logged-out ("0") users only are skipped in the other state.
                if (grandChild.stemData.getString(ComponentRegistry.loggedInState) != null &&
                    (grandChild.stemData.getString(ComponentRegistry.loggedInState) == "1" && !GlobalState.user.isLoggedIn ||
                        grandChild.stemData.getString(ComponentRegistry.loggedInState) == "0" && GlobalState.user.isLoggedIn)
                ) {
                    // The container is removed once every grandchild counted so far is hidden, or
                    // once all but one are hidden and the first grandchild has componentType "9".
                    // Example: with three grandchildren, the first of type "9" and the other two
                    // hidden, hiddenCount reaches 2, which equals 3 - 1, so the container is
                    // removed. Views already added inside it go with it.
                    hiddenCount++
                    if (child.getChildren().size == hiddenCount || (child.getChildren().size - 1 == hiddenCount &&
                            child.getChildren()[0].stemData.getString(ComponentRegistry.componentType) == "9")
                    ) {
                        removeSubview(container)
                    }
                    continue
                }
                // Grandchild views are built the same way as children, but they are added inside
                // the child's container instead of the footer.
                val childView = layoutTypeMap[grandChild.stemData.getString(ComponentRegistry.componentType) ?: ""]
                    ?.primaryConstructor?.call(context)
                    ?: FooterTextStyles.createStyledView(grandChild.stemData.getString(ComponentRegistry.componentType) ?: "", context)
                    ?: continue
                if (childView is FooterAccordion) {
                    childView.footerAnimationDelegate = this
                }
                (childView as StemObserver).stem = grandChild
                container.addChild(childView as ComponentView)
                (childView as? BaseFooterItem)?.let {
                    it.registerForNavigation()
                    it.applyClassification(currentPageData)
                }
            }
        }
    }

    /**
     * A null result means no locator rule matched. That case is only logged, and the footer stays
     * as it is. Otherwise the handler subscribes with the given URL and calls subscriptionComplete
     * with the topic once data arrives.
     */
    fun pageDataUrlReceived(result: String?) {
        if (result != null) {
            // Set before subscribing, so clearSubscriptions can undo the subscription even before
            // the handler has answered.
            subscribed = true
            GlobalState.messageHandler.subscribe(
                "#FN#",
                url = result,
                handler = subscriptionComplete
            )
        } else {
            GlobalState.logger.log(
                "Can't retrieve the custom url for the Footer endpoint",
                LogLevel.ERROR,
                mapOf("Page data" to "#FN#")
            )
        }
    }

    /**
     * Nothing is needed per animation frame. Only the start and the end of an accordion animation
     * change this view's behaviour.
     */
    override fun footerAnimationDidUpdate() {
    }

    override fun footerAnimationWillStart() {
        isAnimating = true
    }

    /**
     * Tears down in this order: clearing delegate also drops the topic subscription, then the stem
     * registration is removed and the stem cleared. Last, the screen-size observer added in
     * onFirstAttach is unregistered.
     */
    override fun onReset() {
        delegate = null
        stem?.let {
            it.removeDelegate(this)
            stem = null
        }
        UiState.unregisterObserver(this)
    }

    /**
     * Reached after registering in onFirstAttach (no language yet) or in subscriptionComplete. The
     * registration is dropped first, so one config parse leads to one page-data request.
     */
    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        GlobalState.sportsConfig.removeDelegate(this)
        requestPageData()
    }

    /**
     * Makes the footer full width and 1 high, lets children draw outside its bounds, and tracks
     * screen-width changes. With an empty languageId, everything waits for the sports config.
     * Otherwise a cached "#FN#" stem is built at once, and a missing one is requested.
     */
    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidth
        setHeight(1f)
        clipChildren = false
        UiState.registerObserver(this) { size ->
            setWidth(size.width)
        }
        // An empty language id defers the whole request to onFlashVarsParsed.
        if (GlobalState.user.languageId == "") {
            GlobalState.sportsConfig.addDelegate(this)
            return
        }
        if (GlobalState.lazyHandlerOne.findStem("#FN#") == null) {
            requestPageData()
        } else {
            subscriptionComplete("#FN#")
        }
    }

    fun requestPageData() {
        // The footer endpoint comes from the service-locator rules; with no rule there is no URL.
        val rules = GlobalState.messageHandler.listener
        // With no listener or no matching rule, the null-aware calls produce null.
        // pageDataUrlReceived then logs that as an error.
        pageDataUrlReceived(rules?.findRule(pageData)?.let { rules.buildEndpointUrl(it) })
    }

    /**
     * The host refresh runs before the superclass frame update and is skipped while an accordion
     * animates.
     */
    override fun updateFrame() {
        if (!isAnimating) {
            delegate?.refreshFooterLayout()
        }
        super.updateFrame()
    }

    /**
     * Fills the whole rect with the shared colour set by buildFooter. Before any build, that
     * colour is the theme preset.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, footerBackgroundColor)
    }

    /**
     * Clears the animation flag and gives the host the one layout refresh that was held back
     * during the animation.
     */
    override fun footerAnimationDidComplete() {
        isAnimating = false
        delegate?.refreshFooterLayout()
    }

    companion object {
        /**
         * Lives in the companion, so the most recent buildFooter sets it for every instance, and
         * AccordionButton paints with the same value.
         */
        private var footerBackgroundColor: Color2 = ThemePresets.PresetShade0

        /**
         * Styles are built lazily on first use and then shared. The spacing factors follow the
         * same line-height over font-size rule HyperlinkText uses. For example, 4.5 with a 10 font
         * equals HyperlinkText's default line height of 45 divided by 10.
         */
        val statementFormat: TextStyle by lazy {
            TextStyle(FontCache.Default(10f), ThemePresets.PresetWhite80, Gravity.center, LineBreakMode.byWordWrapping, 4.5f)
        }

        val accordionTitleFormat: TextStyle by lazy {
            TextStyle(FontCache.DefaultBold(10f), ThemePresets.PresetWhite, Gravity.natural, lineSpacing = 1.7f)
        }

        val linkFormat: TextStyle by lazy {
            TextStyle(FontCache.DefaultBold(10f), ThemePresets.PresetWhite80, Gravity.natural, lineSpacing = 1.7f)
        }

        val serverTimeFormat: TextStyle by lazy {
            TextStyle(FontCache.Default(11f), ThemePresets.PresetWhite80, Gravity.center, LineBreakMode.byWordWrapping, 1.5454545f)
        }

        val serverTimeHighlightFormat: TextStyle by lazy {
            TextStyle(FontCache.Default(12f), ThemePresets.PresetWhite, Gravity.center)
        }

        val hyperlinkFormat: TextStyle by lazy {
            TextStyle(FontCache.DefaultBold(10f), ThemePresets.PresetWhite80, Gravity.natural)
        }

        val smallTextFormat: TextStyle by lazy {
            TextStyle(FontCache.Default(10f), ThemePresets.PresetWhite80, Gravity.natural, LineBreakMode.byWordWrapping, 4.5f)
        }

        val buttonFormat: TextStyle by lazy {
            // 3.6363637 times the font size of 11 is 40, the same as the 40-unit height set by
            // FooterButton and FooterOptionalButton.
            TextStyle(FontCache.Default(11f), ThemePresets.PresetWhite80, Gravity.natural, lineSpacing = 3.6363637f)
        }

        val selectorFormat: TextStyle by lazy {
            TextStyle(FontCache.Default(14f), ThemePresets.PresetWhite, Gravity.natural, lineSpacing = 2.857143f)
        }

        /**
         * Logs a select_link event that carries only the failure reason. It is used when a tapped
         * item has no stem.
         */
        private fun logLinkError(errorReason: String) {
            AppEventLogger.instance.logEvent("select_link", Bundle().apply {
                putString("error_reason", errorReason)
            })
        }

        /**
         * item_position is 1-based, so the third child of its parent logs "3". With no parent, the
         * chain yields null and toString() records the text "null". menu_category is the parent's
         * subText.
         */
        private fun logLinkSelected(linkText: String, stem: TopicStem) {
            AppEventLogger.instance.logEvent("select_link", Bundle().apply {
                putString("link_text", linkText)
                putString("item_position", stem.parent?.getChildren()?.indexOf(stem)?.plus(1).toString())
                putString("menu_category", stem.parent?.stemData?.getString(ComponentRegistry.subText))
            })
        }
    }

    /**
     * Draws a two-segment chevron that points up when open and down when closed. It is sized 9 by
     * 5 on first attach.
     */
    class ChevronIndicator(context: Context) : ComponentView(context) {
        /**
         * Setting it invalidates the graphics so the chevron redraws in its new direction.
         */
        var isOpen: Boolean = false
            set(value) {
                field = value
                markGraphicsInvalidated()
            }

        /**
         * The first three points form the open (up) shape and the last three the closed (down)
         * shape. The initial values use the size at construction time, and updateFrame recomputes
         * all six from the current frame.
         */
        private val points: Array<Point2> = arrayOf(
            Point2(0f, height),
            Point2(width / 2f, 0f),
            Point2(width, height),
            Point2(0f, 0f),
            Point2(width / 2f, height),
            Point2(width, 0f)
        )

        override fun onFirstAttach() {
            setWidth(9f)
            setHeight(5f)
        }

        override fun updateFrame() {
            points[0] = Point2(0f, height)
            points[1] = Point2(width / 2f, 0f)
            points[2] = Point2(width, height)
            points[3] = Point2(0f, 0f)
            points[4] = Point2(width / 2f, height)
            points[5] = Point2(width, 0f)
            super.updateFrame()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // Each shape is two 1-unit strokes meeting at the horizontal midpoint: at the top edge
            // when open, at the bottom edge when closed.
            if (isOpen) {
                graphics.drawStrokeLine(ThemePresets.PresetWhite80, 1f, points[0], points[1])
                graphics.drawStrokeLine(ThemePresets.PresetWhite80, 1f, points[1], points[2])
            } else {
                graphics.drawStrokeLine(ThemePresets.PresetWhite80, 1f, points[3], points[4])
                graphics.drawStrokeLine(ThemePresets.PresetWhite80, 1f, points[4], points[5])
            }
        }
    }

    class CopyrightLabel(context: Context) : StemLabel(context) {

        /**
         * Every "~" in the text is replaced, not just the first. The year comes from the server
         * clock's start time when known and from the device date otherwise.
         */
        override fun onFirstAttach() {
            textFormat = smallTextFormat
            moduleName = ModuleId.FooterModule
            // "~" in the copyright text stands for the current year.
            transformBy = { text ->
                val date = GlobalState.clock.startTime ?: Date()
                val calendar = Calendar.getInstance()
                calendar.time = date
                text.replace("~", calendar.get(Calendar.YEAR).toString())
            }
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            // The format, module, transform and autosizing are all set before super.onFirstAttach,
            // so the base setup runs with them in place.
            super.onFirstAttach()
        }
    }

    /**
     * Shows a remote image sized from its stem and navigates on tap. The image is fetched on first
     * attach. When the bytes arrive, the image is added and a child update leads to
     * onLayoutChildren, which sizes the image and this item once per new image.
     */
    class FooterImageItem(context: Context) : BaseFooterItem(context) {
        /**
         * True until onLayoutChildren has sized the current image. Each completed download sets it
         * again.
         */
        private var imageChanged = true

        /**
         * Registers this item with the new stem before storing it.
         */
        override var stem: TopicStem? = null
            set(value) {
                value?.addDelegate(this)
                field = value
            }

        val image: BitmapImageView by lazy { BitmapImageView(context) }

        /**
         * Target order: linkUrl first. For logged-in users, a non-empty loggedInLinkUrl replaces
         * it, prefixed with the base URL when loggedInSubdomain is set. With no URL at all,
         * subdomain plus pagePath are joined onto the base URL. If none of these applies, the tap
         * does nothing.
         */
        override var tapHandler: ((Tap) -> Unit)? = { _ ->
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem")
            } else {
                var url = currentStem.stemData.getString(ComponentRegistry.linkUrl)
                if (GlobalState.user.isLoggedIn) {
                    val loggedInUrl = currentStem.stemData.getString(ComponentRegistry.loggedInLinkUrl)
                    if (!loggedInUrl.isNullOrEmpty()) {
                        url = currentStem.stemData.getString(ComponentRegistry.loggedInLinkUrl).toString()
                        val subdomain = currentStem.stemData.getString(ComponentRegistry.loggedInSubdomain)
                        if (subdomain != null) {
                            // String.replace swaps every "www" in the base URL, not only the first
                            // one. The logged-in path is appended directly, with no separator
                            // added.
                            url = GlobalState.getBaseUrl().replace("www", subdomain) + url
                        }
                    }
                }
                if (url != null) {
                    logLinkSelected(url, currentStem)
                    AppNavigationManager.navigateTo(url)
                } else if (currentStem.stemData.getString(ComponentRegistry.subdomain) != null &&
                    currentStem.stemData.getString(ComponentRegistry.pagePath) != null
                ) {
                    val server = GlobalState.getBaseUrl()
                    val subdomain = currentStem.stemData.getString(ComponentRegistry.subdomain)
                    val serverUrl = server.replace("www", subdomain ?: "") +
                        currentStem.stemData.getString(ComponentRegistry.pagePath)
                    logLinkSelected(serverUrl, currentStem)
                    AppNavigationManager.navigateTo(serverUrl)
                }
            }
        }

        override fun onLayoutChildren() {
            // Skips resizing until a new image has arrived.
            if (!imageChanged) return

            // An explicit imageHeight or imageWidth takes priority, and toFloat throws
            // NumberFormatException on a non-numeric value. Without a height, the image's natural
            // height is used. Without a width, this item takes the image's current width.
            val imageHeight = stem?.stemData?.getString(ComponentRegistry.imageHeight)
            if (imageHeight != null) {
                image.setHeight(imageHeight.toFloat())
                setHeight(imageHeight.toFloat())
            } else {
                image.setHeight(image.naturalHeight)
                setHeight(image.height)
            }
            val imageWidth = stem?.stemData?.getString(ComponentRegistry.imageWidth)
            if (imageWidth != null) {
                image.setWidth(imageWidth.toFloat())
                setWidth(imageWidth.toFloat())
            } else {
                setWidth(image.width)
            }
            // resize takes height first, then width.
            image.resize(height, width)
            // Lets a ComponentView parent re-layout around the new asset size.
            if (superview is ComponentView) {
                (superview as ComponentView).onInvalidated()
            }
            imageChanged = false
        }

        /**
         * Requests the base URL plus imageUrl, with every "{LiD}" replaced by the user's language
         * id. If imageUrl is absent, the base URL itself is requested.
         */
        override fun onFirstAttach() {
            val loader = HttpLoader()
            val server = GlobalState.getBaseUrl()
            val imageUrl = stem?.stemData?.getString(ComponentRegistry.imageUrl) ?: ""
            loader.executeRequest(
                (server + imageUrl).replace("{LiD}", GlobalState.user.languageId),
                HttpLoader.RequestOptions()
            )
            // Each delivery sets the image data and sets imageChanged again, so the next
            // onLayoutChildren resizes. It also adds the image view, between two child-update
            // requests.
            loader.bytesCallback = { data ->
                image.data = data
                imageChanged = true
                requestChildUpdate()
                addSubview(image)
                requestChildUpdate()
            }
        }
    }

    /**
     * Expandable section. Its button shows the stem's title with a chevron, and its container
     * shows the stem's text and subText. Opening or closing notifies the footer before the
     * animation and again when the animation completes.
     */
    class FooterAccordion(context: Context) :
        ExpandableContainer<FooterAccordion.AccordionButton, FooterAccordion.AccordionContainer>(context),
        StemObserver {

        var footerAnimationDelegate: FooterAnimationDelegate? = null

        override var stem: TopicStem? = null

        /**
         * Order matters: the delegate hears that an animation will start before the base open
         * setter runs, so FooterView stops host relayouts first. The button's chevron is flipped
         * to match.
         */
        override var open: Boolean = false
            set(value) {
                footerAnimationDelegate?.footerAnimationWillStart()
                button.isOpen = value
                super.open = value
                field = value
            }

        override val button: AccordionButton by lazy { AccordionButton(context) }

        override val container: AccordionContainer by lazy { AccordionContainer(context) }

        /**
         * Copies the accordion's stem at the moment the base class readies the button. A stem
         * assigned afterwards is not forwarded, and the same holds for the container.
         */
        override fun onButtonReady(button: AccordionButton) {
            button.stem = stem
        }

        override fun onContainerReady(container: AccordionContainer) {
            container.stem = stem
        }

        /**
         * super.onFirstAttach runs first. The completion hook then ends the footer's relayout
         * pause.
         */
        override fun onFirstAttach() {
            super.onFirstAttach()
            percentWidth = ScreenMetrics.fullWidth
            animationComplete = {
                footerAnimationDelegate?.footerAnimationDidComplete()
            }
        }

        /**
         * Header row: a title label centred with a chevron to its right, over the shared footer
         * colour, with a divider along the bottom.
         */
        class AccordionButton(context: Context) : ComponentView(context), StemObserver {
            override var stem: TopicStem? = null
                set(value) {
                    title.stem = value
                    field = value
                }

            var isOpen: Boolean = false
                set(value) {
                    chevron.isOpen = value
                    field = value
                }

            private val title: StemLabel by lazy {
                StemLabel(context).apply {
                    moduleName = ModuleId.FooterModule
                }
            }

            private val chevron: ChevronIndicator by lazy { ChevronIndicator(context) }

            private val linePoints: Array<Point2> = arrayOf(
                Point2(0f, height),
                Point2(width, height)
            )

            override fun onFirstAttach() {
                percentWidth = ScreenMetrics.fullWidth
                title.textFormat = accordionTitleFormat
                title.autosizeToTextHeight = true
                title.autosizeToTextWidth = true
                // Returns the text unchanged. It only requests a child update, so the row is
                // measured again whenever the title text is set.
                title.transformBy = { text ->
                    requestChildUpdate()
                    text
                }
                addSubview(title)
                // This 16-unit top offset is replaced by vertical centring in onChildrenUpdate.
                title.y = 16f
                addSubview(chevron)
            }

            override fun updateFrame() {
                linePoints[0] = Point2(0f, height)
                linePoints[1] = Point2(width, height)
                super.updateFrame()
            }

            /**
             * Height is the text height plus 33, rounded. The title is capped at width - 35,
             * centred, then moved 7.5 left. The chevron goes half the text width plus 3 right of
             * centre. Example: a 300-wide row with 120x14 text gets height 47. The title x is 82.5
             * and the chevron x is 208.5, leaving 6 units after the title's right edge.
             */
            override fun onChildrenUpdate() {
                val bounds = title.getTextStyle()
                var boundsWidth = bounds.width.toFloat()
                setHeight((bounds.height + 33f).toDouble().roundToLong().toFloat())
                val maxTitleWidth = width - 35f
                if (boundsWidth >= maxTitleWidth) {
                    boundsWidth = maxTitleWidth
                    title.setWidth(maxTitleWidth)
                    // Once capped, width autosizing stays off, so the title keeps the capped width
                    // even if its text later becomes shorter.
                    title.autosizeToTextWidth = false
                }
                ComponentView.alignment.centerHorizontally(this, title)
                ComponentView.alignment.centerVertically(this, title)
                title.x = title.x - 7.5f
                ComponentView.alignment.centerHorizontally(this, chevron)
                ComponentView.alignment.centerVertically(this, chevron)
                chevron.x = boundsWidth / 2 + 3f + chevron.x
                chevron.y = (title.height - chevron.height) / 2 + title.y
            }

            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                // Paints the shared footer colour under the header, then a 1-unit divider along
                // the bottom edge.
                graphics.fillRect(rect, footerBackgroundColor)
                graphics.drawStrokeLine(ThemePresets.PresetWhite25, 1f, linePoints[0], linePoints[1])
            }
        }

        /**
         * Expanded body: two full-width statement labels showing the stem's text and subText,
         * stacked with fixed padding, with a divider at the bottom.
         */
        class AccordionContainer(context: Context) : LayoutView(context), StemObserver {

            override var stem: TopicStem? = null

            private val statementText: StemLabel by lazy {
                StemLabel(context).apply {
                    moduleName = ModuleId.FooterModule
                }
            }

            private val statementText2: StemLabel by lazy {
                StemLabel(context).apply {
                    moduleName = ModuleId.FooterModule
                }
            }

            private val linePoints: Array<Point2> = arrayOf(
                Point2(0f, height),
                Point2(width, height)
            )

            /**
             * Assigns the stem to both labels on every layout pass, so a stem set after attach
             * still reaches them.
             */
            override fun onLayoutChildren() {
                statementText.stem = stem
                statementText2.stem = stem
            }

            override fun onFirstAttach() {
                // The arguments follow the order buildFooter uses: spacing 0, then top, left and
                // bottom padding of 23, 10 and 19.
                layout = verticalStack(0f, 23f, 10f, 19f)
                percentWidth = ScreenMetrics.fullWidth
                statementText.stemAttributeName = ComponentRegistry.text
                statementText2.stemAttributeName = ComponentRegistry.subText
                addSubview(statementText)
                addSubview(statementText2)
            }

            override fun updateFrame() {
                linePoints[0] = Point2(0f, height)
                linePoints[1] = Point2(width, height)
                super.updateFrame()
            }

            /**
             * The styles are applied again before super, so the base layout measures the labels in
             * the statement format.
             */
            override fun onChildrenUpdate() {
                statementText.textFormat = statementFormat
                statementText.autosizeToTextHeight = true
                statementText.percentWidth = ScreenMetrics.fullWidth

                statementText2.textFormat = statementFormat
                statementText2.autosizeToTextHeight = true
                statementText2.percentWidth = ScreenMetrics.fullWidth

                super.onChildrenUpdate()
            }

            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                graphics.drawStrokeLine(ThemePresets.PresetWhite25, 1f, linePoints[0], linePoints[1])
            }
        }
    }

    /**
     * Label that opens a language flyout built from the "#FN#LA#" stem. The flyout reports the
     * chosen stem through onFooterStemSelected. For logged-in users a new language is posted to
     * the server first. The cookie and user state are then updated, and the flyout closes after a
     * delay of 2.
     */
    class LanguageSelector(context: Context) : StemLabel(context), FooterStemListener {

        private var dropDown: FooterView2? = null

        private var chevron: ChevronIndicator = ChevronIndicator(context)

        /**
         * Each tap builds a new flyout, 426 high, marked with the current language. dropDown keeps
         * only the latest flyout, so only that one is closed.
         */
        override var tapHandler: ((Tap) -> Unit)? = { _ ->
            val flyout = FooterView2(context)
            dropDown = flyout
            flyout.stem = GlobalState.lazyHandlerOne.findStem("#FN#LA#")
            flyout.delegate = this
            flyout.currentProperty = GlobalState.user.languageId
            flyout.setHeight(426f)
            PopupManager.addPopup(flyout)
        }

        /**
         * Called directly for logged-out users, and from the server response for logged-in users.
         * In the logged-in case, local state changes only once the POST returns bytes.
         */
        private fun setCookieForLanguage(languageId: String) {
            CookieStoreManager.getInstance().setCookie("aps03", "lng", languageId)
            GlobalState.user.updateLanguageId(languageId)
            after(2f) {
                dropDown?.let { PopupManager.removePopup(it) }
            }
        }

        /**
         * Posts the id as a string value in a small JSON body. The cookie and user state are
         * updated only inside the response callback.
         */
        private fun saveLanguageChoiceToServer(languageId: String) {
            val options = HttpLoader.RequestOptions(
                method = HttpLoader.HttpMethod.POST,
                contentType = HttpLoader.ContentType.TEXT_JSON,
                data = "{\"languageId\":\"" + languageId + "\"}",
            )

            val loader = HttpLoader()
            loader.executeRequest(GlobalState.getBaseUrl() + "/moswrapperapi/setlanguage", options)
            loader.bytesCallback = { _ ->
                setCookieForLanguage(languageId)
            }
        }

        override fun onFirstAttach() {
            percentWidth = ScreenMetrics.fullWidth
            setHeight(40f)
            textFormat = selectorFormat
            stemAttributeName = ComponentRegistry.text
            moduleName = ModuleId.FooterModule
            // Centred horizontally in the parent before the base setup. The parent must be a
            // LayoutNode, or the cast throws.
            superview?.let { superview ->
                ComponentView.alignment.centerHorizontally(superview as LayoutNode, this)
            }
            super.onFirstAttach()
            addSubview(chevron)
        }

        /**
         * Nothing is saved when the selected id equals the current language or when the stem has
         * no itemId. A selection that matches the current language only closes the flyout after
         * the delay. A null itemId closes nothing.
         */
        override fun onFooterStemSelected(selectedStem: TopicStem) {
            if (GlobalState.user.languageId != selectedStem.stemData.getString(ComponentRegistry.itemId)) {
                val languageId = selectedStem.stemData.getString(ComponentRegistry.itemId)
                if (languageId != null) {
                    AppEventLogger.instance.logPreferenceUpdate(
                        "Language",
                        GlobalState.user.languageId,
                        languageId,
                        "Footer"
                    )
                    if (GlobalState.user.isLoggedIn) {
                        saveLanguageChoiceToServer(languageId)
                    } else {
                        setCookieForLanguage(languageId)
                    }
                }
            } else {
                after(2f) {
                    dropDown?.let { PopupManager.removePopup(it) }
                }
            }
        }

        /**
         * After the base layout, the chevron sits 6 units right of the text's measured width and 6
         * units down.
         */
        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            chevron.x = getTextStyle().width + 6f
            chevron.y = 6f
        }
    }

    /**
     * Tappable link label. linkUrl takes priority. Otherwise subdomain replaces "www" in the base
     * URL and pagePath is appended. Each navigation is logged before it happens.
     */
    class FooterTitle(context: Context) : StemLabel(context) {

        override var tapHandler: ((Tap) -> Unit)? = { _ ->
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem")
            } else {
                val url = currentStem.stemData.getString(ComponentRegistry.linkUrl)
                if (url != null) {
                    logLinkSelected(url, currentStem)
                    AppNavigationManager.navigateTo(url)
                } else if (currentStem.stemData.getString(ComponentRegistry.subdomain) != null &&
                    currentStem.stemData.getString(ComponentRegistry.pagePath) != null
                ) {
                    val server = GlobalState.getBaseUrl()
                    val subdomain = currentStem.stemData.getString(ComponentRegistry.subdomain)
                    val serverUrl = server.replace("www", subdomain ?: "") +
                        currentStem.stemData.getString(ComponentRegistry.pagePath)
                    logLinkSelected(serverUrl, currentStem)
                    AppNavigationManager.navigateTo(serverUrl)
                }
            }
        }

        override fun onFirstAttach() {
            moduleName = ModuleId.FooterModule
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            textFormat = linkFormat
            super.onFirstAttach()
        }
    }

    /**
     * Full-width divider, 1 unit high, that draws a fixed colour and does not use its stem's
     * content.
     */
    class FooterSpacer(context: Context) : ComponentView(context), StemObserver {

        override var stem: TopicStem? = null

        override fun onFirstAttach() {
            clipsToBounds = false
            percentWidth = 1f
            setHeight(1f)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect, ThemePresets.PresetWhite25)
        }
    }

    /**
     * Full-width, 40-high label that shows the stem's text in the button style.
     */
    class FooterButton(context: Context) : StemLabel(context) {

        override fun onFirstAttach() {
            moduleName = ModuleId.FooterModule
            stemAttributeName = ComponentRegistry.text
            percentWidth = ScreenMetrics.fullWidth
            setHeight(40f)
            textFormat = buttonFormat
            super.onFirstAttach()
        }
    }

    /**
     * Button whose setup is skipped entirely when its stem names a hidden feature. In that case it
     * keeps its base defaults and never reaches super.onFirstAttach.
     */
    class FooterOptionalButton(context: Context) : StemTextView(context) {

        override fun onFirstAttach() {
            val feature = stem?.stemData?.getString(ComponentRegistry.featureFlag)
            if (feature != null && Features.isHidden(feature)) return

            percentWidth = ScreenMetrics.fullWidth
            setHeight(40f)
            textFormat = buttonFormat
            super.onFirstAttach()
        }

        /**
         * Fixed to the stem's text attribute. Assignments are ignored.
         */
        override var stemAttributeName: ComponentRegistry
            get() = ComponentRegistry.text
            set(value) {}
    }

    /**
     * Same flyout pattern as LanguageSelector, built from the "#FN#OD#" stem and keyed by the odds
     * format's numeric value. Unlike the language flow, the cookie and user state change at once.
     * For logged-in users the server POST is sent alongside, and its response is not used.
     */
    class OddsSelector(context: Context) : StemLabel(context), FooterStemListener {

        private var dropDown: FooterView2? = null

        private var chevron: ChevronIndicator = ChevronIndicator(context)

        /**
         * The flyout is 176 high. Its current value is the numeric odds id as text.
         */
        override var tapHandler: ((Tap) -> Unit)? = { _ ->
            val flyout = FooterView2(context)
            dropDown = flyout
            flyout.stem = GlobalState.lazyHandlerOne.findStem("#FN#OD#")
            flyout.delegate = this
            flyout.currentProperty = GlobalState.user.oddsFormat.getNumericValue().toString()
            flyout.setHeight(176f)
            PopupManager.addPopup(flyout)
        }

        private fun setCookieForOdds(oddsFormat: OddsFormat) {
            CookieStoreManager.getInstance().setCookie("aps03", "oty", oddsFormat.getNumericValue().toString())
            GlobalState.user.updateOddsFormat(oddsFormat)
            after(2f) {
                dropDown?.let { PopupManager.removePopup(it) }
            }
        }

        private fun saveOddsChoiceToServer(oddsFormat: OddsFormat) {
            val options = HttpLoader.RequestOptions(
                method = HttpLoader.HttpMethod.POST,
                contentType = HttpLoader.ContentType.TEXT_JSON,
                data = "{\"oddsPreferenceId\":\"" + oddsFormat.getNumericValue() + "\"}",
            )

            val loader = HttpLoader()
            loader.executeRequest(GlobalState.getBaseUrl() + "/moswrapperapi/setoddspreference", options)
        }

        private fun closeDropDownAfterDelay() {
            after(2f) {
                dropDown?.let { PopupManager.removePopup(it) }
            }
        }

        override fun onFirstAttach() {
            percentWidth = ScreenMetrics.fullWidth
            setHeight(40f)
            textFormat = selectorFormat
            stemAttributeName = ComponentRegistry.text
            moduleName = ModuleId.FooterModule
            super.onFirstAttach()
            addSubview(chevron)
        }

        /**
         * To change anything, itemId must parse to an Int that OddsFormat.lookup knows and that
         * differs from the current format. closeDropDownAfterDelay runs in every case, in addition
         * to the close that setCookieForOdds schedules.
         */
        override fun onFooterStemSelected(selectedStem: TopicStem) {
            val oddsId = selectedStem.stemData.getString(ComponentRegistry.itemId)?.toIntOrNull()
            if (oddsId != null) {
                val newOddsFormat = OddsFormat.lookup(oddsId)
                if (newOddsFormat != null && GlobalState.user.oddsFormat != newOddsFormat) {
                    AppEventLogger.instance.logPreferenceUpdate(
                        "Odds Display",
                        GlobalState.user.oddsFormat.getNumericValue().toString(),
                        newOddsFormat.getNumericValue().toString(),
                        "Footer"
                    )
                    if (GlobalState.user.isLoggedIn) {
                        saveOddsChoiceToServer(newOddsFormat)
                    }
                    setCookieForOdds(newOddsFormat)
                }
            }
            closeDropDownAfterDelay()
        }

        override fun onChildrenUpdate() {
            super.onChildrenUpdate()
            chevron.x = getTextStyle().width + 6f
            chevron.y = 6f
        }
    }

    /**
     * Row with a "<label>: " prefix and the server date and time. It is refreshed when the clock's
     * minute changes or the user's time zone changes. Tapping sends a report and briefly switches
     * both labels to a larger style.
     */
    class ServerTimeLabel(context: Context) : LayoutView(context), StemObserver, ServerClockListener, UserPropertyListener {
        override var stem: TopicStem? = null
        /**
         * Set by clock ticks and time-zone callbacks. onLayoutChildren consumes it, so the time
         * text is rebuilt only after a flagged change.
         */
        private var timeDidChange: Boolean = false
        /**
         * Last minute value seen. onTick compares against it.
         */
        private var minute: Int = 0
        private var label: StemLabel = StemLabel(context).apply { moduleName = ModuleId.FooterModule }
        private var actualLabel: SingleLineTextView = SingleLineTextView(context)

        /**
         * Sends the report, switches both labels to the 12-size highlight style, and returns them
         * to the 11-size style after a delay of 2.5.
         */
        override var tapHandler: ((Tap) -> Unit)? = { _ ->
            GlobalState.logger.log(
                "Generating OTS report from Native Footer",
                LogLevel.INFO,
                entryType = LogCategory.GENERAL_ENTRY
            )
            ReportBuilder.sendReport()
            label.textFormat = serverTimeHighlightFormat
            actualLabel.textFormat = serverTimeHighlightFormat
            after(2.5f) {
                label.textFormat = serverTimeFormat
                actualLabel.textFormat = serverTimeFormat
            }
        }

        /**
         * Builds "<date> <zone label>". The time is added after the date only when
         * showFormattedTime is "1" and a non-empty timeFormat exists. With no clock start time,
         * the result is the empty string.
         */
        private val serverTime: String
            get() {
                val date = GlobalState.clock.startTime
                var timeFormat = ""
                if (date != null) {
                    val formattedDate = TextFormatter.dateFormatter(date)
                    val showFormattedTime = stem?.stemData?.getString(ComponentRegistry.showFormattedTime)
                    stem?.stemData?.getString(ComponentRegistry.timeFormat)?.let { timeFormat = it }
                    val dateText = if (showFormattedTime == "1" && timeFormat.length > 0) {
                        formattedDate + " " + TextFormatter.timeFormatter(date, timeFormat)
                    } else {
                        formattedDate
                    }
                    return dateText + " " + GlobalState.user.timeZoneLabel
                }
                return ""
            }

        override fun timeZoneChanged(user: User, newValue: Int) {
            timeDidChange = true
            requestChildUpdate()
        }

        /**
         * Only a change of minute against the last value seen triggers a redraw, so most ticks do
         * just one Calendar lookup.
         */
        override fun onTick() {
            val date = GlobalState.clock.startTime
            if (date != null) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                val currentMinute = calendar.get(Calendar.MINUTE)
                if (currentMinute != minute) {
                    minute = currentMinute
                    timeDidChange = true
                    requestChildUpdate()
                }
            }
        }

        /**
         * Removes the user and clock listeners added in onFirstAttach.
         */
        override fun onReset() {
            GlobalState.user.removeListener(this)
            GlobalState.clock.removeDelegate(this)
        }

        /**
         * The stem is passed to the prefix label on every pass, while the time text is rebuilt
         * only when a change was flagged.
         */
        override fun onLayoutChildren() {
            label.stem = stem
            if (!timeDidChange) return

            timeDidChange = false
            actualLabel.text = serverTime
        }

        override fun onFirstAttach() {
            layout = horizontalFill()
            percentWidth = ScreenMetrics.fullWidth
            GlobalState.user.addListener(this)
            GlobalState.clock.addDelegate(this)
            // Appends ": " to the stem's text to form the prefix.
            label.transformBy = { text -> "$text: " }
            // Seeds the minute from the device clock rather than the server start time, so the
            // first tick redraws if the two minutes differ.
            minute = Calendar.getInstance(Locale("en_GB")).get(Calendar.MINUTE)
            actualLabel.text = serverTime
            addSubview(label)
            addSubview(actualLabel)
        }

        override fun onChildrenUpdate() {
            label.textFormat = serverTimeFormat
            label.autosizeToTextWidth = true
            label.autosizeToTextHeight = true
            actualLabel.autosizeToTextHeight = true
            actualLabel.autosizeToTextWidth = true
            actualLabel.textFormat = serverTimeFormat
            super.onChildrenUpdate()
        }

        override fun timeZoneNameChanged(user: User, newValue: String) {
            timeDidChange = true
            requestChildUpdate()
        }

        /**
         * Time-set events are ignored. Refreshes come from onTick and the time-zone callbacks.
         */
        override fun onTimeSet(time: String) {
        }
    }

    /**
     * Label whose text marks links between pairs of markers. Each pair's range is recorded. The
     * first two ranges get tap handlers that read their targets from the stem: the first from
     * paddingRight and paddingTop, the second from paddingLeft and paddingBottom. getAttributes
     * styles every range with the hyperlink font and colour.
     */
    class HyperlinkText(context: Context) : StemLabel(context) {
        /**
         * Cleared and rebuilt on every transform.
         */
        private var hyperlinks: Array<Hyperlink> = emptyArray()

        // Link texts are enclosed in pairs of '\u0001' markers.
        override var transformBy: (String) -> String = { newText ->
            text = newText
            hyperlinks = emptyArray()
            val markers = newText.indices.filter { newText[it] == '\u0001' }
            for (i in markers.indices step 2) {
                // An unpaired last marker is ignored. Example: markers at 4, 9 and 15 give one
                // link with range 4..9 and link text from characters 5 to 8.
                if (i + 1 >= markers.size) break
                val start = markers[i]
                val end = markers[i + 1]
                // The range includes both markers, while the link text excludes them. The markers
                // stay in the displayed text, because the transform returns newText unchanged.
                hyperlinks = hyperlinks + Hyperlink(IntRange(start, end), newText.substring(start + 1, end))
            }
            hyperlinks.firstOrNull()?.let { link ->
                addRangeTapHandler(link.unicodeRange.first, link.unicodeRange.last) { openFirstLink(link) }
            }
            if (hyperlinks.size > 1) {
                // Only the first two links get tap handlers. A third or later pair is styled but
                // cannot be tapped.
                val openSecond = { openSecondLink() }
                addRangeTapHandler(hyperlinks[1].unicodeRange.first, hyperlinks[1].unicodeRange.last) { openSecond() }
            }
            newText
        }

        /**
         * paddingRight holds either a full URL starting with "http", which is URL-decoded, or a
         * subdomain that replaces "www" in the base URL. In the subdomain case, paddingTop is
         * appended as the path when present. A null paddingRight does nothing and logs nothing.
         */
        private fun openFirstLink(link: Hyperlink) {
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem, link: $link")
                return
            }
            val linkUrl = currentStem.stemData.getString(ComponentRegistry.paddingRight)
            if (linkUrl != null) {
                val url: String
                if (linkUrl.startsWith("http")) {
                    // URLDecoder turns %xx escapes into characters and '+' into a space, so
                    // "a%2Fb" becomes "a/b".
                    url = URLDecoder.decode(linkUrl, "UTF-8")
                    AppNavigationManager.navigateTo(url)
                } else {
                    val path = currentStem.stemData.getString(ComponentRegistry.paddingTop)
                    if (path != null) {
                        url = GlobalState.getBaseUrl().replace("www", linkUrl) + path
                        AppNavigationManager.navigateTo(url)
                    } else {
                        url = GlobalState.getBaseUrl().replace("www", linkUrl)
                        AppNavigationManager.navigateTo(url)
                    }
                }
                // Logged after navigating here, whereas the other items log before they navigate.
                logLinkSelected(url, currentStem)
            }
        }

        /**
         * Same as openFirstLink, with paddingLeft as the target and paddingBottom as the path.
         */
        private fun openSecondLink() {
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem, hyperlinks: $hyperlinks")
                return
            }
            val linkUrl = currentStem.stemData.getString(ComponentRegistry.paddingLeft)
            if (linkUrl != null) {
                val url: String
                if (linkUrl.startsWith("http")) {
                    url = URLDecoder.decode(linkUrl, "UTF-8")
                    AppNavigationManager.navigateTo(url)
                } else {
                    val path = currentStem.stemData.getString(ComponentRegistry.paddingBottom)
                    if (path != null) {
                        url = GlobalState.getBaseUrl().replace("www", linkUrl) + path
                        AppNavigationManager.navigateTo(url)
                    } else {
                        url = GlobalState.getBaseUrl().replace("www", linkUrl)
                        AppNavigationManager.navigateTo(url)
                    }
                }
                logLinkSelected(url, currentStem)
            }
        }

        override fun onFirstAttach() {
            percentWidth = 1f
            moduleName = ModuleId.FooterModule
            autosizeToTextHeight = true
            // Without a stem, setup returns before super.onFirstAttach().
            val currentStem = stem ?: return
            // Custom sizing applies when either attribute exists. The missing one defaults to 10
            // for the font or 45 for the line height, and the spacing factor is line height
            // divided by font size. Example: fontSize "12" with no lineHeight gives 45 / 12 =
            // 3.75. A non-numeric value makes toFloat throw.
            val fontSize = currentStem.stemData.getString(ComponentRegistry.fontSize)
            val lineHeight = currentStem.stemData.getString(ComponentRegistry.lineHeight)
            if (fontSize == null && lineHeight == null) {
                textFormat = smallTextFormat
                super.onFirstAttach()
                return
            }
            val size = (fontSize ?: "10").toFloat()
            val lineHeightValue = (lineHeight ?: "45").toFloat()
            textFormat = TextStyle(
                FontCache.Default(size),
                ThemePresets.PresetWhite80,
                Gravity.natural,
                LineBreakMode.byWordWrapping,
                lineHeightValue / size
            )
            super.onFirstAttach()
        }

        /**
         * Each span runs from range.first to range.last, and the end is exclusive. So for range
         * 4..9, characters 4 to 8 are styled: the opening marker and the link text, but not the
         * closing marker.
         */
        override fun getAttributes(): SpannableStringBuilder {
                val builder = SpannableStringBuilder(text)
                for (link in hyperlinks) {
                    builder.setSpan(
                        StyleSpan(hyperlinkFormat.font.style),
                        link.unicodeRange.first,
                        link.unicodeRange.last,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    builder.setSpan(
                        ForegroundColorSpan(hyperlinkFormat.color.argb),
                        link.unicodeRange.first,
                        link.unicodeRange.last,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                return builder
            }

        /**
         * Registers a screen-size observer. Whenever the screen is narrower than x plus the
         * current width, the label shrinks to fit what is left. For example, x 20 on a 360-wide
         * screen caps the width at 340.
         */
        override fun setX(x: Float) {
            UiState.registerObserver { size ->
                if (width + x >= size.width) {
                    setWidth(size.width - x)
                }
            }
            super.setX(x)
        }
    }

    /**
     * Open base item that lays out its children in a flow layout. It uses the stem's gap for both
     * spacings plus top, left and bottom padding, each 0 when missing or non-numeric. The layout
     * is chosen once on first attach, so a stem set later does not change it.
     */
    open class FooterSizedLabel(context: Context) : BaseFooterItem(context) {

        override var stem: TopicStem? = null
            set(value) {
                field?.removeDelegate(this)
                value?.addDelegate(this)
                field = value
            }

        override fun onFirstAttach() {
            percentWidth = 1f
            val currentStem = stem
            if (currentStem != null) {
                val right = currentStem.stemData.getString(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
                val left = currentStem.stemData.getString(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
                val top = currentStem.stemData.getString(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
                val bottom = currentStem.stemData.getString(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
                val gap = currentStem.stemData.getString(ComponentRegistry.gap)?.toFloatOrNull() ?: 0f
                layout = flowLayout(gap, gap, top, left, bottom)
            }
        }
    }

    /**
     * Vertical stack whose padding is read again from the stem on every child layout pass. Without
     * a stem, the current layout is kept.
     */
    class FooterInsetItem(context: Context) : BaseFooterItem(context) {

        override var stem: TopicStem? = null
            set(value) {
                value?.addDelegate(this)
                field = value
            }

        override fun onLayoutChildren() {
            val currentStem = stem ?: return
            val right = currentStem.stemData.getString(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
            val left = currentStem.stemData.getString(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
            val top = currentStem.stemData.getString(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
            val bottom = currentStem.stemData.getString(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
            layout = verticalStack(0f, top, left, bottom)
        }

        override fun onFirstAttach() {
            percentWidth = 1f
        }
    }

    /**
     * Same as FooterInsetItem, but it wraps its children horizontally instead of stacking them.
     */
    class FooterRowItem(context: Context) : BaseFooterItem(context) {

        override var stem: TopicStem? = null
            set(value) {
                value?.addDelegate(this)
                field = value
            }

        override fun onLayoutChildren() {
            val currentStem = stem ?: return
            val right = currentStem.stemData.getString(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
            val left = currentStem.stemData.getString(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
            val top = currentStem.stemData.getString(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
            val bottom = currentStem.stemData.getString(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
            layout = horizontalWrapLayout(0f, top, left, bottom)
        }

        override fun onFirstAttach() {
            percentWidth = 1f
        }
    }

    /**
     * Link button driven by the stem's linkUrl, or else its subdomain and pagePath.
     */
    class ExternalLinkButton(context: Context) : StemTextView(context) {

        override var tapHandler: ((Tap) -> Unit)? = { _ ->
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem")
            } else {
                val urlText = currentStem.stemData.getString(ComponentRegistry.linkUrl)
                // linkUrl is logged before decoding, then URL-decoded and opened. An
                // UnsupportedEncodingException is logged instead of navigating.
                if (urlText != null) {
                    logLinkSelected(urlText, currentStem)
                    try {
                        val decodedUrl = URLDecoder.decode(urlText, "UTF-8")
                        AppNavigationManager.navigateTo(decodedUrl)
                    } catch (exception: UnsupportedEncodingException) {
                        GlobalState.logger.log(
                            "Unable to parse PageData",
                            LogLevel.ERROR,
                            mapOf("Error" to (exception.message ?: ""), "Page data" to urlText)
                        )
                    }
                } else {
                    val subdomain = currentStem.stemData.getString(ComponentRegistry.subdomain)
                    val pagePath = currentStem.stemData.getString(ComponentRegistry.pagePath)
                    // Both subdomain and pagePath must be non-empty here, while FooterTitle only
                    // checks that they are not null.
                    if (!subdomain.isNullOrEmpty() && !pagePath.isNullOrEmpty()) {
                        val serverUrl = GlobalState.getBaseUrl().replace("www", subdomain) + pagePath
                        logLinkSelected(serverUrl, currentStem)
                        AppNavigationManager.navigateTo(serverUrl)
                    }
                }
            }
        }

        /**
         * When the stem names a hidden feature, all setup is skipped, including
         * super.onFirstAttach. Otherwise the button is sized like the selectors and uses
         * selectorFormat.
         */
        override fun onFirstAttach() {
            val feature = stem?.stemData?.getString(ComponentRegistry.featureFlag)
            if (feature != null && Features.isHidden(feature)) return

            percentWidth = ScreenMetrics.fullWidth
            setHeight(40f)
            textFormat = selectorFormat
            super.onFirstAttach()
        }

        override var stemAttributeName: ComponentRegistry
            get() = ComponentRegistry.text
            set(value) {}
    }
}
