/*
 * Shows a padded, auto-sized label whose text is subscribed from the "emptyfreebets" key of the
 * members menu module. onFirstAttach configures and adds the label once; onChildrenUpdate then
 * sets the view height to the label's text height plus its 15f top padding and stretches the label
 * to the view's width.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.util.ModuleId

/**
 * Placeholder label bound to the "emptyfreebets" text.
 */
internal class FreeBetsEmptyView(context: Context) : ComponentView(context) {
    private var messageLabel = SimpleView(context)

    override fun onFirstAttach() {
        messageLabel.subscribe("emptyfreebets", ModuleId.MembersMenuModule) { it }
        messageLabel.paddingTop = 15f
        messageLabel.paddingLeft = 10f
        messageLabel.autosizeToTextHeight = true
        messageLabel.textFormat = OffersStemView.getDefaultStyle()
        addChild(messageLabel)
    }

    override fun onChildrenUpdate() {
        height = messageLabel.getTextStyle().height + messageLabel.paddingTop
        messageLabel.width = width
        alignment.fillWidth(this, messageLabel)
    }
}
