/*
 * Runs the base child update, then asks the LoggedInView passed in to update its children too.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.ui.SimpleView

class LoggedInHeaderView(
    context: Context,
    private val loggedInView: LoggedInView,
) : SimpleView(context) {
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        loggedInView.requestChildUpdate()
    }
}
