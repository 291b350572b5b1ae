/*
 * Shows a cash-out text button from a stem and puts a tick icon in front of it once the stem's
 * status is complete. onStemUpdated only flags that the status changed. The check runs later in
 * onLayoutChildren, which clears the flag and looks up the status. showSettledIcon is guarded by
 * settledIconShown, so repeated complete updates insert one icon.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver

internal class CashOutItem(context: Context) : LayoutView(context), StemObserver {
    override var stem: TopicStem? = null
    var cashOutButton = OffersTextItem2(context)
    /**
     * Starts true so the first layout pass checks the status even if no update has arrived.
     */
    private var statusChanged = true
        set(value) {
            field = value
        }
    private var settledIconShown = false

    override fun onFirstAttach() {
        markTransparent()
        layout = verticalStack(verticalMargin = 15f, bottomMargin = 15f)

        cashOutButton.run {
            autosizeToTextWidth = true
            height = 23f
            // The stem is copied once, at first attach; a stem assigned to this item later is not
            // passed on to the button.
            stem = this@CashOutItem.stem
            textFormat = OfferItemView.dateFormat
            textAttribute = ComponentRegistry.displayText
        }

        addChild(cashOutButton)
    }

    override fun onReset() {}

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if(updateData[ComponentRegistry.status] != null) statusChanged = true
    }

    override fun onLayoutChildren() {
        if(statusChanged) {
            statusChanged = false
            val stem = stem ?: return
            // A missing status is treated as "3".
            val status = ActivityState.lookup(stem.stemData[ComponentRegistry.status] ?: "3")
            if(status == ActivityState.Complete){
                showSettledIcon()
            }
        }
    }

    fun showSettledIcon(){
        if(settledIconShown) return
        settledIconShown = true
        // Index 0 puts the tick before the button in the vertical stack.
        insertChild(TickIcon(context), 0)
        cashOutButton.textFormat = OfferItemView.dateFormat
    }
}
