package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.util.ModuleId

internal class MyOffersTab(context: Context) : SimpleView(context) {

    /**
     * Used to ensure we don't keep adding to the width after [onLayoutChildren] is invoked.
     */
    var widthApplied: Boolean = false

    /**
     * Measure the text to determine our width.
     */
    override fun onLayoutChildren() {
        super.onLayoutChildren()

        if (widthApplied) return

        widthApplied = true
        // Text 80 wide gives a tab 105 wide; the flag stops repeated layouts from widening it
        // again.
        width = ComponentView.divideByDensity(label.paint.measureText(text ?: "")) + 25f
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        subscribe("myoffers", ModuleId.MembersMenuModule) {
            // New myoffers data clears the flag so the next layout measures again.
            widthApplied = false
            it
        }
    }
}
