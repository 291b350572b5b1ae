/*
 * Watches one TopicStem and tells a weakly held PopupDismissListener when the popup should go
 * away: when an update's display status is "2", or when the stem is removed. Setting stem moves
 * the delegate registration from the old stem to the new one.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.StemObserver
import java.lang.ref.WeakReference

class StemListener: StemObserver {
    override var stem: TopicStem? = null
        set(value) {
            // Reassigning the same stem returns early, so the listener is never added twice.
            if(field == value) return
            field?.removeDelegate(this)
            field = value
            value?.addDelegate(this)
        }

    override fun onReset() {}

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val isShowing = updateData[ComponentRegistry.displayStatus]

        // Any other status value, or a missing one, is ignored.
        if (isShowing == "2") {
            targetRef?.get()?.popupDismissed()
        }
    }
    override fun onStemRemoved(stem: TopicStem) {
        targetRef?.get()?.popupDismissed()
        detachStem()
    }

    /**
     * Held weakly so this listener does not keep its target alive; a cleared reference skips the
     * call.
     */
    var targetRef: WeakReference<PopupDismissListener>? = null
}
