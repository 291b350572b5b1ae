/*
 * Shows an offer's terms in a popup that fills itself from a message subscription. On first attach
 * it subscribes to the topic "#TERMS-<offerId>#", using either the given endpoint or a default
 * terms URL. The delivery handler looks up that topic's stem, takes its first child and builds the
 * content from it: a heading with the title and a close button, then a scroll view holding a
 * subheading field and the decoded terms text. The close button reaches refresh through the
 * heading's listener, which unsubscribes the topic and removes the popup. The viewport observer
 * registered while building is dropped when the hide animator is read.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.util.ModuleId
import logfields.LogFieldFactory
import logging.LogLevel
import renronia.MessageFlag
import java.net.URLDecoder

class OfferTermsPopup(context: Context) : LayoutView(context), StemObserver, MembersMenuRefreshable, AnimatedVisibility {

    val scroll: ValidatedScrollView by lazy { ValidatedScrollView(context) }
    private val heading by lazy { TermsHeading(context) }
    val text: SingleLineTextView by lazy { SingleLineTextView(context) }
    private val termsContainer by lazy { TermsContainer(context) }
    /**
     * offerId and endpoint are read only in onFirstAttach, so they must be set before the popup is
     * attached; a null or empty offerId means nothing is subscribed and the popup stays empty.
     */
    var offerId: String? = null
    override var stem: TopicStem? = null
    var endpoint: String? = null

    /**
     * These lazily built styles are shared by every instance: centerStyle formats the heading
     * title, bodyStyle the subheading and headingStyle the terms body.
     */
    companion object {
        val centerStyle: TextStyle by lazy { buildCenterStyle() }
        val bodyStyle: TextStyle by lazy { buildBodyStyle() }
        val headingStyle: TextStyle by lazy { buildHeadingStyle() }

        private fun buildHeadingStyle() = TextStyle(
            font = FontCache.Default(13f),
            color = ThemePresets.PresetCarbon0,
            alignment = Gravity.left,
            lineBreakMode = LineBreakMode.byWordWrapping
        )

        private fun buildBodyStyle() = TextStyle(
            font = FontCache.Default(11f),
            color = ThemePresets.PresetDeepNavy50,
            alignment = Gravity.left,
            lineBreakMode = LineBreakMode.byWordWrapping
        )

        private fun buildCenterStyle() = TextStyle(
            font = FontCache.Default(15f),
            color = ThemePresets.PresetOrchid0,
            alignment = Gravity.center,
            lineBreakMode = LineBreakMode.byWordWrapping
        )
    }

    /**
     * Returns without changes while no stem is set. The block given to withAfterOnce centres the
     * popup horizontally in its superview and puts it 20 units from the top, and only when a
     * superview exists.
     */
    private fun populate() {
        val stem = stem ?: return

        width = 310f
        layout = withAfterOnce(verticalStack(0f, 0f, 10f, 10f)) {
            superview?.let {
                ComponentView.alignment.centerHorizontally(it, this@OfferTermsPopup)
                y = 20.0f
            }
        }
        markTransparent()

        termsContainer.percentWidth = ScreenMetrics.fullPercentWidth()

        val data = stem.stemData
        val registry = ComponentRegistry

        // The listener is set only when a title exists; TermsHeading adds neither its title nor
        // its close button without one, but the heading is still added below.
        val title = data.getString(registry.titleKey)
        if (title != null) {
            heading.title = URLDecoder.decode(title, "UTF-8")
            heading.listener = this
        }

        heading.percentWidth = ScreenMetrics.fullPercentWidth()
        addChild(heading)

        // Taller scroll area on larger viewports
        UiState.registerObserver(this) { viewportMetrics ->
            scroll.height = if (viewportMetrics.height < 600f) 400f else 500f
        }

        scroll.percentWidth = ScreenMetrics.fullPercentWidth()
        addChild(scroll)

        // The subheading takes its text from the "terms" subscription of the members menu module,
        // passed through unchanged, and grows to the height of that text.
        val subheading = AttributedTextField(context).apply {
            textFormat = Companion.bodyStyle
            percentWidth = ScreenMetrics.fullPercentWidth()
            autosizeToTextHeight = true
            subscribe("terms", ModuleId.MembersMenuModule) { it }
        }
        termsContainer.addChild(subheading)

        val terms = stem.stemData.getString(registry.termsText)
        if (terms != null) {
            val termsText = SingleLineTextView(context).apply {
                autosizeToTextHeight = true
                // This relies on the popup width having been set to 310 above, which gives 265
                // here.
                width = this@OfferTermsPopup.width - 45
                paddingTop = 10.0f
                textFormat = Companion.headingStyle
                this.text = URLDecoder.decode(terms, "UTF-8").formatTimeTokens()
            }
            termsContainer.addChild(termsText)
        }

        // The container goes into the scroll view only after all its children have been added.
        scroll.addChild(termsContainer)
    }

    // Called once the terms topic has been delivered; shows its first child stem.
    private fun subscriptionComplete(topic: String) {
        // A missing stem is logged with its topic; a stem that has no children is silently
        // ignored, leaving the popup empty.
        val stem = GlobalState.store.findStem(topic)
        if (stem == null) {
            GlobalState.logger.log("Unable to retrieve the stem from the treeLookUp for the offer terms popup", LogLevel.ERROR, LogFieldFactory.create("Topic", topic))
            return
        }
        if (stem.getChildren().size > 0) {
            this.stem = stem.getChildren()[0]
            populate()
        }
    }

    /**
     * None is used as the popup position, so PopupManager has no placement of its own to apply;
     * the layout block above sets the position instead.
     */
    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    /**
     * This and the forwarding overrides below name StemObserver explicitly, so its implementation
     * is used rather than that of any other supertype.
     */
    override fun onReset() = super<StemObserver>.onReset()

    /**
     * Showing, hiding and the animation callbacks do nothing here; visibility is driven by the
     * animators and by PopupManager.
     */
    override fun show() {}
    override fun hide() {}
    fun onAnimatedOut() {}
    fun onAnimatedIn() {}

    override fun onStemInserted(parent: TopicStem, child: TopicStem) {
        super<StemObserver>.onStemInserted(parent, child)
    }

    override fun onStemUpdated(parent: TopicStem, block: AttributeBlock) {
        super<StemObserver>.onStemUpdated(parent, block)
    }

    override fun onStemRemoved(parent: TopicStem) {
        super<StemObserver>.onStemRemoved(parent)
    }

    override fun detachStem() {
        super<StemObserver>.detachStem()
    }

    override fun recursiveDetachStem() {
        super<StemObserver>.recursiveDetachStem()
    }

    /**
     * The topic string matches the one built in onFirstAttach, so the same subscription is
     * cancelled; with a null offerId it becomes "#TERMS-#".
     */
    override fun refresh() {
        GlobalState.messageHandler.unsubscribe("#TERMS-${offerId ?: ""}#")
        PopupManager.removePopup(this)
    }

    /**
     * For an offerId of "42" with no endpoint, the topic is "#TERMS-42#" and the URL is
     * "/offersapi/terms/v2/?productid=42&". When an endpoint is set, the standard query parameters
     * are suppressed instead.
     */
    override fun onFirstAttach() {
        if (offerId != null && offerId?.isEmpty()?.not() == true) {
            if (endpoint != null) {
                GlobalState.messageHandler.subscribe("#TERMS-${offerId ?: ""}#", MessageFlag.SUPPRESS_STANDARD_QS_PARAMS, endpoint, handler = ::subscriptionComplete)
            } else {
                GlobalState.messageHandler.subscribe("#TERMS-${offerId ?: ""}#", url = "/offersapi/terms/v2/?productid=${offerId}&", handler = ::subscriptionComplete)
            }
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetCoral0, 2.0f)
    }

    override val showAnimator: Tween
        get() = super<AnimatedVisibility>.showAnimator

    /**
     * Reading this getter has a side effect: it unregisters the viewport observer that populate
     * registered.
     */
    override val hideAnimator: Tween get() {
        UiState.unregisterObserver(this)
        return super<AnimatedVisibility>.hideAnimator
    }

    /**
     * The container stacks the subheading and terms vertically over a pale steel fill, at full
     * percent width.
     */
    class TermsContainer(context: Context) : LayoutView(context) {
        override fun onFirstAttach() {
            this.layout = verticalStack(0f, 9f, 11f, 20f)
            this.percentWidth = ScreenMetrics.fullPercentWidth()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect, ThemePresets.PresetPaleSteel0)
        }
    }

    /**
     * The heading is 62 units high, with the title centred and a 45-wide close button at its right
     * edge.
     */
    class TermsHeading(context: Context): ComponentView(context) {

        var listener: MembersMenuRefreshable? = null
        var title: String? = null
        private var titleText = SingleLineTextView(context)
        private var closeButton = CloseButton(context)

        override fun onFirstAttach() {
            if (title == null) {
                return
            }

            height = 62.0f

            titleText.apply {
                paddingTop = 21.0f
                textFormat = OfferTermsPopup.centerStyle
                percentWidth = ScreenMetrics.fullPercentWidth()
                autosizeToTextWidth = true
                autosizeToTextHeight = true
                text = title
            }
            addChild(titleText)

            closeButton.tapHandler = { listener?.refresh() }
            addChild(closeButton)
        }

        /**
         * The title is centred from the width of its text style. For a heading 310 wide, the close
         * button sits at x = 265, so its 45-unit box ends flush with the right edge.
         */
        override fun onChildrenUpdate() {
            titleText.x = (width - titleText.getTextStyle().width) / 2
            closeButton.x = width - 45.0f
        }
    }

    /**
     * The X is drawn from fixed points: (26,16) to (38,28) and (38,16) to (26,28), a 12-unit
     * square inside the 45 by 45 box. It does not depend on the rect that is passed in.
     */
    class CloseButton(context: Context) : ComponentView(context) {

        private val firstRect = Point2(26.0f, 16.0f)
        private val secondRect = Point2(38.0f, 28.0f)
        private val thirdRect = Point2(38.0f, 16.0f)
        private val fourthRect = Point2(26.0f, 28.0f)

        override fun onFirstAttach() {
            markTransparent()
            width = 45.0f
            height = 45.0f
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

            graphics.drawStrokeLine(ThemePresets.PresetSlateGrey0, 1.0f, firstRect, secondRect)
            graphics.drawStrokeLine(ThemePresets.PresetSlateGrey0, 1.0f, thirdRect, fourthRect)
        }
    }
}
