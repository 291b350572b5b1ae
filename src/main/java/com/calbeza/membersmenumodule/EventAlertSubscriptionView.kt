/*
 * Shows one event-alert subscription as a 45-unit-high row with a close icon, a text label, an
 * optional in-play badge and an optional chevron. onFirstAttach builds the children from
 * subscription, so subscription must be set before the view first attaches. onChildrenUpdate then
 * positions them and narrows the label to fit before the chevron. Tapping the close icon passes
 * the row itself to delegate, while tapping the row passes the subscription only when it has page
 * data.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.pushnotificationslib.EventAlertsResponse
import app.theme.ThemePresets

class EventAlertSubscriptionView(context: Context,
                                 private val delegate: EventAlertListener): ComponentView(context) {

    companion object {

        /**
         * Built on the first read of textFormat and then shared by every row.
         */
        private val textFormatHolder = lazy {
            TextStyle(FontCache.Default(13F),
                      ThemePresets.PresetRose0,
                      Gravity.natural)
        }

        /**
         * Get the TextStyle for this view
         */
        val textFormat get() = textFormatHolder.value
    }

    /**
     * The setter only stores the value, and nothing here rebuilds the children that onFirstAttach
     * adds.
     */
    var subscription: EventAlertsResponse.EventAlertClassification.EventAlertSubscription? = null
        set(value) {
            field = value

        }

    var classificationId: Int? = null

    /**
     * Label for this item
     */
    private val textLabel = AutosizeTextView(context)

    /**
     * Tappable icon for this item
     */
    private val tapIcon = CloseIcon(context)

    /**
     * Shows downstream navigation
     */
    private val pageDataIcon = ChevronView(context)

    /**
     * Shows the In-Play badge
     */
    private val inPlayIcon = LiveBadgeItem(context, 0)

    /**
     * Row taps are ignored until a subscription is set, and they are forwarded only when it has
     * page data, the same case in which the chevron is added.
     */
    override var tapHandler: ((Tap) -> Unit)? = handler@{
        val subscription = subscription ?: return@handler
        if (subscription.pageData.isNotEmpty()) {
            delegate.onSubscriptionSelected(subscription)
        }
    }

    override fun onFirstAttach() {

        // Without a subscription no children are added, and onChildrenUpdate also returns early.
        val subscription = subscription ?: return

        markTransparent()

        percentWidth = ScreenMetrics.fullWidthPercent
        height = 45F

        textLabel.apply {
            autosizeToTextHeight = true
            autosizeToTextWidth = true
            textFormat = EventAlertSubscriptionView.textFormat
            text = subscription.text
        }

        addChild(tapIcon)
        tapIcon.tapHandler = { delegate.onItemSelected(this) }

        addChild(textLabel)

        if (subscription.isInPlay) {
            addChild(inPlayIcon)
        }

        if (subscription.pageData.isNotEmpty()) {
            addChild(pageDataIcon)
        }

    }

    /**
     *
     * Lays out all components
     *
     */
    override fun onChildrenUpdate() {

        val subscription = subscription ?: return

        textLabel.x = tapIcon.x + tapIcon.width

        inPlayIcon.y = textLabel.height / 2 - inPlayIcon.height / 2
        // The badge is placed 5 units after the width of the label's text, not after the label's
        // frame.
        inPlayIcon.x = textLabel.x + textLabel.getTextStyle().width + 5

        pageDataIcon.x = width - pageDataIcon.width - 5F

        // The chevron's x is used here whether or not it was added. For example, with width 300, a
        // chevron 20 wide at x 275 and the label at x 30, the label gets 300 - 30 - 25 = 245
        // units.
        val availableTextLabelWidth = width - textLabel.x - (width - pageDataIcon.x)

        if(!subscription.isInPlay){
            textLabel.autosizeToTextWidth = false
            textLabel.width = availableTextLabelWidth
        }else{
            // With a badge, the label shrinks only when label plus badge would overrun. The badge
            // then moves to just after the narrowed label. Otherwise the label takes its text's
            // width again (a pass before the row had its width narrowed it).
            if((textLabel.width + inPlayIcon.width) > availableTextLabelWidth){
                textLabel.autosizeToTextWidth = false
                // Leaves room for the badge's text width, then moves the badge flush against the
                // narrowed label.
                textLabel.width = availableTextLabelWidth - inPlayIcon.getTextStyle().width
                inPlayIcon.x = textLabel.x + textLabel.width

            } else textLabel.autosizeToTextWidth = true
        }

        ComponentView.alignment.centerVertically(this, tapIcon)
        ComponentView.alignment.centerVertically(this, textLabel)
        ComponentView.alignment.centerVertically(this, pageDataIcon)
        ComponentView.alignment.centerVertically(this, inPlayIcon)
    }
}
