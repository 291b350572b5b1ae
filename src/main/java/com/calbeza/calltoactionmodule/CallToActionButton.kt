package com.calbeza.calltoactionmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId
import com.calbeza.mainmodule.ActionCallback
import com.calbeza.mainmodule.MembersWebPopup
import app.theme.ThemePresets

/**
 * Call to action button component.
 *
 * Renders a tappable button with text and colours from the stem's data.
 * Routes a tap to a navigation or to the members web popup based on stuv data.
 *
 * @param context Android context.
 * @param stem Topic stem containing button configuration.
 * @param isFromMembersMenu Whether the button is shown in the members menu; if not, a pending popup opens on first attach.
 * @param callToActionButtonDelegate Optional callback for card taps.
 */
class CallToActionButton(
    context: Context,
    stem: TopicStem,
    private val isFromMembersMenu: Boolean,
    private val callToActionButtonDelegate: CallToActionButtonDelegate? = null
) : ComponentView(context) {
    companion object {
        private const val MIN_BUTTON_WIDTH = 126f
        private const val BUTTON_HEIGHT = 30f
    }

    /**
     * Configuration parsed from topic stem.
     */
    data class CallToActionButtonData(
        val text: String,
        val textBold: Boolean,
        val textColour: Color2,
        val fontSize: Float,
        val borderColour: Color2,
        val fillColor: Color2,
        val popupPath: String
    )

    /**
     * This must stay above background, because property initialisers run in order and background
     * reads buttonData's colours.
     */
    private val buttonData: CallToActionButtonData = buildButtonData(stem)

    private val textView = AttributedTextField(context)

    private val background = CallToActionBackground(context, buttonData.fillColor, buttonData.borderColour).apply {
        setTapHandler { handleCallToAction() }
    }

    private fun onInitialise() {
        textView.autosizeToTextHeight = true
        val font = if (buttonData.textBold) {
            FontCache.getBold(buttonData.fontSize)
        } else {
            FontCache.getSized(buttonData.fontSize)
        }
        textView.textFormat = TextStyle(
            font!!,
            buttonData.textColour,
            Gravity.center
        )
        textView.subscribe(
            buttonData.text,
            ModuleId.StepUpVerificationHeaderModule,
        ) { it }
    }

    /**
     * The pending popup is only considered when not in the members menu. It waits until the
     * validator reports valid, and visible is cleared straight away rather than when the popup
     * opens.
     */
    override fun onFirstAttach() {
        onInitialise()
        percentWidth = ScreenMetrics.defaultPercentWidth
        markTransparent()

        addChild(background)
        addChild(textView)
        if (!isFromMembersMenu) {
            if (CallToActionManager.instance.shouldShowPopup()) {
                GlobalState.validator.postCallback {
                    showPopup(context)
                }
                CallToActionManager.instance.visible = false
            }
        }
    }

    override fun onChildrenUpdate() {
        height = BUTTON_HEIGHT

        // The text gets 20 of horizontal padding and the button is never narrower than
        // MIN_BUTTON_WIDTH. Text 80 wide gives 100, raised to 126. Text 150 wide gives 170.
        val measuredTextWidth = textView.getTextStyle().width + 20f
        background.width = if (measuredTextWidth < MIN_BUTTON_WIDTH) {
            MIN_BUTTON_WIDTH
        } else {
            measuredTextWidth
        }
        background.height = BUTTON_HEIGHT
        // Centres the background horizontally. With a width of 300 and a background of 126, x is
        // 87.
        background.x = (width - background.width) / 2

        textView.width = width

        ComponentView.alignment.centerHorizontally(this@CallToActionButton, textView)
        ComponentView.alignment.centerVertically(background, textView)
    }

    /**
     * Routes a tap by the display type: a card notifies the delegate and navigates after a short delay,
     * anything else opens the members web popup.
     */
    private fun handleCallToAction() {
        when (CallToActionManager.instance.stuvData?.displayType) {
            CallToActionDisplayMode.CARD -> {
                callToActionButtonDelegate?.onActionTapped()
                // The delegate is notified first, and navigation follows 0.3 later.
                after(0.3f) {
                    navigateTo()
                }
            }
            // A missing stuv data or display type falls back to the popup.
            CallToActionDisplayMode.IFRAME, null -> showPopup(context)
        }
    }

    /**
     * Create and show the members web popup, unless a darkwash is already shown.
     */
    private fun showPopup(context: Context) {
        // When a darkwash is already shown, this returns before enabled is changed, so the manager
        // stays enabled.
        if (PopupManager.isDarkwashShownValue()) return

        var popup: ComponentView?

        popup = MembersWebPopup(context, true)
        popup.url =
            GlobalState.getBaseUrl().replace(
                "www",
                "members",
                false
            ) + "/redirectionapi/router?pageid=97&em=1&prdid=1&platformid=${GlobalState.user.platformId}"

        popup.delegate = object : ActionCallback {
            override fun run() {
                CallToActionManager.instance.enabled = true
            }
        }
        // The manager stays disabled until the popup's delegate runs and sets enabled back to
        // true.
        CallToActionManager.instance.enabled = false

        PopupManager.addPopupWithDarkwash(popup)
    }

    private fun navigateTo() {
        val path = buttonData.popupPath
        AppNavigationManager.navigateTo(path)
    }

    /**
     * Extract button configuration from stem data with defaults.
     *
     * @param stem Topic stem to extract data from.
     * @return [CallToActionButtonData] with extracted or default values.
     */
    private fun buildButtonData(stem: TopicStem): CallToActionButtonData {
        val data = stem.stemData
        // Colours are parsed as base-16 strings, so "ffffff" gives 16777215. A missing text colour
        // defaults to "ffffff", and missing border or fill colours default to "000000". A value
        // that will not parse falls back to presetBlack0Alt. Bold is used only when the value is
        // exactly "1". The font size defaults to 12, and missing text or path default to an empty
        // string.
        return CallToActionButtonData(
            text = data.getString(ComponentRegistry.TEXT) ?: "",
            textBold = data.getString(ComponentRegistry.TEXT_BOLD) == "1",
            textColour = Color2(
                (data.getString(ComponentRegistry.TEXT_COLOUR) ?: "ffffff").toIntOrNull(16)
                    ?: ThemePresets.PresetBlack0Alt.hex
            ),
            fontSize = data.getString(ComponentRegistry.FONT_SIZE)?.toFloatOrNull() ?: 12f,
            borderColour = Color2(
                (data.getString(ComponentRegistry.BORDER_COLOUR) ?: "000000").toIntOrNull(16)
                    ?: ThemePresets.PresetBlack0Alt.hex
            ),
            fillColor = Color2(
                (data.getString(ComponentRegistry.FILL_COLOUR) ?: "000000").toIntOrNull(16)
                    ?: ThemePresets.PresetBlack0Alt.hex
            ),
            popupPath = data.getString(ComponentRegistry.POPUP_PATH) ?: ""
        )
    }

    /**
     * Background component for the call to action button.
     *
     * Draws a rectangle with fill and border colors.
     *
     * @param context Android context.
     * @param fillColor Fill color.
     * @param borderColor Border color.
     */
    class CallToActionBackground(context: Context, private val fillColor: Color2, private val borderColor: Color2) : ComponentView(context) {

        override fun onFirstAttach() {
            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawRoundedBorderedRect(rect, fillColor, borderColor, 1f, 0f)
        }
    }
}
