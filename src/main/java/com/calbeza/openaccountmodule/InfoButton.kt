/*
 * A fixed 50 by 50 view that adds a ChevronIcon on first attach. It recentres that icon both
 * horizontally and vertically whenever its children update.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

class InfoButton(
    context: Context
) : ComponentView(context) {

    private val content = ChevronIcon(context)

    override fun onFirstAttach() {
        setHeight(50f)
        setWidth(50f)
        addChild(
            content
        )
    }

    override fun onChildrenUpdate() {
        alignment.centerHorizontally(this@InfoButton, content)
        alignment.centerVertically(this@InfoButton, content)
    }
}
