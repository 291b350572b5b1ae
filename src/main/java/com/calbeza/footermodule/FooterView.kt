package com.calbeza.footermodule

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.activitylimitmodule.ModuleUtils
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.PageDataRequester
import com.calbeza.gen6.data.PageDataUrl
import com.calbeza.gen6.data.PageDataUrlResolver
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserObserver
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate as NavigationListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.AccordionBaseView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Container
import com.calbeza.gen6.ui.DelayedCall
import com.calbeza.gen6.ui.Font
import com.calbeza.gen6.ui.Layouts
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.Point
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TapEvent
import com.calbeza.gen6.ui.TappableLabel
import com.calbeza.gen6.ui.TextAlignment
import com.calbeza.gen6.ui.TextFormat
import com.calbeza.gen6.ui.UiColor
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.Features
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ReportBuilder
import com.calbeza.gen6.util.ServerClockListener
import com.calbeza.gen6.util.TextFormatter
import com.calbeza.mainmodule.FooterDelegate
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
import theme.Palette
import topics.SwitchTopicOption

/**
 * Footer built from the children of the "#FN#" stem.
 */
class FooterView(context: Context) : FooterBaseItem(context), PageDataRequester, FooterAnimationDelegate,
    SportsConfigListener {

    private var isAnimating = false

    var delegate: FooterDelegate? = null
        set(value) {
            clearSubscriptions()
            field = value
        }

    override var pageData: String = "#FN#"

    override var stem: TopicStem? = null
        set(value) {
            // Detaching from the old stem first keeps exactly one stem notifying this view.
            field?.removeObserver(this)
            value?.addObserver(this)
            field = value
        }

    /**
     * This rebuilds from the "#FN#" stem whatever topic is passed. An absent or childless stem
     * collapses the footer to an invisible 1-pt strip.
     */
    var subscriptionComplete: (String) -> Unit = { topic ->
        invalidateSize()
        setNeedsSetupStyles()
        setNeedsDraw()
        GlobalState.user.flashVars.addObserver(this)
        stem = GlobalState.stemStore.find(topic)
        if (stem == null || (stem?.children?.size ?: 0) <= 0) {
            setHeight(1f)
            visible = false
        } else {
            GlobalState.stemStore.find("#FN#")?.let { buildFooter(it) }
        }
    }

    private fun buildFooter(stem: TopicStem) {
        // Views registered with AppNavigationManager are unregistered before the old subviews are
        // discarded.
        for (index in subviews.size - 1 downTo 0) {
            (subviews[index] as? NavigationListener)?.let { AppNavigationManager.removeView(it) }
        }
        if (childCount >= 1) {
            removeAllSubviews()
        }
        footerBackgroundColor = UiColor(
            Color.parseColor("#" + (stem.attributes.get(ComponentRegistry.backgroundColor) ?: "444444"))
        )
        // Padding attributes that are missing or not numeric count as 0.
        val right = stem.attributes.get(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
        val left = stem.attributes.get(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
        val top = stem.attributes.get(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
        val bottom = stem.attributes.get(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
        layout = Layouts.onComplete(Layouts.padded(left, top, right, bottom)) {
            // Keeps a 5-pt minimum when padding and children give the footer no height.
            if (height == 0f) {
                setHeight(5f)
            }
        }
        visible = true
        val currentPageData = AppNavigationManager.instance.currentPageData
        // Each item, including this view, is prepared and given the page data current at build
        // time.
        prepareForPageData()
        applyPageData(currentPageData)

        for (child in stem.children) {
            // The component type is looked up in FooterLayouts.componentTypes first and
            // constructed through its primary constructor, which must take a single Context.
            // FooterTextStyles is the fallback, and unknown types are skipped.
            val view = FooterLayouts.componentTypes[child.attributes.get(ComponentRegistry.componentType) ?: ""]
                ?.primaryConstructor?.call(getContext())
                ?: FooterTextStyles.createView(child.attributes.get(ComponentRegistry.componentType) ?: "", getContext())
                ?: continue
            if (view is FooterAccordion) {
                view.footerAnimationDelegate = this
            }
            (view as StemObserver).stem = child
            val container = view as ComponentView
            addSubview(container)
            (view as? FooterBaseItem)?.let {
                it.prepareForPageData()
                it.applyPageData(currentPageData)
            }

            var hiddenCount = 0
            for (grandChild in child.children) {
                // Items flagged for logged-in ("1") or logged-out ("0") users only are skipped in the other state.
                if (grandChild.attributes.get(ComponentRegistry.loggedInState) != null &&
                    (grandChild.attributes.get(ComponentRegistry.loggedInState) == "1" && !GlobalState.user.isLoggedIn ||
                        grandChild.attributes.get(ComponentRegistry.loggedInState) == "0" && GlobalState.user.isLoggedIn)
                ) {
                    hiddenCount++
                    if (child.children.size == hiddenCount || (child.children.size - 1 == hiddenCount &&
                            child.children[0].attributes.get(ComponentRegistry.componentType) == "9")
                    ) {
                        // The container was already added above, so it has to be removed rather
                        // than skipped.
                        removeSubview(container)
                    }
                    continue
                }
                val childView = FooterLayouts.componentTypes[grandChild.attributes.get(ComponentRegistry.componentType) ?: ""]
                    ?.primaryConstructor?.call(getContext())
                    ?: FooterTextStyles.createView(grandChild.attributes.get(ComponentRegistry.componentType) ?: "", getContext())
                    ?: continue
                if (childView is FooterAccordion) {
                    childView.footerAnimationDelegate = this
                }
                (childView as StemObserver).stem = grandChild
                container.addSubview(childView as ComponentView)
                (childView as? FooterBaseItem)?.let {
                    it.prepareForPageData()
                    it.applyPageData(currentPageData)
                }
            }
        }
    }

    override fun pageDataUrlReceived(result: PageDataUrl?) {
        if (result != null) {
            GlobalState.subscriptionManager.subscribe(
                "#FN#",
                SwitchTopicOption.NONE,
                result.url,
                completion = subscriptionComplete
            )
        } else {
            GlobalState.logger.log(
                "Can't retrieve the custom url for the Footer endpoint",
                LogLevel.ERROR,
                mapOf("Page data" to "#FN#")
            )
        }
        // The resolver request is cancelled whether or not a URL came back.
        PageDataUrlResolver.cancel(this)
    }

    override fun footerAnimationDidUpdate() {
    }

    override fun footerAnimationWillStart() {
        isAnimating = true
    }

    override fun dispose() {
        delegate = null
        stem?.let {
            it.removeObserver(this)
            stem = null
        }
        UiState.removeSubscriber(this)
    }

    override fun flashVarsReceived(flashVars: SportsConfig) {
        // This is a one-shot wait: the observer is removed before page data is requested.
        GlobalState.user.flashVars.removeObserver(this)
        requestPageData()
    }

    override fun setup() {
        percentWidth = ScreenMetrics.getVisibleWidthPercentage()
        setHeight(1f)
        clipChildren = false
        UiState.addSubscriber(this) { size ->
            setWidth(size.width)
        }
        enableDrawing()
        // Without a language id, page data is not requested until flashVarsReceived.
        if (GlobalState.user.languageId == "") {
            GlobalState.user.flashVars.addObserver(this)
            return
        }
        // A stem already in the store is reused without a new subscription.
        if (GlobalState.stemStore.find("#FN#") == null) {
            requestPageData()
        } else {
            subscriptionComplete("#FN#")
        }
    }

    fun requestPageData() {
        PageDataUrlResolver.request(this)
    }

    override fun sizeChanged() {
        // While an accordion animates, size changes are not forwarded. footerAnimationDidComplete
        // sends one update at the end instead.
        if (!isAnimating) {
            delegate?.footerSizeWillUpdate()
        }
        super.sizeChanged()
    }

    override fun draw(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, footerBackgroundColor)
    }

    override fun footerAnimationDidComplete() {
        isAnimating = false
        // This is the single size update covering the whole animation.
        delegate?.footerSizeWillUpdate()
    }

    companion object {
        /**
         * This is shared by every FooterView and is read by AccordionButton.draw, so each
         * buildFooter call recolours all accordion buttons too.
         */
        private var footerBackgroundColor: UiColor = Palette.footerBackground

        val statementFormat: TextFormat by lazy {
            TextFormat(Font.Default(10f), Palette.footerText, TextAlignment.center, LineBreakMode.byWordWrapping, 4.5f)
        }

        val accordionTitleFormat: TextFormat by lazy {
            TextFormat(Font.DefaultBold(10f), Palette.footerHeadingText, TextAlignment.natural, lineSpacing = 1.7f)
        }

        val linkFormat: TextFormat by lazy {
            TextFormat(Font.DefaultBold(10f), Palette.footerText, TextAlignment.natural, lineSpacing = 1.7f)
        }

        val serverTimeFormat: TextFormat by lazy {
            // 1.5454545 is 17 / 11, the same line-height-over-font-size form HyperlinkText
            // computes.
            TextFormat(Font.Default(11f), Palette.footerText, TextAlignment.center, LineBreakMode.byWordWrapping, 1.5454545f)
        }

        val serverTimeHighlightFormat: TextFormat by lazy {
            TextFormat(Font.Default(12f), Palette.footerHighlightText, TextAlignment.center)
        }

        val hyperlinkFormat: TextFormat by lazy {
            TextFormat(Font.DefaultBold(10f), Palette.footerText, TextAlignment.natural)
        }

        val smallTextFormat: TextFormat by lazy {
            TextFormat(Font.Default(10f), Palette.footerText, TextAlignment.natural, LineBreakMode.byWordWrapping, 4.5f)
        }

        val buttonFormat: TextFormat by lazy {
            // 3.6363637 is 40 / 11; buttons using it are 40 high.
            TextFormat(Font.Default(11f), Palette.footerText, TextAlignment.natural, lineSpacing = 3.6363637f)
        }

        val selectorFormat: TextFormat by lazy {
            // 2.857143 is 40 / 14; selectors using it are 40 high.
            TextFormat(Font.Default(14f), Palette.footerSelectorText, TextAlignment.natural, lineSpacing = 2.857143f)
        }

        private fun logLinkError(errorReason: String) {
            AppEventLogger.instance.logEvent("select_link", Bundle().apply {
                putString("error_reason", errorReason)
            })
        }

        private fun logLinkSelected(linkText: String, stem: TopicStem) {
            AppEventLogger.instance.logEvent("select_link", Bundle().apply {
                putString("link_text", linkText)
                // Position is 1-based. A stem missing from its parent's children gives "0", and a
                // stem without a parent gives the string "null".
                putString("item_position", stem.parent?.children?.indexOf(stem)?.plus(1).toString())
                putString("menu_category", stem.parent?.attributes?.get(ComponentRegistry.subText))
            })
        }
    }

    class ChevronIndicator(context: Context) : ComponentView(context) {
        var isOpen: Boolean = false
            set(value) {
                field = value
                setNeedsDraw()
            }

        /**
         * These are built while the size is still that of construction, so sizeChanged must
         * rebuild them before drawing.
         */
        private val points: Array<Point> = arrayOf(
            Point(0f, height),
            Point(width / 2f, 0f),
            Point(width, height),
            Point(0f, 0f),
            Point(width / 2f, height),
            Point(width, 0f)
        )

        override fun setup() {
            enableDrawing()
            setWidth(9f)
            setHeight(5f)
        }

        override fun sizeChanged() {
            points[0] = Point(0f, height)
            points[1] = Point(width / 2f, 0f)
            points[2] = Point(width, height)
            points[3] = Point(0f, 0f)
            points[4] = Point(width / 2f, height)
            points[5] = Point(width, 0f)
            super.sizeChanged()
        }

        override fun draw(rect: ScaledRect, graphics: ShapeCanvas) {
            // Open draws a caret pointing up (bottom-left, top-middle, bottom-right); closed draws
            // one pointing down.
            if (isOpen) {
                graphics.drawLine(Palette.footerText, 1f, points[0], points[1])
                graphics.drawLine(Palette.footerText, 1f, points[1], points[2])
            } else {
                graphics.drawLine(Palette.footerText, 1f, points[3], points[4])
                graphics.drawLine(Palette.footerText, 1f, points[4], points[5])
            }
        }
    }

    class CopyrightLabel(context: Context) : StemLabel(context) {

        override fun setup() {
            textFormat = smallTextFormat
            moduleName = ModuleId.FooterModule
            // "~" in the copyright text stands for the current year.
            transformBy = { text ->
                val date = GlobalState.clock.serverDate ?: Date()
                val calendar = Calendar.getInstance()
                calendar.time = date
                text.replace("~", calendar.get(Calendar.YEAR).toString())
            }
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            super.setup()
        }
    }

    class FooterImageItem(context: Context) : FooterBaseItem(context) {
        private var imageChanged = true

        override var stem: TopicStem? = null
            set(value) {
                value?.addObserver(this)
                field = value
            }

        val image: BitmapImageView by lazy { BitmapImageView(context) }

        override var tapHandler: ((TapEvent) -> Unit)? = { _ ->
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem")
            } else {
                var url = currentStem.attributes.get(ComponentRegistry.linkUrl)
                // Logged in, a non-empty loggedInLinkUrl replaces linkUrl. With loggedInSubdomain
                // it becomes server-relative, with "www" in the server string swapped for the
                // subdomain.
                if (GlobalState.user.isLoggedIn) {
                    val loggedInUrl = currentStem.attributes.get(ComponentRegistry.loggedInLinkUrl)
                    if (!loggedInUrl.isNullOrEmpty()) {
                        url = currentStem.attributes.get(ComponentRegistry.loggedInLinkUrl).toString()
                        val subdomain = currentStem.attributes.get(ComponentRegistry.loggedInSubdomain)
                        if (subdomain != null) {
                            url = ModuleUtils.getBetServer(GlobalState).replace("www", subdomain) + url
                        }
                    }
                }
                if (url != null) {
                    logLinkSelected(url, currentStem)
                    AppNavigationManager.navigateTo(url)
                } else if (currentStem.attributes.get(ComponentRegistry.subdomain) != null &&
                    currentStem.attributes.get(ComponentRegistry.pagePath) != null
                ) {
                    val server = ModuleUtils.getBetServer(GlobalState)
                    val subdomain = currentStem.attributes.get(ComponentRegistry.subdomain)
                    val serverUrl = server.replace("www", subdomain ?: "") +
                        currentStem.attributes.get(ComponentRegistry.pagePath)
                    logLinkSelected(serverUrl, currentStem)
                    AppNavigationManager.navigateTo(serverUrl)
                }
            }
        }

        override fun layout() {
            // Sizes are recomputed only after a new image arrives.
            if (!imageChanged) return

            val imageHeight = stem?.attributes?.get(ComponentRegistry.imageHeight)
            if (imageHeight != null) {
                // An explicit imageHeight or imageWidth must be numeric, or toFloat throws.
                image.setHeight(imageHeight.toFloat())
                setHeight(imageHeight.toFloat())
            } else {
                image.setHeight(image.naturalHeight)
                setHeight(image.height)
            }
            val imageWidth = stem?.attributes?.get(ComponentRegistry.imageWidth)
            if (imageWidth != null) {
                image.setWidth(imageWidth.toFloat())
                setWidth(imageWidth.toFloat())
            } else {
                // Without imageWidth, the item takes the image's current width.
                setWidth(image.width)
            }
            image.setup(height, width)
            // Lets a Container parent re-layout around the new asset size.
            if (superview is Container) {
                (superview as Container).onAssetSizeUpdated()
            }
            imageChanged = false
        }

        override fun setup() {
            val loader = HttpLoader()
            val server = ModuleUtils.getBetServer(GlobalState)
            val imageUrl = stem?.attributes?.get(ComponentRegistry.imageUrl) ?: ""
            loader.load(
                (server + imageUrl).replace("{LiD}", GlobalState.user.languageId),
                HttpLoader.RequestOptions()
            )
            loader.onSuccess { data ->
                image.setData(data)
                imageChanged = true
                setNeedsLayout()
                // The image view is added only once data has loaded; until then the item has no
                // image subview.
                addSubview(image)
                invalidateSize()
            }
        }
    }

    class FooterAccordion(context: Context) :
        AccordionBaseView<FooterAccordion.AccordionButton, FooterAccordion.AccordionContainer>(context),
        StemObserver {

        var footerAnimationDelegate: FooterAnimationDelegate? = null

        override var stem: TopicStem? = null

        override var open: Boolean = false
            set(value) {
                // The delegate must hear about the start before super.open starts the change.
                // Otherwise FooterView would forward the intermediate sizes.
                footerAnimationDelegate?.footerAnimationWillStart()
                button.isOpen = value
                super.open = value
                field = value
            }

        override val button: AccordionButton by lazy { AccordionButton(context) }

        override val container: AccordionContainer by lazy { AccordionContainer(context) }

        override fun setupButton(button: AccordionButton) {
            button.stem = stem
        }

        override fun setupContainer(container: AccordionContainer) {
            container.stem = stem
        }

        override fun setup() {
            super.setup()
            percentWidth = ScreenMetrics.getVisibleWidthPercentage()
            animationComplete = {
                footerAnimationDelegate?.footerAnimationDidComplete()
            }
        }

        override fun stemReady() {}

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

            private val linePoints: Array<Point> = arrayOf(
                Point(0f, height),
                Point(width, height)
            )

            override fun setup() {
                enableDrawing()
                percentWidth = ScreenMetrics.getVisibleWidthPercentage()
                title.textFormat = accordionTitleFormat
                title.autosizeToTextHeight = true
                title.autosizeToTextWidth = true
                // The text passes through unchanged. The hook only forces setupStyles to
                // re-measure and re-centre the title whenever its text changes.
                title.transformBy = { text ->
                    setNeedsSetupStyles()
                    text
                }
                addSubview(title)
                title.y = 16f
                addSubview(chevron)
            }

            override fun stemReady() {}

            override fun sizeChanged() {
                linePoints[0] = Point(0f, height)
                linePoints[1] = Point(width, height)
                super.sizeChanged()
            }

            override fun setupStyles() {
                val bounds = title.textBounds
                // Height is the title plus 16 above (title.y) and 17 below, rounded to whole
                // points. For example, 14.4 becomes 47.4 and then 47.
                setHeight((bounds.height + 33f).toDouble().roundToLong().toFloat())
                // 35 points are reserved for the chevron and margins. Longer titles are capped and
                // wrap instead of growing; for example, width 360 gives 325.
                val maxTitleWidth = width - 35f
                if (bounds.width >= maxTitleWidth) {
                    bounds.setWidth(maxTitleWidth.toInt())
                    title.setWidth(maxTitleWidth)
                    title.autosizeToTextWidth = false
                }
                ComponentView.alignment.centerInParent(this, title)
                title.x = title.x - 7.5f
                ComponentView.alignment.centerInParent(this, chevron)
                // The title was moved 7.5 left, and the 9-wide chevron now starts 6 past the
                // title's right edge. The title, gap and chevron together (width + 15) therefore
                // stay centred: c - w/2 - 7.5 is exactly half of w + 15 left of centre c.
                chevron.x = bounds.width / 2 + 3f + chevron.x
                // Centres the chevron vertically on the title.
                chevron.y = (title.height - chevron.height) / 2 + title.y
            }

            override fun draw(rect: ScaledRect, graphics: ShapeCanvas) {
                graphics.fillRect(rect, footerBackgroundColor)
                graphics.drawLine(Palette.footerDivider, 1f, linePoints[0], linePoints[1])
            }
        }

        class AccordionContainer(context: Context) : Container(context), StemObserver {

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

            private val linePoints: Array<Point> = arrayOf(
                Point(0f, height),
                Point(width, height)
            )

            override fun layout() {
                // Both labels share one stem and show its text and subText attributes
                // respectively.
                statementText.stem = stem
                statementText2.stem = stem
            }

            override fun setup() {
                // Padding is left 10, top 23, right 10, bottom 19.
                layout = Layouts.padded(10f, 23f, 10f, 19f)
                percentWidth = ScreenMetrics.getVisibleWidthPercentage()
                enableDrawing()
                statementText.stemAttributeName = ComponentRegistry.text
                statementText2.stemAttributeName = ComponentRegistry.subText
                addSubview(statementText)
                addSubview(statementText2)
            }

            override fun stemReady() {}

            override fun sizeChanged() {
                linePoints[0] = Point(0f, height)
                linePoints[1] = Point(width, height)
                super.sizeChanged()
            }

            override fun setupStyles() {
                statementText.textFormat = statementFormat
                statementText.autosizeToTextHeight = true
                statementText.percentWidth = ScreenMetrics.getVisibleWidthPercentage()

                statementText2.textFormat = statementFormat
                statementText2.autosizeToTextHeight = true
                statementText2.percentWidth = ScreenMetrics.getVisibleWidthPercentage()

                super.setupStyles()
            }

            override fun draw(rect: ScaledRect, graphics: ShapeCanvas) {
                graphics.drawLine(Palette.footerDivider, 1f, linePoints[0], linePoints[1])
            }
        }
    }

    class LanguageSelector(context: Context) : TappableLabel(context), FooterFlyoutDelegate {

        private var dropDown: FooterFlyout? = null

        private var chevron: ChevronIndicator = ChevronIndicator(context)

        override var tapHandler: ((TapEvent) -> Unit)? = { _ ->
            val flyout = FooterFlyout(context)
            dropDown = flyout
            flyout.stem = GlobalState.stemStore.find("#FN#LA#")
            flyout.delegate = this
            flyout.currentProperty = GlobalState.user.languageId
            flyout.setHeight(426f)
            PopupManager.show(flyout)
        }

        private fun setCookieForLanguage(languageId: String) {
            CookieStoreManager.instance.addCookie("aps03", "lng", languageId)
            GlobalState.user.updateLanguage(languageId)
            // The flyout stays visible for 2 s after the choice is applied.
            DelayedCall.after(2f) {
                dropDown?.let { PopupManager.hide(it) }
            }
        }

        private fun saveLanguageChoiceToServer(languageId: String) {
            val options = HttpLoader.RequestOptions(
                method = HttpLoader.HttpMethod.POST,
                type = HttpLoader.ContentType.TEXT_JSON,
                data = "{\"languageId\":\"" + languageId + "\"}",
            )

            val loader = HttpLoader()
            loader.load(ModuleUtils.getBetServer(GlobalState) + "/moswrapperapi/setlanguage", options)
            // Logged in, the cookie and local language change only after the server accepts the
            // choice.
            loader.onSuccess { _ ->
                setCookieForLanguage(languageId)
            }
        }

        override fun setup() {
            percentWidth = ScreenMetrics.getSelectorWidthPercentage()
            setHeight(40f)
            textFormat = selectorFormat
            stemAttributeName = ComponentRegistry.text
            moduleName = ModuleId.FooterModule
            superview?.let { superview ->
                ComponentView.alignment.alignWithParent(superview, this)
            }
            super.setup()
            addSubview(chevron)
        }

        override fun itemSelected(selectedStem: TopicStem) {
            // Choosing the current language only closes the flyout. An item without an itemId
            // changes nothing and leaves it open.
            if (GlobalState.user.languageId != selectedStem.attributes.get(ComponentRegistry.itemId)) {
                val languageId = selectedStem.attributes.get(ComponentRegistry.itemId)
                if (languageId != null) {
                    AppEventLogger.instance.logPreferenceChange(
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
                DelayedCall.after(2f) {
                    dropDown?.let { PopupManager.hide(it) }
                }
            }
        }

        override fun setupStyles() {
            super.setupStyles()
            chevron.x = textBounds.width + 6f
            chevron.y = 6f
        }
    }

    class FooterTitle(context: Context) : TappableLabel(context) {

        override var tapHandler: ((TapEvent) -> Unit)? = { _ ->
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem")
            } else {
                val url = currentStem.attributes.get(ComponentRegistry.linkUrl)
                // linkUrl wins; otherwise both subdomain and pagePath must be present.
                if (url != null) {
                    logLinkSelected(url, currentStem)
                    AppNavigationManager.navigateTo(url)
                } else if (currentStem.attributes.get(ComponentRegistry.subdomain) != null &&
                    currentStem.attributes.get(ComponentRegistry.pagePath) != null
                ) {
                    val server = ModuleUtils.getBetServer(GlobalState)
                    val subdomain = currentStem.attributes.get(ComponentRegistry.subdomain)
                    val serverUrl = server.replace("www", subdomain ?: "") +
                        currentStem.attributes.get(ComponentRegistry.pagePath)
                    logLinkSelected(serverUrl, currentStem)
                    AppNavigationManager.navigateTo(serverUrl)
                }
            }
        }

        override fun setup() {
            moduleName = ModuleId.FooterModule
            autosizeToTextWidth = true
            autosizeToTextHeight = true
            textFormat = linkFormat
            super.setup()
        }
    }

    class FooterSpacer(context: Context) : ComponentView(context), StemObserver {

        override var stem: TopicStem? = null

        override fun setup() {
            // A full-width 1-pt divider line in the divider colour.
            clipsToBounds = false
            percentWidth = 1f
            setHeight(1f)
        }

        override fun stemReady() {}

        override fun draw(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect, Palette.footerDivider)
        }
    }

    class FooterButton(context: Context) : TappableLabel(context) {

        override fun setup() {
            moduleName = ModuleId.FooterModule
            stemAttributeName = ComponentRegistry.text
            percentWidth = ScreenMetrics.getVisibleWidthPercentage()
            setHeight(40f)
            textFormat = buttonFormat
            super.setup()
        }
    }

    class FooterOptionalButton(context: Context) : StemTextView(context) {

        override fun setup() {
            val feature = stem?.attributes?.get(ComponentRegistry.featureFlag)
            // A hidden feature skips all setup, so no width, height or format is applied.
            if (feature != null && Features.isHidden(feature)) return

            percentWidth = ScreenMetrics.getVisibleWidthPercentage()
            setHeight(40f)
            textFormat = buttonFormat
            super.setup()
        }

        /**
         * Always reads the text attribute; assignments are ignored.
         */
        override var stemAttributeName: ComponentRegistry
            get() = ComponentRegistry.text
            set(value) {}
    }

    class OddsSelector(context: Context) : TappableLabel(context), FooterFlyoutDelegate {

        private var dropDown: FooterFlyout? = null

        private var chevron: ChevronIndicator = ChevronIndicator(context)

        override var tapHandler: ((TapEvent) -> Unit)? = { _ ->
            val flyout = FooterFlyout(context)
            dropDown = flyout
            flyout.stem = GlobalState.stemStore.find("#FN#OD#")
            flyout.delegate = this
            flyout.currentProperty = GlobalState.user.oddsFormat.id.toString()
            flyout.setHeight(176f)
            PopupManager.show(flyout)
        }

        private fun setCookieForOdds(oddsFormat: OddsFormat) {
            CookieStoreManager.instance.addCookie("aps03", "oty", oddsFormat.id.toString())
            GlobalState.user.updateOddsFormat(oddsFormat)
            DelayedCall.after(2f) {
                dropDown?.let { PopupManager.hide(it) }
            }
        }

        private fun saveOddsChoiceToServer(oddsFormat: OddsFormat) {
            val options = HttpLoader.RequestOptions(
                method = HttpLoader.HttpMethod.POST,
                type = HttpLoader.ContentType.TEXT_JSON,
                data = "{\"oddsPreferenceId\":\"" + oddsFormat.id + "\"}",
            )

            val loader = HttpLoader()
            loader.load(ModuleUtils.getBetServer(GlobalState) + "/moswrapperapi/setoddspreference", options)
        }

        private fun closeDropDownAfterDelay() {
            DelayedCall.after(2f) {
                dropDown?.let { PopupManager.hide(it) }
            }
        }

        override fun setup() {
            percentWidth = ScreenMetrics.getSelectorWidthPercentage()
            setHeight(40f)
            textFormat = selectorFormat
            stemAttributeName = ComponentRegistry.text
            moduleName = ModuleId.FooterModule
            super.setup()
            addSubview(chevron)
        }

        override fun itemSelected(selectedStem: TopicStem) {
            val oddsId = selectedStem.attributes.get(ComponentRegistry.itemId)?.toIntOrNull()
            if (oddsId != null) {
                val newOddsFormat = OddsFormat.fromId(oddsId)
                if (newOddsFormat != null && GlobalState.user.oddsFormat != newOddsFormat) {
                    AppEventLogger.instance.logPreferenceChange(
                        "Odds Display",
                        GlobalState.user.oddsFormat.id.toString(),
                        newOddsFormat.id.toString(),
                        "Footer"
                    )
                    // Unlike the language selector, the server call is not awaited; the cookie and
                    // local format are set either way.
                    if (GlobalState.user.isLoggedIn) {
                        saveOddsChoiceToServer(newOddsFormat)
                    }
                    setCookieForOdds(newOddsFormat)
                }
            }
            // Runs for every selection, including an invalid id or an unchanged format.
            closeDropDownAfterDelay()
        }

        override fun setupStyles() {
            super.setupStyles()
            chevron.x = textBounds.width + 6f
            chevron.y = 6f
        }
    }

    class ServerTimeLabel(context: Context) : Container(context), StemObserver, ServerClockListener, UserObserver {
        override var stem: TopicStem? = null
        private var timeDidChange: Boolean = false
        private var minute: Int = 0
        private var label: TappableLabel = TappableLabel(context).apply { moduleName = ModuleId.FooterModule }
        private var actualLabel: SingleLineTextView = SingleLineTextView(context)

        override var tapHandler: ((TapEvent) -> Unit)? = { _ ->
            GlobalState.logger.log(
                "Generating OTS report from Native Footer",
                LogLevel.INFO,
                category = LogCategory.GENERAL_ENTRY
            )
            ReportBuilder.generate()
            label.textFormat = serverTimeHighlightFormat
            actualLabel.textFormat = serverTimeHighlightFormat
            DelayedCall.after(2.5f) {
                label.textFormat = serverTimeFormat
                actualLabel.textFormat = serverTimeFormat
            }
        }

        private val serverTime: String
            get() {
                val date = GlobalState.clock.serverDate
                var timeFormat = ""
                if (date != null) {
                    val formattedDate = TextFormatter.dateFormatter(date)
                    val showFormattedTime = stem?.attributes?.get(ComponentRegistry.showFormattedTime)
                    stem?.attributes?.get(ComponentRegistry.timeFormat)?.let { timeFormat = it }
                    // The time is appended only when showFormattedTime is "1" and timeFormat is
                    // non-empty.
                    val dateText = if (showFormattedTime == "1" && timeFormat.length > 0) {
                        formattedDate + " " + TextFormatter.timeFormatter(date, timeFormat)
                    } else {
                        formattedDate
                    }
                    // Yields "" when the server clock has no date yet.
                    return dateText + " " + GlobalState.user.timeZoneLabel
                }
                return ""
            }

        override fun timeZoneChanged(user: User, newValue: Int) {
            timeDidChange = true
            setNeedsLayout()
        }

        override fun clockTick() {
            val date = GlobalState.clock.serverDate
            if (date != null) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                val currentMinute = calendar.get(Calendar.MINUTE)
                // Re-layout happens only when the minute changes, so the text refreshes at most
                // once per minute.
                if (currentMinute != minute) {
                    minute = currentMinute
                    timeDidChange = true
                    setNeedsLayout()
                }
            }
        }

        override fun dispose() {
            GlobalState.user.removeObserver(this)
            GlobalState.clock.removeObserver(this)
        }

        override fun layout() {
            label.stem = stem
            // The stem is reassigned on every pass, but the time text only when flagged as
            // changed.
            if (!timeDidChange) return

            timeDidChange = false
            actualLabel.text = serverTime
        }

        override fun setup() {
            layout = Layouts.row()
            percentWidth = ScreenMetrics.getVisibleWidthPercentage()
            GlobalState.user.addObserver(this)
            GlobalState.clock.addObserver(this)
            // Appends ": " so the caption reads directly into the time.
            label.transformBy = { text -> "$text: " }
            // Seeds the minute from the device clock; the first tick with a different server
            // minute triggers a refresh.
            minute = Calendar.getInstance(Locale("en_GB")).get(Calendar.MINUTE)
            actualLabel.text = serverTime
            addSubview(label)
            addSubview(actualLabel)
        }

        override fun stemReady() {}

        override fun setupStyles() {
            label.textFormat = serverTimeFormat
            label.autosizeToTextWidth = true
            label.autosizeToTextHeight = true
            actualLabel.autosizeToTextHeight = true
            actualLabel.autosizeToTextWidth = true
            actualLabel.textFormat = serverTimeFormat
            super.setupStyles()
        }

        override fun timeZoneNameChanged(user: User, newValue: String) {
            timeDidChange = true
            setNeedsLayout()
        }

        override fun serverTimeUpdated(time: String) {
        }
    }

    class HyperlinkText(context: Context) : StemLabel(context) {
        private var hyperlinks: Array<Hyperlink> = emptyArray()

        // Link texts are enclosed in pairs of '\u0001' markers.
        override var transformBy: (String) -> String = { newText ->
            text = newText
            val markers = newText.indices.filter { newText[it] == '\u0001' }
            for (i in markers.indices step 2) {
                // An unpaired trailing marker is ignored.
                if (i + 1 >= markers.size) break
                val start = markers[i]
                val end = markers[i + 1]
                hyperlinks = hyperlinks + Hyperlink(IntRange(start, end), newText.substring(start + 1, end))
            }
            hyperlinks.firstOrNull()?.let { link ->
                addTapRange(link.range.first, link.range.last) { openFirstLink(link) }
            }
            if (hyperlinks.size > 1) {
                val openSecond = { openSecondLink() }
                addTapRange(hyperlinks[1].range.first, hyperlinks[1].range.last) { openSecond() }
            }
            newText
        }

        private fun openFirstLink(link: Hyperlink) {
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem, link: $link")
                return
            }
            // The first link's target is read from paddingRight and its path from paddingTop; the
            // second link uses paddingLeft and paddingBottom.
            val linkUrl = currentStem.attributes.get(ComponentRegistry.paddingRight)
            if (linkUrl != null) {
                val url: String
                // Targets beginning with "http" are URL-decoded and opened as they are. Anything
                // else is treated as a subdomain swapped for "www" in the server string.
                if (linkUrl.startsWith("http")) {
                    url = URLDecoder.decode(linkUrl, "UTF-8")
                    AppNavigationManager.instance.navigate(url)
                } else {
                    val path = currentStem.attributes.get(ComponentRegistry.paddingTop)
                    if (path != null) {
                        url = ModuleUtils.getBetServer(GlobalState).replace("www", linkUrl) + path
                        AppNavigationManager.instance.navigate(url)
                    } else {
                        url = ModuleUtils.getBetServer(GlobalState).replace("www", linkUrl)
                        AppNavigationManager.instance.navigate(url)
                    }
                }
                logLinkSelected(url, currentStem)
            }
        }

        private fun openSecondLink() {
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem, hyperlinks: $hyperlinks")
                return
            }
            val linkUrl = currentStem.attributes.get(ComponentRegistry.paddingLeft)
            if (linkUrl != null) {
                val url: String
                if (linkUrl.startsWith("http")) {
                    url = URLDecoder.decode(linkUrl, "UTF-8")
                    AppNavigationManager.instance.navigate(url)
                } else {
                    val path = currentStem.attributes.get(ComponentRegistry.paddingBottom)
                    if (path != null) {
                        url = ModuleUtils.getBetServer(GlobalState).replace("www", linkUrl) + path
                        AppNavigationManager.instance.navigate(url)
                    } else {
                        url = ModuleUtils.getBetServer(GlobalState).replace("www", linkUrl)
                        AppNavigationManager.instance.navigate(url)
                    }
                }
                logLinkSelected(url, currentStem)
            }
        }

        override fun setup() {
            percentWidth = 1f
            moduleName = ModuleId.FooterModule
            autosizeToTextHeight = true
            // Without a stem, setup returns before super.setup().
            val currentStem = stem ?: return
            val fontSize = currentStem.attributes.get(ComponentRegistry.fontSize)
            val lineHeight = currentStem.attributes.get(ComponentRegistry.lineHeight)
            if (fontSize == null && lineHeight == null) {
                textFormat = smallTextFormat
                super.setup()
                return
            }
            // A missing value falls back to 10 or 45; a non-numeric one makes toFloat throw.
            val size = (fontSize ?: "10").toFloat()
            val lineHeightValue = (lineHeight ?: "45").toFloat()
            textFormat = TextFormat(
                Font.Default(size),
                Palette.footerText,
                TextAlignment.natural,
                LineBreakMode.byWordWrapping,
                lineHeightValue / size
            )
            super.setup()
        }

        override val attributes: SpannableStringBuilder
            get() {
                val builder = SpannableStringBuilder(text)
                for (link in hyperlinks) {
                    // Spans run from range.first up to but not including range.last. For a range
                    // of 1..3 they cover the opening marker and the link text, but not the closing
                    // marker.
                    builder.setSpan(
                        StyleSpan(hyperlinkFormat.font.style),
                        link.range.first,
                        link.range.last,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    builder.setSpan(
                        ForegroundColorSpan(hyperlinkFormat.color.argb),
                        link.range.first,
                        link.range.last,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                return builder
            }

        override fun setX(x: Float) {
            UiState.addSubscriber { size ->
                if (width + x >= size.width) {
                    setWidth(size.width - x)
                }
            }
            super.setX(x)
        }
    }

    open class FooterSizedLabel(context: Context) : FooterBaseItem(context) {

        override var stem: TopicStem? = null
            set(value) {
                field?.removeObserver(this)
                value?.addObserver(this)
                field = value
            }

        override fun setup() {
            percentWidth = 1f
            val currentStem = stem
            if (currentStem != null) {
                val right = currentStem.attributes.get(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
                val left = currentStem.attributes.get(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
                val top = currentStem.attributes.get(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
                val bottom = currentStem.attributes.get(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
                val gap = currentStem.attributes.get(ComponentRegistry.gap)?.toFloatOrNull() ?: 0f
                // Missing or non-numeric padding and gap count as 0.
                layout = FooterLayouts.baseLayout(left, gap, top, right, bottom)
            }
        }
    }

    class FooterInsetItem(context: Context) : FooterBaseItem(context) {

        override var stem: TopicStem? = null
            set(value) {
                value?.addObserver(this)
                field = value
            }

        override fun layout() {
            // Padding is re-read from the stem on every layout pass. With no stem the current
            // layout is kept.
            val currentStem = stem ?: return
            val right = currentStem.attributes.get(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
            val left = currentStem.attributes.get(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
            val top = currentStem.attributes.get(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
            val bottom = currentStem.attributes.get(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
            layout = Layouts.padded(left, top, right, bottom)
        }

        override fun setup() {
            percentWidth = 1f
        }
    }

    class FooterRowItem(context: Context) : FooterBaseItem(context) {

        override var stem: TopicStem? = null
            set(value) {
                value?.addObserver(this)
                field = value
            }

        override fun layout() {
            val currentStem = stem ?: return
            val right = currentStem.attributes.get(ComponentRegistry.paddingRight)?.toFloatOrNull() ?: 0f
            val left = currentStem.attributes.get(ComponentRegistry.paddingLeft)?.toFloatOrNull() ?: 0f
            val top = currentStem.attributes.get(ComponentRegistry.paddingTop)?.toFloatOrNull() ?: 0f
            val bottom = currentStem.attributes.get(ComponentRegistry.paddingBottom)?.toFloatOrNull() ?: 0f
            layout = FooterLayouts.row(left, top, right, bottom)
        }

        override fun setup() {
            percentWidth = 1f
        }
    }

    class ExternalLinkButton(context: Context) : StemTextView(context) {

        override var tapHandler: ((TapEvent) -> Unit)? = { _ ->
            val currentStem = stem
            if (currentStem == null) {
                logLinkError("null stem")
            } else {
                val urlText = currentStem.attributes.get(ComponentRegistry.linkUrl)
                if (urlText != null) {
                    // The selection is logged before decoding, so it is recorded even when
                    // decoding fails.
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
                    val subdomain = currentStem.attributes.get(ComponentRegistry.subdomain)
                    val pagePath = currentStem.attributes.get(ComponentRegistry.pagePath)
                    // Unlike FooterTitle, both values must be non-empty here.
                    if (!subdomain.isNullOrEmpty() && !pagePath.isNullOrEmpty()) {
                        val serverUrl = ModuleUtils.getBetServer(GlobalState).replace("www", subdomain) + pagePath
                        logLinkSelected(serverUrl, currentStem)
                        AppNavigationManager.navigateTo(serverUrl)
                    }
                }
            }
        }

        override fun setup() {
            val feature = stem?.attributes?.get(ComponentRegistry.featureFlag)
            if (feature != null && Features.isHidden(feature)) return

            percentWidth = ScreenMetrics.getSelectorWidthPercentage()
            setHeight(40f)
            textFormat = selectorFormat
            super.setup()
        }

        override var stemAttributeName: ComponentRegistry
            get() = ComponentRegistry.text
            set(value) {}
    }
}
