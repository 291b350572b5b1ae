/*
 * Wraps one OkBannerView that shares this view's stem and sends its taps to delegate.refresh; if
 * the delegate is null, taps are ignored. Nothing is built if there is no stem at first attach.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.verticalStack

class TapDelegateView(context: Context) : LayoutView(context), StemObserver {

    override var stem: TopicStem? = null

    var delegate: Refreshable? = null

    override fun onFirstAttach() {
        val store = stem ?: return
        layout = verticalStack(0f, 10f, 0f, 0f)
        percentWidth = ScreenMetrics.getPercentWidth()

        addChild(OkBannerView(context).apply {
            setTapHandler { notifyDelegate(this@TapDelegateView) }
            stem = store
            // Copies the container's width at this moment; this code does not pass on later width
            // changes.
            width = this@TapDelegateView.width
        })
    }

    override fun onStemDetached() {}

    private fun notifyDelegate(view: TapDelegateView) {
        view.delegate?.refresh()
    }
}
