/*
 * Abstract base for a full-screen prompt made of a message and two buttons, whose views and text
 * subclasses supply. On first attach it switches the resource locale to the user's language, adds
 * the children hidden at alpha 0, and fills in text. Viewport updates resize the prompt and swap
 * text styles by width. onChildrenUpdate then sizes and places everything: the message just below
 * mid-height, the primary button under it, and the secondary button pinned near the bottom.
 * Observers registered with this view as owner are removed on detach.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import java.util.Locale

abstract class PromptView(context: Context) : ComponentView(context) {

    abstract val primaryButton: ComponentView
    abstract val secondaryButton: ComponentView
    abstract val message: SingleLineTextView

    abstract val primaryButtonText: SingleLineTextView
    abstract val secondaryButtonText: SingleLineTextView

    abstract fun populateText()

    var delegate: StartupListener? = null
    val localText = LocalText(context)

    override fun onFirstAttach() {
        val config = context.resources.configuration
        val langCode = GlobalState.user.languageId
        // An id missing from the map, or a null id, falls back to "en".
        val locale = Locale(localText.languageMap[langCode] ?: "en")
        config.setLocale(locale)
        // The locale must be applied before populateText runs below, so that strings read through
        // the resources come out in the chosen language.
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)

        // Registering with this view as owner is what lets onDetachedFromWindow remove the
        // observer.
        UiState.registerObserver(this) { applyTextFormats(it) }


        // Each child starts fully transparent, and nothing in this class raises the alpha again.
        message.setAlpha(0f)
        addChild(message)

        // Runs after the message is attached but before the buttons and their labels are.
        populateText()

        primaryButton.setAlpha(0f)
        addChild(primaryButton)
        primaryButton.addChild(primaryButtonText)

        secondaryButton.setAlpha(0f)
        addChild(secondaryButton)
        secondaryButton.addChild(secondaryButtonText)
    }

    override fun onLayoutChildren() {
        // Each layout pass sizes the prompt to the viewport and then reapplies the text styles.
        UiState.registerObserver {
            applyResizeAndFormats(it)
        }
    }

    private fun applyResizeAndFormats(metrics: ViewportMetrics) {
        setWidth(metrics.width)
        setHeight(metrics.height)

        applyTextFormats(metrics)
    }

    private fun applyTextFormats(metrics: ViewportMetrics) {
        // Below 360 the smaller styles are used. For example, width 320 gives caption, body and
        // link, while 400 gives header, subtitle and button.
        val isNarrow = metrics.width < 360f

        message.textFormat = (
            if (isNarrow) StartupTextStyles.captionStyle else StartupTextStyles.headerStyle
        )

        primaryButtonText.textFormat = (
            if (isNarrow) StartupTextStyles.bodyStyle else StartupTextStyles.subtitleStyle
        )

        secondaryButtonText.textFormat = (
            if (isNarrow) StartupTextStyles.linkStyle else StartupTextStyles.buttonStyle
        )
    }



    override fun onChildrenUpdate() {
        // Example: width 400 leaves 360 after 20 on each side, and width 600 leaves 560, which is
        // capped to 500.
        val buttonPadding = 20
        val maxWidth = 500f
        // Content width is capped at maxWidth
        val buttonWidth = if (width - buttonPadding * 2 > maxWidth) maxWidth
        else width - buttonPadding * 2f

        val buttonHeight = 50f
        val messageHeight = 120f

        // The message starts 120 high and then takes its text's height; setting 120 again on later
        // passes would undo that and lay the view out again without end.
        if (!message.autosizeToTextHeight) message.setHeight(messageHeight)
        message.setWidth(buttonWidth)
        message.autosizeToTextHeight = true

        primaryButton.setHeight(buttonHeight)
        primaryButton.setWidth(buttonWidth)
        primaryButtonText.autosizeToTextHeight = true
        primaryButtonText.autosizeToTextWidth = true

        secondaryButton.setHeight(buttonHeight)
        secondaryButton.setWidth(buttonWidth)
        secondaryButtonText.autosizeToTextHeight = true
        secondaryButtonText.autosizeToTextWidth = true

        // The message's top edge sits 2 below the vertical centre.
        message.setY((height / 2f) + 2f)
        ComponentView.alignment.centerHorizontally(this, message)
        // Placed after the message's height is set, 20 below its bottom edge.
        primaryButton.setY(message.y + message.height + 20f)
        ComponentView.alignment.centerHorizontally(this, primaryButton)

        // Centres the label vertically: with a button height of 50 and a text height of 20 it sits
        // at 15.
        primaryButtonText.setY((primaryButton.height - primaryButtonText.getTextStyle().height) / 2f)
        ComponentView.alignment.centerHorizontally(primaryButton, primaryButtonText)

        // The bottom edge sits 50 above the container's. For example, a height of 800 puts a
        // 50-high button at 700.
        secondaryButton.setY(height - 50 - secondaryButton.height)
        secondaryButton.setX((width - secondaryButton.width) / 2f )
        secondaryButtonText.setY((secondaryButton.height - secondaryButtonText.getTextStyle().height) / 2f)
        ComponentView.alignment.centerHorizontally(secondaryButton, secondaryButtonText)
    }

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }
}
