package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemObserverDefaults
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.horizontalFill

class RegulatoryImageView(
    context: Context
) : LayoutView(context), StemObserver {

    /**
     * The delegate moves from the old stem to the new one. Reassigning the same stem is a no-op.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (field == value)
                return

            field?.removeDelegate(delegate = this)

            field = value

            value?.addDelegate(delegate = this)
        }

    override fun onStemInserted(newStem: TopicStem, oldStem: TopicStem) {
        StemObserverDefaults.onStemInserted(this, newStem, oldStem)
    }

    override fun recursiveDetachStem() {
        StemObserverDefaults.recursiveDetachStem(this)
    }

    override fun detachStem() {
        StemObserverDefaults.detachStem(this)
    }

    override fun onFirstAttach() {

        // This reads the stem, so the stem must be set before attach, as the header does before
        // addChild. HorizonPixelKey is a percent width, with 0 when missing.
        val width = stem?.stemData?.getString(ComponentRegistry.HorizonPixelKey)?.toFloat() ?: 0f
        setLayout(horizontalFill(width, isPercent = true))

        val isLeft = stem?.stemData?.getString(ComponentRegistry.HorizontalCenterKey)

        // When the key is "1", the width becomes the viewport width minus that same number, e.g.
        // 400 - 30 = 370.
        if(isLeft == "1"){
            UiState.registerObserver{
                setWidth(it.width - width)
            }
        }

    }

    override fun onReset() {

    }

    override fun getWidth() = super.getWidth()

    // re-layout the parent whenever the width changes
    override fun setWidth(value: Float) {
        // Unchanged widths return early, so the parent is asked to re-layout only on real changes.
        if (super.getWidth() == value)
            return

        super.setWidth(value)

        (superview as? ComponentView)?.requestChildUpdate()
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        StemObserverDefaults.onStemUpdated(this, stem, updateData)
    }

    override fun onStemRemoved(oldStem: TopicStem) {
        StemObserverDefaults.onStemRemoved(this, oldStem)
    }
}
