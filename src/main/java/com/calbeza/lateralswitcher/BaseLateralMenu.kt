/*
 * Builds lateral menus on an autosizing text view that observes stems. Most stem callbacks go
 * straight to the parent class, and insertion, removal, recursive detach and reset are sealed,
 * while detachStem and onStemUpdated stay open to subclasses.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.StemObserver

abstract class BaseLateralMenu(context: Context) : AutosizeTextView(context), StemObserver {

    final override fun onStemInserted(parent: TopicStem, stem: TopicStem) {
        super.onStemInserted(parent, stem)
    }

    final override fun recursiveDetachStem() {
        super.recursiveDetachStem()
    }

    override fun detachStem() {
        super.detachStem()
    }

    /**
     * Final and empty, so a reset never reaches the parent class handler and no subclass can react
     * to it.
     */
    final override fun onReset() {
        // Do Nothing
    }

    override fun onStemUpdated(stem: TopicStem, block: AttributeBlock) {
        super.onStemUpdated(stem, block)
    }

    final override fun onStemRemoved(stem: TopicStem) {
        super.onStemRemoved(stem)
    }
}
