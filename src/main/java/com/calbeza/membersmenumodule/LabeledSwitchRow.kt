/*
 * Lays out a row whose text label fills the space left of a toggle switch pinned to the right
 * edge. On first attach it fills the label from the stem's label string and adds the switch, and
 * each children update repositions both.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.ui.toggle.ToggleSwitch
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.util.ModuleId

/**
 * A row with a label leading edge and [switch button][ToggleSwitch] trailing edge
 */
abstract class LabeledSwitchRow(context: Context) : AbstractLabelView(context), SwitchButtonOwner {

    override var switchButton = ToggleSwitch(context)

    override val label = AttributedTextField(context)

    override fun onFirstAttach() {
        super.onFirstAttach()
        val loadedStem = this.stem ?: return

        label.unsubscribe(
            loadedStem.stemData.getString(ComponentRegistry.getLabelKey()) ?: "",
            ModuleId.MembersMenuModule
        )
        addChild(switchButton)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        switchButton.includeInLayout = false
        // For example, a 300 wide row with a 50 wide switch puts the switch at x 240, which makes
        // the label 220 wide.
        switchButton.x = width - (switchButton.width + 10f)
        ComponentView.alignment.centerVertically(this, switchButton)
        label.autosizeToTextWidth = false
        label.width = switchButton.x - 2 * 10f
    }
}
