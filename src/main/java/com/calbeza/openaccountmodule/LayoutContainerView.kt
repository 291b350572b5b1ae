/*
 * A transparent container view that, on first attach, installs the default layout so it sizes
 * itself to its component subviews.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutView

internal class LayoutContainerView(context: Context) : LayoutView(context) {
    override fun onFirstAttach() {
        markTransparent()
        layout = createDefaultLayout()
    }
}
