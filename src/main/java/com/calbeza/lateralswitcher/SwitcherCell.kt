package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.StemTextView

/**
 * One label of a StemListView column. It shows its stem's label, and once that text is non-empty
 * the column is put back into the list at its index (the column may have been left out while it
 * had no content).
 */
internal class SwitcherCell(context: Context) : StemTextView(context) {
    var column: SwitcherRow? = null

    override fun onLayoutChildren() {
        super.onLayoutChildren()
        if (!text.isNullOrEmpty()) column?.dispatchIndex()
    }
}
