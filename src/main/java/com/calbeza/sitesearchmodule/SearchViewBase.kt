/*
 * Abstract search layout view acting as ResultDelegate; subclasses supply a heading and reset
 * hook.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView

abstract class SearchViewBase(context: Context) : LayoutView(context), ResultDelegate {

    abstract var heading: ComponentView?

    abstract fun onReset()
}
