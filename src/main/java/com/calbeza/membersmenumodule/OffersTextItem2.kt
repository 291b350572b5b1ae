/*
 * A text view whose content comes from one attribute of its stem. Every assignment to offersText
 * calls refresh. The view registers as a delegate of its stem and, at first attach, of the current
 * user. Setting the stem to null calls onStemDetached, which removes the user registration.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView

open class OffersTextItem2(context: Context) :
    AutosizeTextView(context), OffersTextDisplay, OffersTextTarget {

    override var offersText: String? = null
        set(value) {
            field = value
            refresh()
        }

    public override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            // Reads the new value back through the getter, so the delegate is added to the stem
            // just assigned.
            val current = stem
            if (current != null) {
                current.addDelegate(this)
            } else {
                onStemDetached()
            }
        }

    override var textAttribute: ComponentRegistry = ComponentRegistry.detailsString
        set(value) {
            field = value
            // Changing the attribute re-reads the text at once when a stem is present; otherwise
            // it waits for the next layout pass.
            stem?.let { stem ->
                offersText = stem.stemData.getString(textAttribute)
            }
        }

    public override var transformBy: Function1<String, String>? = null

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Paired with the removal in onStemDetached.
        GlobalState.AppLogger.currentUser.addDelegate(this)
    }

    override fun onStemDetached() {
        GlobalState.AppLogger.currentUser.removeDelegate(this)
    }

    override fun onLayoutChildren() {
        val stem = stem ?: return
        // Each layout pass assigns offersText, so refresh runs on every pass even when the text is
        // unchanged.
        offersText = stem.stemData
            .getString(textAttribute)
        super.onLayoutChildren()
    }
}
