/*
 * Shows a two-line card from a TopicStem: the title entry above the subtitle entry, which is
 * passed through CurrencyFormatter.formatWithSign. Children are built once in onFirstAttach, so
 * the stem must be set before the first attach; without a stem the view stays empty. It implements
 * AnimatedVisibility with popup position None and empty show and hide methods, so visibility
 * requests leave it unchanged.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.CurrencyFormatter

/**
 * Displays a key/value pair with the value formatted by [CurrencyFormatter].
 */
class StemDetailView(context: Context) : LayoutView(context), StemObserver, AnimatedVisibility {

    override var stem: TopicStem? = null

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    override fun show() {}

    override fun hide() {}

    override fun onFirstAttach() {
        val store = stem ?: return
        // The stack's callback invalidates this view through the companion helper.
        layout = verticalStack(0f, 0f, 5f, 20f).withAfterCallback { notifySuperview(this) }
        percentWidth = ScreenMetrics.getPercentWidth()

        val title = store.stemData.getString(ComponentRegistry.getTitleKey()) ?: ""
        // Unlike the balance card, this passes the raw subtitle string to formatWithSign without
        // calling formatCurrency. A missing subtitle passes an empty string.
        val value = CurrencyFormatter.formatWithSign(store.stemData.getString(ComponentRegistry.getSubtitleKey()) ?: "")

        addChild(AttributedTextField(context).apply {
            percentWidth = ScreenMetrics.getPercentWidth()
            autosizeToTextHeight = true
            textFormat = TextStyles.regularStyle
            text = title
        })

        addChild(AutosizeTextView(context).apply {
            percentWidth = ScreenMetrics.getPercentWidth()
            autosizeToTextHeight = true
            textFormat = TextStyles.boldStyle
            text = value
        })
    }

    override fun onReset() {}

    override fun onStemDetached() {}

    companion object {
        private fun notifySuperview(view: StemDetailView) {
            view.onInvalidated()
        }
    }
}
