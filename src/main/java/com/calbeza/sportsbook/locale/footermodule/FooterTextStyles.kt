/*
 * Maps the style keys found in footer data to footer view classes, builds a view by reflection,
 * and holds the shared text styles those views apply to their labels. Each view is built with only
 * a Context, and its stem is assigned afterwards. Children are created lazily and added in
 * onFirstAttach. Most views copy the stem to their children in onLayoutChildren and set styles in
 * onChildrenUpdate before calling the base update. The views read user data and the base URL from
 * GlobalState and navigate through AppNavigationManager when tapped; the regulatory view also
 * follows viewport changes and swaps its image and text style when the width crosses a threshold.
 */
package com.calbeza.sportsbook.locale.footermodule

import android.content.Context
import android.view.MotionEvent
import com.calbeza.footermodule.BaseFooterItem
import com.calbeza.footermodule.FooterView.FooterImageItem
import com.calbeza.footermodule.FooterView.FooterSizedLabel
import com.calbeza.footermodule.horizontalWrapLayout
import com.calbeza.footermodule.verticalStackLayout
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import java.net.URLDecoder
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor
import logging.LogLevel
import app.launcher.LoginModuleHook
import app.theme.ThemePresets

/**
 * Has no state of its own; every member sits in the companion object, so nested views reach the
 * styles as FooterTextStyles.linkStyle and so on.
 */
class FooterTextStyles {

    // Creates footer views from the style keys sent in the footer data.
    companion object StyleFactory {

        /**
         * Keys are compared as exact strings, so "19" matches but 19 with spaces or leading zeros
         * does not. Every class listed here must have a primary constructor that takes just a
         * Context, because createStyledView calls it with that one argument.
         */
        private val stylesByKey: Map<String, KClass<*>> = mapOf(
            "12" to ImagePopupFooterView::class,
            "13" to ImageTextFooterView::class,
            "18" to FiscalCodeFooterView::class,
            "19" to LinkFooterView::class,
            "20" to GreekRegulatoryFooterView::class
        )

        /**
         * Each style is built on first read and then shared by every label that uses it, so a
         * change here affects all of those labels at once.
         */
        val linkHeaderStyle: TextStyle by lazy {
            TextStyle(
                font = FontCache.DefaultBold(13f),
                color = ThemePresets.PresetCharcoal2,
                alignment = Gravity.center
            )
        }

        val linkStyle: TextStyle by lazy {
            TextStyle(
                font = FontCache.Default(11f),
                color = ThemePresets.PresetCharcoal2,
                alignment = Gravity.center
            )
        }

        /**
         * Used for the caption under the image in ImageTextFooterView; word wrapping lets long
         * captions grow downward with autosizeToTextHeight.
         */
        val captionStyle: TextStyle by lazy {
            TextStyle(
                font = FontCache.Default(12f),
                color = ThemePresets.PresetSienna1,
                alignment = Gravity.center,
                lineBreakMode = LineBreakMode.byWordWrapping,
                lineSpacing = 2.6666667f
            )
        }

        /**
         * Shared by both labels of FiscalCodeFooterView.
         */
        val naturalWrapStyle: TextStyle by lazy {
            TextStyle(
                font = FontCache.Default(11f),
                color = ThemePresets.PresetCoral0,
                alignment = Gravity.natural,
                lineSpacing = 1.5454545f
            )
        }

        /**
         * Used only by the tooltip text, where word wrapping keeps lines within the 270-unit limit
         * set in TooltipPopup.
         */
        val popupStyle: TextStyle by lazy {
            TextStyle(
                font = FontCache.Default(13f),
                color = ThemePresets.PresetOrchid0,
                alignment = Gravity.natural,
                lineBreakMode = LineBreakMode.byWordWrapping,
                lineSpacing = 1.5384616f
            )
        }

        /**
         * The regulatory view uses this on narrow screens and headerStyle on wide ones;
         * applyLayout switches between them.
         */
        val listStyle: TextStyle by lazy {
            TextStyle(
                font = FontCache.Default(19f),
                color = ThemePresets.PresetCoral0,
                alignment = Gravity.center,
                lineBreakMode = LineBreakMode.byWordWrapping
            )
        }

        val headerStyle: TextStyle by lazy {
            TextStyle(
                font = FontCache.Default(13f),
                color = ThemePresets.PresetCoral0,
                alignment = Gravity.center,
                lineBreakMode = LineBreakMode.byWordWrapping
            )
        }

        /**
         * Looks up the class for the key, calls its primary constructor with the context, and
         * keeps the result only if it is a StemObserver. An unknown key, a class without a primary
         * constructor, or an instance that is not a StemObserver each yield null. For example,
         * "19" gives a LinkFooterView and "7" gives null.
         */
        fun createStyledView(style: String, context: Context): StemObserver? =
            stylesByKey[style]?.primaryConstructor?.call(context) as? StemObserver

        // Header text with a tappable link to the members page.
        class LinkFooterView(context: Context) : FooterSizedLabel(context) {

            /**
             * The caller sets this after construction, and onLayoutChildren copies it into both
             * labels, so both labels read from the same stem.
             */
            override var stem: TopicStem? = null

            private val headerText by lazy {
                StemLabel(context).apply {
                    moduleName = ModuleId.FooterModule
                }
            }

            private val linkText by lazy {
                StemLabel(context).apply {
                    moduleName = ModuleId.FooterModule
                }
            }

            // Logged-in users go to the members page; everyone else is asked to log in.
            private fun openMembersPage() {
                // The target is built from the base URL by replacing every "www" with "members",
                // because String.replace replaces every occurrence. The user's platform id is then
                // appended as a query value.
                if (GlobalState.user.isLoggedIn) {
                    AppNavigationManager.navigateTo(
                        "${GlobalState.getBaseUrl().replace("www", "members")}/home/mainpage.asp?prdid=1&ibpid=2050&platformid=${GlobalState.user.platformId}"
                    )
                } else {
                    LoginModuleHook.getInstance().showLoginOverlay()
                }
            }

            /**
             * Both labels get the same stem but read different attributes, which onFirstAttach
             * assigns.
             */
            override fun onLayoutChildren() {
                headerText.stem = stem
                linkText.stem = stem
            }

            /**
             * Setup runs once. Header and link read the header and link attributes of one stem,
             * and only the link label gets a tap handler. The header is added first, so it sits
             * above the link in the vertical stack.
             */
            override fun onFirstAttach() {
                super.onFirstAttach()
                contentDescription = "arb"
                layout = verticalStack(5f, 10f, 10f, 10f)
                percentWidth = ScreenMetrics.fullWidth
                headerText.stemAttributeName = ComponentRegistry.headerAttribute
                linkText.stemAttributeName = ComponentRegistry.linkAttribute
                linkText.tapHandler = { openMembersPage() }
                addChild(headerText)
                addChild(linkText)
            }

            /**
             * Styles and widths are applied before super.onChildrenUpdate(), so both labels
             * already have their final style and width when the base update runs. Each label is 20
             * narrower than the view, which matches the two 10-unit side values of the stack; a
             * 360-wide view gives 340-wide labels.
             */
            override fun onChildrenUpdate() {
                headerText.textFormat = FooterTextStyles.linkHeaderStyle
                headerText.autosizeToTextHeight = true
                linkText.textFormat = FooterTextStyles.linkStyle
                linkText.autosizeToTextHeight = true
                headerText.getTextStyle()
                linkText.getTextStyle()
                headerText.width = width - 20f
                linkText.width = width - 20f
                super.onChildrenUpdate()
            }

            /**
             * Fills the whole rect, so the background covers the stack margins as well.
             */
            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                graphics.fillRect(rect, ThemePresets.PresetCoral0)
            }
        }

        // Image with a caption below it.
        class ImageTextFooterView(context: Context) : BaseFooterItem(context) {

            override var stem: TopicStem? = null

            private val image by lazy {
                FooterImageItem(context)
            }

            private val text by lazy {
                StemLabel(context).apply {
                    moduleName = ModuleId.FooterModule
                }
            }

            /**
             * This class copies the stem into its children only here. A stem assigned after first
             * attach does not reach the image or the caption through this class's own code.
             */
            override fun onFirstAttach() {
                layout = verticalStackLayout(
                    topMargin = 17f,
                    verticalGap = 29f,
                    verticalMargin = 16f
                )
                percentWidth = ScreenMetrics.fullWidth
                image.stem = stem
                addChild(image)

                text.stem = stem
                addChild(text)
            }

            /**
             * The caption spans the full width and its height follows its wrapped text; the image
             * is added first, so it sits above the caption.
             */
            override fun onChildrenUpdate() {
                text.percentWidth = ScreenMetrics.fullWidth
                text.autosizeToTextHeight = true
                text.textFormat = FooterTextStyles.captionStyle
                super.onChildrenUpdate()
            }
        }

        // Image that shows a tooltip popup when touched.
        class ImagePopupFooterView(context: Context) : BaseFooterItem(context) {

            override var stem: TopicStem? = null

            private val image by lazy {
                FooterImageItem(context)
            }

            private val popup by lazy {
                TooltipPopup(context)
            }

            /**
             * Input is turned off on the image, and touches on this item are handled in this
             * view's onTouchEvent.
             */
            override fun onFirstAttach() {
                layout = horizontalFill()
                image.stem = stem
                image.userInteractionEnabled = false
                addChild(image)
            }

            /**
             * Only a finger-down opens the popup. It gets this view's stem and x, and a y taken
             * from the raw screen position divided by ComponentView.scale; rawY 600 at scale 2
             * gives y 300. Every event, including the finger-down, is still passed to the base
             * handler, and its result is returned.
             */
            override fun onTouchEvent(event: MotionEvent): Boolean {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    popup.stem = stem
                    popup.x = this.x
                    popup.y = event.rawY / ComponentView.scale
                    PopupManager.addPopup(popup)
                }
                return super.onTouchEvent(event)
            }

            // Tooltip box with an arrow pointing up at the image.
            class TooltipPopup(context: Context) : ComponentView(context), StemObserver, AnimatedVisibility {

                /**
                 * The popup is left out of layout, so it keeps the x and y set in onTouchEvent.
                 * The text is added before the arrow.
                 */
                override fun onFirstAttach() {
                    includeInLayout = false
                    addChild(popupText)
                    addChild(PopupArrow(context))
                }

                /**
                 * The text label is bound to this popup's stem, which onTouchEvent sets from the
                 * image view before the popup is added.
                 */
                override fun onLayoutChildren() {
                    popupText.stem = stem
                }

                override var stem: TopicStem? = null

                override fun onReset() {
                }

                private val popupText by lazy {
                    buildPopupText(context)
                }

                /**
                 * The text starts 270 wide at (10, 19) and is measured. When the measured width is
                 * under 270, the label shrinks to it: a 180-wide text gives a 180-wide label and
                 * popup, while longer text stays at 270 and wraps. The popup's height is twice the
                 * label's height.
                 */
                override fun onChildrenUpdate() {
                    popupText.width = 270f
                    popupText.x = 10f
                    popupText.y = 19f
                    val size = popupText.getTextStyle()
                    if (size.width < 270f) {
                        popupText.width = size.width.toFloat()
                    }
                    width = popupText.width
                    height = popupText.height * 2
                }

                private fun buildPopupText(context: Context): StemLabel {
                    return StemLabel(context).apply {
                        moduleName = ModuleId.FooterModule
                        textFormat = FooterTextStyles.popupStyle
                        autosizeToTextHeight = true
                    }
                }

                /**
                 * Bounds of the filled box, recomputed in updateFrame and drawn in onDrawGraphics.
                 */
                private val clipRect = ScaledRect()

                override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

                override fun show() {
                    PopupManager.removePopup(this)
                }

                override fun hide() {
                }

                fun onPopupRemoved() {
                }

                // The box starts below the arrow.
                override fun updateFrame() {
                    super.updateFrame()
                    // The top value 9 equals the 9-unit height that PopupArrow sets for itself, so
                    // the box begins where the arrow ends.
                    clipRect.setScaledBounds(0f, 9f, width + 10f, height - 14f)
                }

                override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                    graphics.fillRect(clipRect, ThemePresets.PresetCoral0)
                }

                /**
                 * A fixed 16 by 9 triangle placed at x 4, filled in the same color as the box so
                 * the two join.
                 */
                class PopupArrow(context: Context) : ComponentView(context) {

                    override fun onFirstAttach() {
                        x = 4f
                        width = 16f
                        height = 9f
                    }

                    private val arrowPath = PathCommands()

                    /**
                     * The path runs from the top middle to the bottom-left, then to the
                     * bottom-right, and back to the top. For the 16-wide arrow the apex is at x 8,
                     * which makes a triangle pointing up.
                     */
                    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                        arrowPath.moveTo(width / 2f, 0f)
                        arrowPath.lineTo(0f, rect.height())
                        arrowPath.lineTo(rect.width(), rect.height())
                        arrowPath.lineTo(width / 2, 0f)
                        graphics.fillPath(arrowPath, ThemePresets.PresetCoral0)
                    }
                }
            }
        }

        // Regulatory banner with separate mobile and tablet images.
        class GreekRegulatoryFooterView(context: Context) : BaseFooterItem(context), StemObserver {

            /**
             * Two private stems are built from this view's stem. The mobile stem copies the image,
             * height, width and page data attributes under their own names, and a missing
             * attribute is simply not copied.
             */
            override fun onFirstAttach() {
                percentWidth = ScreenMetrics.fullWidth

                val mobileTopicStem = TopicStem()
                stem?.stemData?.getString(ComponentRegistry.imageAttribute)?.let {
                    mobileTopicStem.stemData.putString(ComponentRegistry.imageAttribute, it)
                }
                stem?.stemData?.getString(ComponentRegistry.heightAttribute)?.let {
                    mobileTopicStem.stemData.putString(ComponentRegistry.heightAttribute, it)
                }
                stem?.stemData?.getString(ComponentRegistry.widthAttribute)?.let {
                    mobileTopicStem.stemData.putString(ComponentRegistry.widthAttribute, it)
                }
                stem?.stemData?.getString(ComponentRegistry.pageDataAttribute)?.let {
                    mobileTopicStem.stemData.putString(ComponentRegistry.pageDataAttribute, it)
                }

                mobileImage.stem = mobileTopicStem
                // A missing height or width falls back to 50, so the mobile image defaults to 50
                // by 50. A value that is present but not numeric makes toFloat throw.
                val mobileHeight = mobileTopicStem.stemData.getString(ComponentRegistry.heightAttribute)?.toFloat() ?: 50f
                val mobileWidth = mobileTopicStem.stemData.getString(ComponentRegistry.widthAttribute)?.toFloat() ?: 50f
                mobileImage.height = mobileHeight
                mobileImage.width = mobileWidth
                addChild(mobileImage)

                // The tablet image reads its own attributes but stores them under the common names.
                val tabletTopicStem = TopicStem()
                stem?.stemData?.getString(ComponentRegistry.tabletImageAttribute)?.let {
                    tabletTopicStem.stemData.putString(ComponentRegistry.imageAttribute, it)
                }
                stem?.stemData?.getString(ComponentRegistry.tabletHeightAttribute)?.let {
                    tabletTopicStem.stemData.putString(ComponentRegistry.heightAttribute, it)
                }
                stem?.stemData?.getString(ComponentRegistry.tabletWidthAttribute)?.let {
                    tabletTopicStem.stemData.putString(ComponentRegistry.widthAttribute, it)
                }
                stem?.stemData?.getString(ComponentRegistry.pageDataAttribute)?.let {
                    tabletTopicStem.stemData.putString(ComponentRegistry.pageDataAttribute, it)
                }

                tabletImage.stem = tabletTopicStem
                // The tablet image defaults to 80 high and 169 wide when its attributes are
                // missing. tabWidth is captured by the observer below for the text-width
                // calculation.
                val tabHeight = tabletTopicStem.stemData.getString(ComponentRegistry.heightAttribute)?.toFloat() ?: 80f
                val tabWidth = tabletTopicStem.stemData.getString(ComponentRegistry.widthAttribute)?.toFloat() ?: 169f
                tabletImage.height = tabHeight
                tabletImage.width = tabWidth
                addChild(tabletImage)

                // The text reads this view's own stem, not either image stem; its attribute, style
                // and width are chosen in applyLayout.
                textView.stem = stem
                textView.autosizeToTextHeight = true
                textView.moduleName = ModuleId.FooterModule
                addChild(textView)

                // On each viewport size change the callback runs applyLayout with the tablet width
                // found here. Height, layout and which image is shown are all set in that
                // callback, not in this method.
                UiState.registerObserver(this) { size ->
                    applyLayout(tabWidth, size)
                }
            }

            override fun onReset() {
            }

            /**
             * Fills a teal background and draws two 1-unit lines: one along the top edge and one
             * 20 above the bottom edge.
             */
            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                graphics.fillRect(rect, ThemePresets.PresetTeal1)
                graphics.drawStrokeLine(
                    strokeColor = ThemePresets.PresetCoral0,
                    width = 1f,
                    from = Point2(0f, 0f),
                    to = Point2(rect.width(), 0f)
                )
                graphics.drawStrokeLine(
                    strokeColor = ThemePresets.PresetCoral0,
                    width = 1f,
                    from = Point2(0f, rect.height() - 20),
                    to = Point2(rect.width(), rect.height() - 20)
                )
            }

            // Wide screens show the tablet image, narrow ones the mobile image.
            private fun applyLayout(tabletWidth: Float, size: ViewportMetrics) {
                // The 950 threshold is inclusive, so a width of exactly 950 takes the tablet
                // branch. Each branch removes the other image and inserts its own at index 0,
                // which puts the image before the text. Tablet example: width 1200 with tablet
                // width 169 gives text width 1200 - 169 - 40 = 991.
                if (size.width >= 950f) {
                    height = 169f
                    layout = horizontalWrapLayout(
                        horizontalGap = 10f,
                        topMargin = 16f,
                        verticalMargin = 10f,
                        bottomMargin = 56f
                    )
                    mobileImage.removeFromParent()
                    addSubviewAt(tabletImage, 0)
                    textView.textFormat = FooterTextStyles.headerStyle
                    textView.stemAttributeName = ComponentRegistry.headerAttribute
                    textView.paddingLeft = 20f
                    textView.width = size.width - tabletWidth - 40
                } else {
                    // The narrow branch uses the link attribute and no left padding. For example,
                    // width 400 with a 50-wide mobile image gives text width 400 - 50 - 30 = 320.
                    height = 50f
                    layout = horizontalWrapLayout(
                        horizontalGap = 10f,
                        topMargin = 16f,
                        verticalMargin = 10f,
                        bottomMargin = 40f
                    )
                    tabletImage.removeFromParent()
                    addSubviewAt(mobileImage, 0)
                    textView.textFormat = FooterTextStyles.listStyle
                    textView.stemAttributeName = ComponentRegistry.linkAttribute
                    textView.paddingLeft = 0f
                    textView.width = size.width - mobileImage.width - 30
                }
                // Set in both branches, so every "!" in the shown text becomes " | "; "A!B" is
                // displayed as "A | B".
                textView.transformBy = { stringValue ->
                    stringValue.replace("!", " | ")
                }
            }

            private fun createMobileImage(context: Context): FooterImageItem {
                return FooterImageItem(context)
            }

            /**
             * Both images are created lazily and both get stems in onFirstAttach, but applyLayout
             * keeps only one attached at a time.
             */
            private val mobileImage by lazy {
                createMobileImage(context)
            }

            private fun createTabletImage(context: Context): FooterImageItem {
                return FooterImageItem(context)
            }

            private val tabletImage by lazy {
                createTabletImage(context)
            }

            /**
             * Unlike the images, the label is created together with the view.
             */
            private var textView: StemLabel = StemLabel(context)

            /**
             * Taps on this view go to openRegulatoryPage; the Tap value itself is not read there.
             */
            override var tapHandler: ((Tap) -> Unit)? = {
                openRegulatoryPage(it)
            }

            override var stem: TopicStem? = null

            /**
             * Returns early when there is no stem. A missing page data attribute becomes an empty
             * string, and the decoded empty string leads to the error log instead of navigation.
             * URLDecoder turns escapes such as %2F into "/" and throws IllegalArgumentException on
             * a malformed % sequence.
             */
            private fun openRegulatoryPage(tap: Tap) {
                val currentStem = stem ?: return
                val decodedUrl = URLDecoder.decode(
                    currentStem.stemData.getString(ComponentRegistry.pageDataAttribute).orEmpty(),
                    "UTF-8"
                )
                if (decodedUrl.isNullOrEmpty()) {
                    GlobalState.logger.log(
                        "Greek Regulatory Footer clicked but no page data to navigate to",
                        LogLevel.ERROR
                    )
                } else {
                    AppNavigationManager.navigateTo(decodedUrl)
                }
            }
        }

        // Account number and fiscal code of the logged-in user.
        class FiscalCodeFooterView(context: Context) : FooterSizedLabel(context) {

            /**
             * Both labels are bound to the same stem in onLayoutChildren; the account label reads
             * the default attribute and the fiscal code label reads the link attribute.
             */
            private val numeroDiConto by lazy {
                buildNumeroDiContoText(context)
            }

            private fun buildNumeroDiContoText(context: Context): StemLabel {
                return StemLabel(context).apply {
                    moduleName = ModuleId.FooterModule
                }
            }

            private val codiceFiscale by lazy {
                buildCodiceFiscaleText(context)
            }

            override fun onLayoutChildren() {
                numeroDiConto.stem = stem
                codiceFiscale.stem = stem
            }

            private fun buildCodiceFiscaleText(context: Context): StemLabel {
                return StemLabel(context).apply {
                    moduleName = ModuleId.FooterModule
                }
            }

            /**
             * When the customer id or the fiscal code is empty, the method returns before
             * super.onFirstAttach() and before adding children, so the view stays empty and skips
             * the base first-attach setup. Both values are read once, at first attach.
             */
            override fun onFirstAttach() {
                val platformLoginInfo = GlobalState.user
                if (platformLoginInfo.customerId.isEmpty() || platformLoginInfo.codiceFiscale.isEmpty()) {
                    return
                }
                super.onFirstAttach()
                addChild(numeroDiConto)
                addChild(codiceFiscale)
            }

            /**
             * Each transform appends a colon, a newline and the current user value to the label
             * text. A label "Code" with value "ABC" shows "Code:" on one line and "ABC" below it.
             * The user values are read from GlobalState each time the transform runs.
             */
            override fun onChildrenUpdate() {
                numeroDiConto.textFormat = FooterTextStyles.naturalWrapStyle
                numeroDiConto.transformBy = { accountNumberLabel ->
                    "$accountNumberLabel:\n${GlobalState.user.customerId}"
                }

                codiceFiscale.stemAttributeName = ComponentRegistry.linkAttribute
                codiceFiscale.textFormat = FooterTextStyles.naturalWrapStyle
                codiceFiscale.transformBy = { codiceFiscaleLabel ->
                    "$codiceFiscaleLabel:\n${GlobalState.user.codiceFiscale}"
                }

                // Both labels size to their text in both directions, so the two-line text sets
                // each label's width and height.
                numeroDiConto.autosizeToTextWidth = true
                numeroDiConto.autosizeToTextHeight = true
                codiceFiscale.autosizeToTextWidth = true
                codiceFiscale.autosizeToTextHeight = true
                super.onChildrenUpdate()
            }
        }
    }
}
