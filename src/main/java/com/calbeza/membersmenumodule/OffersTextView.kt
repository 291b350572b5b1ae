package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver

/**
 * Basic implementation for a SingleLineTextView that can be set up with a stem and just
 * works.
 *
 * You can either use a ComponentRegistry based title and additional text,
 * or you can set your text directly using the offersText property.
 */
open class OffersTextView(context: Context) : SingleLineTextView(context),
    OffersTextDisplay, StemObserver {

    override var transformBy: ((text: String) -> String)? = null

    /**
     * The [ComponentRegistry] attribute that holds the title of this view.
     */
    open var titleAttribute: ComponentRegistry = ComponentRegistry.titleKey()

    /**
     * The [ComponentRegistry] attribute that holds the additional text of this
     * view.
     */
    var additionalTextAttribute: ComponentRegistry = ComponentRegistry.additionalTextKey()

    override var stem: TopicStem? = null
        set(value) {
            field = value
            // A local copy allows the smart cast to non-null.
            val stem = stem
            if (stem != null) {
                stem.addDelegate(this)
            } else {
                // Clearing the stem removes this view from the root stem through onReset.
                onReset()
            }
        }

    override var offersText: String? = null
        set(value) {
            field = value
            // Every assignment refreshes the text, even when the value is unchanged.
            refresh()
        }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Registered on the root stem too, so onStemUpdated also fires for root updates.
        GlobalState.user.addDelegate(this)

        val stem = stem ?: return
        // No title means no text; missing additional text counts as empty, so "Offers" plus null
        // gives "Offers".
        val title = stem.stemData.getString(titleAttribute) ?: return
        val additionalText = stem.stemData.getString(additionalTextAttribute)
        offersText = title + (additionalText ?: "")
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Reads the stem's full attributes rather than updateData, so a partial update still
        // yields the whole string.
        val title = stem.stemData.getString(titleAttribute) ?: return
        val additionalText = stem.stemData.getString(additionalTextAttribute)
        offersText = title + (additionalText ?: "")
    }

    final override fun onReset() {
        GlobalState.user.removeDelegate(this)
    }

}
