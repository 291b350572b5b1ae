/*
 * A tappable label bound to a topic stem that switches its active state and reports each tap to
 * its delegate. Setting the stem moves the delegate registration and marks the label as changed.
 * The next layout pass then reads the text from the chosen attribute, or from labelOverride when
 * that is non-empty. On first attach the view takes its id from elementId, or, for a topicId that
 * starts with "OV", from a built style key. Detaching or removal without a parent clears the stem.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.UiState

open class StemToggleView(context: Context) : StemLabelBase(context), SwitcherItemView {

    var labelChanged = false

    var stemAttributeName: ComponentRegistry = ComponentRegistry.label

    override var stem: TopicStem? = null
        set(v) {
            field?.removeDelegate(this)
            v?.addDelegate(this)
            labelChanged = true
            field = v
            requestChildUpdate()
        }

    final override fun dispose() {
        UiState.unregisterObserver(this)
        super<StemLabelBase>.dispose()
    }

    override fun onLayoutChildren() {
        // The flag is cleared even when the stem lacks the attribute, in which case the text stays
        // as it was.
        if (labelChanged) {
            labelChanged = false
            stem?.let { stem ->
                stem.stemData.getString(stemAttributeName)?.let { defaultLabelText ->
                    // A non-empty override attribute replaces the default label
                    val labelTex = if (!stem.stemData.getString(ComponentRegistry.labelOverride).isNullOrEmpty())
                    {
                        stem.stemData.getString(ComponentRegistry.labelOverride) ?: ""
                    }
                    else defaultLabelText
                    text = labelTex
                }
            }
        }

        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        super.onFirstAttach()

        val stem = stem ?: return
        if (!stem.stemData.getString(ComponentRegistry.elementId).isNullOrEmpty()) {
            id = stem.stemData.getString(ComponentRegistry.elementId) ?: ""
        } else if (stem.stemData.getString(ComponentRegistry.topicId)?.startsWith("OV") == true) {
            id = StemLookup.buildStyleKey(stem) ?: ""
        }

        // Only activation applies the selected format, and deactivation just clears active. In
        // both cases the delegate gets the stem captured at attach time.
        tapHandler = { _ ->
            if (!active) {
                active = true
                applySelectedFormat()
            } else {
                active = false
            }
            delegate?.onItemStemChanged(this, stem)
        }
    }

    final override fun onDetachedFromWindow() {
        if (superview == null) {
            stem = null
        }
        super.onDetachedFromWindow()
    }

    final override fun onRemoved() {
        // Drop the stem once the view no longer has a parent
        if (superview == null) {
            stem = null
        }
    }
}
