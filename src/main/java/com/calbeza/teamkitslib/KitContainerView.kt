/*
 * Wraps one child component that can be swapped at runtime. The child is added on the next layout
 * pass after it is assigned. It is sized to the container on each children update.
 */
package com.calbeza.teamkitslib

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

internal class KitContainerView(context: Context) : ComponentView(context) {

    var wrappedView: ComponentView? = null
        set(value) {
            // Reassigning the current view returns early, so it is never queued for adding twice.
            if (field == value) return
            field?.onLayoutPass()
            field = value
            if (value != null) {
                pendingAttach = true
                onInvalidated()
                requestChildUpdate()
            }
        }

    private var pendingAttach = true

    override fun onLayoutChildren() {
        if (pendingAttach) {
            wrappedView?.let { addChild(it) }
            pendingAttach = false
        }
    }

    override fun onChildrenUpdate() {
        wrappedView?.height = height
        wrappedView?.width = width
    }
}
