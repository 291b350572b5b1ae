/*
 * Horizontal strip that builds one SelectableCell row per child of its stem, each row holding a
 * CellTextView per grandchild stem. Rows are built only while the spacer is the sole child. So
 * setting the stem before attach defers building to onFirstAttach, which adds the spacer first.
 * Rows are inserted behind the spacer at their computed index, and only rows with visible content
 * are added.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView

class StemGroupView(context: Context) : LayoutView(context) {

    var spacer = ComponentView(context)
    var stem: TopicStem? = null
        set(value) {
            field = value
            value?.let {
                generateItems()
            }
        }

    var items: MutableList<CellTextView> = mutableListOf()

    private var selected: Boolean = false

    private fun generateItems() {
        stem?.let {
            // Runs only when the spacer is the only child, so a stem set again after rows exist
            // builds nothing.
            if (childCount == 1) {
            for (obj in it.getChildren()) {
                val isLevel1 = obj.stemData.getString(ComponentRegistry.stateKey()) == "2"
                val levelKey =     obj.stemData.getString(ComponentRegistry.levelKey()) == "1"

                val level: String? = obj.stemData.getString(ComponentRegistry.levelKey())
                val index: Int? = obj.stemData.getString(ComponentRegistry.countKey())?.toIntOrNull()


                // Children with level "0", or with a missing or non-numeric count, are skipped.
                if (level != "0" && index != null) {
                    var shouldShow = false
                    val stemRow = SelectableCell(context).apply {
                        // State "2" rows go to index 1 and others to count + 1. So count "3" gives
                        // index 4, and index 0 stays the spacer.
                        this.index = if (isLevel1) 1 else
                        index + 1
                        listener = this@StemGroupView
                        width = 20f
                    }
                    for (graggle in obj.getChildren()) {
                        CellTextView(context).apply {
                            width = 20f
                            autosizeToTextHeight = true
                            if (levelKey || isLevel1)
                                text = "0"
                            stem = graggle
                            parentRow = stemRow
                            stemRow.addChild(this)

                            // State "2" cells keep the alt bold style and stay out of items, so
                            // selection never restyles them.
                            if (isLevel1) {
                                textFormat = FutsalTimerHeader.getCenteredBoldAltFormatStatic()
                            } else {
                                textFormat =
                                    if (selected) FutsalTimerHeader.getCenteredBoldFormatStatic() else FutsalTimerHeader.getCenteredFormatStatic()
                                items.add(this)
                            }
                            // A row is shown if it has state "2", level "1", or any cell with
                            // non-empty text.
                            if (isLevel1 ||
                                    levelKey ||
                                    (graggle.stemData.getString(ComponentRegistry.textKey())?.let { it.length > 0} ?: false)) shouldShow = true
                        }
                    }
                    if (shouldShow)
                        stemRow.index?.let { insertChild(stemRow, it) }
                }
            }
            }
        }
    }

    private fun setItemSelected(value: Boolean) {
        // Restyles only on an actual change, switching every tracked cell between the bold and
        // regular centred formats.
        if (selected != value) {
            selected = value
            items.forEach {
                it.textFormat =
                    if (value) FutsalTimerHeader.getCenteredBoldFormatStatic() else FutsalTimerHeader.getCenteredFormatStatic()
            }
        }
    }

    override fun onFirstAttach() {
        layout = horizontalFill()
        includeInLayout = true
        spacer.height = this@StemGroupView.height

        this.addChild(spacer)


        generateItems()
    }
}
