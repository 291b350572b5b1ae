/*
 * Shows a stem's title in a full-width text field that grows to its text height. The card uses a
 * horizontal fill layout with a 20-unit bottom margin. The field is built in onFirstAttach from
 * the stem's title attribute. Without a stem the card stays empty, and onReset does nothing.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.horizontalFill

/**
 * Card that shows the stem's title in an AttributedTextField.
 */
class StemTitleCard(context: Context) :
    LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    override fun onFirstAttach() {
        val stem = stem ?: return

        layout = horizontalFill(bottomMargin = 20f)
        percentWidth = ScreenMetrics.fullPercent

        val titleText = AttributedTextField(context)
        titleText.apply {
            text = stem.stemData.getString(ComponentRegistry.title)
            textFormat = TextStyles.regularStyle
            autosizeToTextHeight = true
            percentWidth = ScreenMetrics.fullPercent
        }

        addChild(titleText)
    }

    override fun onReset() {
    }
}
