/*
 * Builds a horizontal row of SwitcherRow columns from a stem's children, with one SwitcherCell per
 * grandchild stem in each column. Columns are built when a non-null stem is assigned and the view
 * has no subviews yet. A column is inserted only when it has content, but stemList keeps every
 * column created. The container is 38 high, uses a gap of 7 and sets its own width.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill

/**
 * View for rendering a list of stems.
 */
internal class StemListView(context: Context) : LayoutView(context) {
    /**
     * Setting null leaves existing columns in place.
     */
    var stem: TopicStem? = null
        set(value) {
            field = value
            if (value != null) {
                buildColumns()
            }
        }

    var stemList: MutableList<SwitcherRow> = ArrayList()

    private val itemGap = 7f

    // Builds the columns only once; skipped when subviews already exist.
    private fun buildColumns() {
        if (subviews.isNotEmpty()) return
        val stem = stem ?: return
        for (columnStem in stem.getChildren()) {
            // Children whose stem code is "0" get no column at all.
            if (columnStem.stemData.getString(ComponentRegistry.stemCodeKey) == "0") continue
            val isCompact = columnStem.stemData.getString(ComponentRegistry.displayTypeKey) == "2"
            val column = SwitcherRow(context)
            var hasContent = false
            if (isCompact) {
                column.span = 1
            } else if (columnStem.stemData.getString(ComponentRegistry.spanKey)?.toIntOrNull() != null) {
                // A parseable span such as "2" becomes 3; without one, the column keeps the span
                // it was created with.
                column.span = (columnStem.stemData.getString(ComponentRegistry.spanKey)?.toIntOrNull() ?: 0) + 1
            }
            column.listener = this
            // The column is added before its content is known, so stemList also holds columns that
            // are never inserted.
            stemList.add(column)
            for (itemStem in columnStem.getChildren()) {
                val cell = SwitcherCell(context)
                cell.height = 18f
                cell.stem = itemStem
                cell.column = column
                column.addChild(cell)
                val textFormat: TextStyle = if (columnStem.stemData.getString(ComponentRegistry.displayTypeKey) == "2") {
                    ScoreHeaderView.smallLeftStyle
                } else {
                    ScoreHeaderView.regularRightStyle
                }
                cell.textFormat = textFormat
                if (!isCompact) {
                    val label = itemStem.stemData.getString(ComponentRegistry.labelKey)
                    // The cell stays in the column; a missing label only stops it counting as
                    // content, and compact columns count every cell.
                    if (label.isNullOrEmpty()) continue
                }
                hasContent = true
            }
            if (hasContent) {
                // A column with a null index is not inserted.
                column.index?.let { insertChild(column, it) }
            }
        }
    }

    override fun onFirstAttach() {
        height = 38f
        layout = horizontalFill(itemGap, setsWidth = true)
    }
}
