/*
 * Single-line text that shows one attribute of a stem, offersText by default, and re-renders
 * whenever that value is set. The stem setter moves delegate registration between stems. Changing
 * textAttribute re-reads the value from the current stem. First attach registers with
 * GlobalState.user and loads the initial text, and onReset undoes the user registration.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.SingleLineTextView

open class OffersTextItem(context: Context) : SingleLineTextView(context),
    OffersTextDisplay, OffersTextTarget {

    override var stem:TopicStem? = null
        set(value) {
        field?.removeDelegate(this)
        field = value
        // A non-null stem registers this item as its delegate; setting it to null runs onReset,
        // which unregisters from GlobalState.user.
        stem?.addDelegate(this) ?: onReset()
    }

    override var offersText: String? = null
        set(value) {
            field = value
            // Every assignment refreshes, even when the value is unchanged.
            refresh()
        }

    override var textAttribute: ComponentRegistry = ComponentRegistry.offersText
        set(value) {
            field = value
            // With no stem set, the new attribute is read only when onFirstAttach runs with a
            // stem.
            stem?.let { stem->
                offersText = stem.stemData[textAttribute]
            }
        }

    override var transformBy: ((String)->String)? = null

    override fun onFirstAttach() {
        super.onFirstAttach()
        GlobalState.user.addDelegate(this)

        stem?.let {
            offersText = it.stemData[textAttribute]
        }
    }

    override fun onReset() {
        GlobalState.user.removeDelegate(this)
    }
}
