/*
 * A StemToggleView row whose label comes from the favourites selection when one of its stem's
 * children is a selected node, and otherwise from the stem's own attribute. On first attach it
 * takes its id from the stem or its parent group and installs a tap handler. Each tap flips active
 * and reports a stem to the delegate.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.favourites.FavouritesManager
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Tap

open class SelectableStemRow(context: Context) : StemToggleView(context) {

    override fun onLayoutChildren() {
        if (labelChanged) {
            labelChanged = false

            val selections = FavouritesManager.getInstance().resolveKeyedNodes()
            val stem = stem ?: return

            // The first selection matching a child of this stem sets the label, and the method
            // returns at once.
            for (child in selections) {
                for (childStemContent in stem.getChildren()) {
                    // A nested item inside a group is skipped; any other match labels the row
                    if (child != childStemContent || (child.hashKey == ComponentRegistry.nestedType && stem.hashKey == ComponentRegistry.groupType)) {
                        continue
                    }

                    text = child.stemData.getString(ComponentRegistry.label)
                    // Returning straight after this call keeps the superclass layout from running
                    // twice.
                    super.onLayoutChildren()
                    return

                }
            }

            // The override label beats the default text, but only when stemAttributeName is
            // present; if it is missing, the text stays unchanged.
            stem.stemData.getString(stemAttributeName)?.let { defaulttext ->
                stem.stemData.getString(ComponentRegistry.overrideLabel)?.let { orIt ->
                    text = orIt
                } ?: kotlin.run {
                    text = defaulttext
                }
            }


        }
        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        super.onFirstAttach()

        val stem = stem ?: return

        // The id is chosen in order: parent group key for a nested item, then itemId, then the
        // stem's style key if sourceKey contains "OV"; otherwise it is left as is. A null style
        // key becomes "".
        if (stem.hashKey == ComponentRegistry.nestedType && stem.parent?.hashKey == ComponentRegistry.groupType) {
            stem.parent?.let {
                val styleKey = StemLookup.buildStyleKey(it)
                id = styleKey ?: ""
            }

        } else if (stem.stemData.getString(ComponentRegistry.itemId) != null) {
            stem.stemData.getString(ComponentRegistry.itemId)?.let { itemId -> id = itemId }

        } else if (stem.stemData.getString(ComponentRegistry.sourceKey)?.contains("OV") == true) {

            val styleKey = StemLookup.buildStyleKey(stem)
            id = styleKey ?: ""
        }
        // The handler captures the stem present at attach time.
        setTapHandler { tap ->
            handleTap(stem, tap)
        }

    }

    private fun handleTap(tappedStem: TopicStem, tap: Tap) {


        // Only turning on applies the selected format; turning off just clears active.
        if (!active) {
            active = true
            applySelectedFormat()
        } else {
            active = false
        }

        val currentStem = stem ?: return

        // A nested item inside a group reports its parent group instead
        val targetStem = if (currentStem.hashKey == ComponentRegistry.nestedType && tappedStem.parent?.hashKey == ComponentRegistry.groupType)
            tappedStem.parent
        else
            tappedStem

        // Nothing is reported when the target is null or no delegate is set.
        targetStem?.let { delegate?.onItemStemChanged(this, it) }
    }


    companion object {
        const val DEFAULT_VALUE = 0
    }
}
