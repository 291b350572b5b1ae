/*
 * A label that takes the footer's bold style and 10 units of left padding, sizes itself to its
 * text, and drops its "eventalerts" subscription for this module on first attach.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.util.ModuleId

internal class MembersMenuLabel(context: Context) : SimpleView(context) {
    override fun onFirstAttach() {
        super.onFirstAttach()
        unsubscribe("eventalerts", ModuleId.MembersMenuModule)

        paddingLeft = 10f
        textFormat = MembersMenuFooterView.boldLeftStyle
        autosizeToTextWidth = true
        autosizeToTextHeight = true
    }
}
