/*
 * A layout view tied to a topic stem that takes its size from that stem's data. The stem setter
 * moves this view's delegate registration from the old stem to the new one. On first attach, the
 * stem's pixel value becomes a horizontal-fill layout. When the center flag is "1", the width is
 * set to the viewport width minus that value.
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.horizontalFill

class RegulatoryImageView(
    context: Context
) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null
        set(value) {
            if (field == value)
                return

            // Unregisters from the replaced stem first, so that stem no longer calls back into
            // this view.
            field?.removeDelegate(delegate = this)

            field = value

            value?.addDelegate(delegate = this)
        }

    override fun onStemInserted(newStem: TopicStem, oldStem: TopicStem) {
        super.onStemInserted(newStem, oldStem)
    }

    override fun recursiveDetachStem() {
        super.recursiveDetachStem()
    }

    override fun detachStem() {
        super.detachStem()
    }

    override fun onFirstAttach() {

        // The stem must be set before first attach, because a missing stem or value gives a width
        // of 0f.
        val width = stem?.stemData?.getString(ComponentRegistry.HorizonPixelKey)?.toFloat() ?: 0f
        layout = horizontalFill(width)

        val isLeft = stem?.stemData?.getString(ComponentRegistry.HorizontalCenterKey)

        if(isLeft == "1"){
            UiState.registerObserver{
                // For example, a viewport 360 wide with a value of 40 gives a width of 320.
                setWidth(it.width - width)
            }
        }

    }

    override fun onReset() {

    }

    // re-layout the parent whenever the width changes
    override var width: Float
        get() = super.width
        set(value) {
            if (super.width == value)
                return

            super.width = value

            (superview as? ComponentView)?.requestChildUpdate()
        }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        super.onStemUpdated(stem, updateData)
    }

    override fun onStemRemoved(oldStem: TopicStem) {
        super.onStemRemoved(oldStem)
    }
}
