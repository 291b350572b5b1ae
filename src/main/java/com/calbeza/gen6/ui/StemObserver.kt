/*
 * Shared behaviour for views bound to a TopicStem. detachStem unregisters from the stem and clears
 * it; for ComponentView implementers it also calls onStemDetached, resets validation to Normal and
 * forces revalidation. recursiveDetachStem then passes descendant views to notifyObservers so
 * nested observers detach too, and removal of the stem triggers detachStem.
 */
package com.calbeza.gen6.ui

import android.view.ViewGroup
import logging.EntryType
import logging.LogLevel
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.validation.ValidationState

interface StemObserver : StemListener {
    var stem: TopicStem?
    fun onStemDetached() {}

    fun onReset() {}

    fun detachStem() {
        if (stem != null) {
            stem?.removeDelegate(this)
            stem = null

            // Observers that are not ComponentViews stop here after the stem is cleared and never
            // get onStemDetached.
            val layoutContainer = (this as? ComponentView) ?: return

            onStemDetached()
            layoutContainer.validationState = ValidationState.Normal
            layoutContainer.invalidate()
            layoutContainer.forceValidation()
        }
    }

    fun recursiveDetachStem() {
        detachStem()
        if (this is ViewGroup) {
            notifyObservers(this)
        }
        else {
            // Non-ViewGroup observers have no children to walk, so only a log entry is written.
            GlobalState.logger.log("Unable to recursiveDetachStem", LogLevel.INFO, mapOf("Stem Observer" to this.toString()), entryType = EntryType.GEN6_ENTRY)
        }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {

    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {

    }

    override fun onStemRemoved(stem: TopicStem) {
        detachStem()
    }
}
