package com.calbeza.gen6.ui

import android.content.Context
import com.calbeza.gen6.data.TopicStem

/**
 * Base view that observes a STEM component for data updates.
 *
 * @param context Context
 */
open class StemView(context: Context) : ComponentView(context), StemObserver {

    private var _stem: TopicStem? = null

    override var stem: TopicStem?
        get() = _stem
        set(value) {
            // Remove this view from the previous stem before adding it to the new one, so only the
            // current stem notifies it.
            _stem?.removeDelegate(this)
            value?.addDelegate(this)
            _stem = value
        }

    override fun onReset() { }
}
