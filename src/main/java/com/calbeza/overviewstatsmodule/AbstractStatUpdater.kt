/*
 * Base class for per-fixture stat updaters. Setting fixtureRef registers the updater as a delegate
 * on the fixture's stem. Subclasses override setSortOrder to write fixture.total, and each stem
 * callback here either defers to the inherited behaviour or does nothing.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.StemObserver
import java.lang.ref.WeakReference

open class AbstractStatUpdater : StemObserver {
    final override var stem: TopicStem? = null

    open fun setSortOrder (type: StatType, order: String? = null) {

    }

    final override fun onStemInserted(parent: TopicStem, child: TopicStem) {
        super.onStemInserted(parent, child)
    }
    final override fun recursiveDetachStem() {
        super.recursiveDetachStem()
    }
    final override fun detachStem() {
        super.detachStem()
    }

    final override fun onStemRemoved (stem: TopicStem) {
        // Unregisters from the stem passed in, which need not be the stem property.
        stem.removeDelegate(this)
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {}
    final override fun onStemDetached() {}

    open var fixtureRef : WeakReference<Fixture>? = null

        set(value) {
            field = value
            value?.get()?.stem?.addDelegate(this)
        }
}
