/*
 * Displays a stem's text, taking the labelOverride attribute when it exists and otherwise the
 * attribute named by stemAttributeName. The stem setter moves the delegate registration, sets
 * labelChanged and requests a child update, and the next onLayoutChildren applies the text once.
 * onFirstAttach derives the id, and onRemoved drops the stem once the view has no superview.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.StemObserver

/* Displays the stem's label attribute by default, preferring the override attribute when present */
internal class StemTextLabel(context: Context) : StemLabelBase(context), StemObserver {

    var labelChanged = false

    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            field?.addDelegate(this)
            labelChanged = true
            // Setting null also flags a change; the layout pass then finds no stem and keeps the
            // old text.
            this.requestChildUpdate()
        }

    var stemAttributeName: ComponentRegistry = ComponentRegistry.label

    override fun onLayoutChildren() {
        if (labelChanged) {
            labelChanged = false
            // The override is read only when the default attribute exists; if the default is
            // missing, the text stays unchanged.
            stem?.stemData?.getString(stemAttributeName)?.let { defaultText ->
                val displayText = stem?.stemData?.getString(ComponentRegistry.labelOverride) ?: defaultText
                text = displayText
            }
        }

        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        stem?.let { it ->
            id = it.stemData.getString(ComponentRegistry.itemId)?:{
                if (it.stemData.getString(ComponentRegistry.typeCode)?.contains("OV") == true) {
                    StemLookup.buildStyleKey(it)?:""
                } else {
                    ""
                }
            }.invoke()
        }
    }

    override var width: Float = 0f
        set(value) {
            // Each width change, including those from the base's UiState observer, requests a
            // child update.
            field = value
            this.requestChildUpdate()
        }

    override fun onRemoved() {
        // Setting stem to null unregisters this view as a delegate of that stem.
        if (superview == null) stem = null
    }
}
