/*
 * Container that applies an assignable Layout2: setting it caches the layout's function,
 * properties and distributor and invalidates the view. Two flags drive the work: layoutPending
 * makes onChildrenUpdate run the distributor once with the cached properties, or verticalMeasure
 * when no distributor is cached, while invalidation hands the view to ValidationManager and
 * updateLayout runs the cached function followed by postLayout. Adding, inserting or removing
 * children, and changing the width, set one or both of them.
 */
package com.calbeza.gen6.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.calbeza.gen6.validation.LayoutValidatable
import com.calbeza.gen6.validation.NestLeveler
import com.calbeza.gen6.validation.ValidationManager

@Suppress("LeakingThis")
open class LayoutView(context: Context): ComponentView(context), LayoutValidatable {
    override var needsLayout = false

    open var layout: Layout2? = null
        set(value) {
            // Reassigning the same layout returns early without resetting the caches or
            // invalidating.
            if (value == field) {
                return
            }

            field = value

            // These are read after field is set, so a null layout clears all three caches.
            layoutCallback = layout?.function
            layoutBounds = layout?.properties
            layoutBlock = layout?.distributor

            onInvalidated()
        }
    private var layoutCallback: ((LayoutView) -> Unit)? = null
    private var layoutBounds: LayoutProperties? = null
    private var layoutBlock: ((LayoutNode, LayoutProperties) -> Unit)? = null

    var postLayout: (() -> Unit)? = null
    private var layoutPending = true

    final override fun onInvalidated() {
        // Returns while a layout or child creation is already flagged, so repeated changes are not
        // passed to ValidationManager again.
        if (needsLayout || needsCreateChildren) {
            return
        }

        ValidationManager.instance.invalidateLayout(this)

        super.onInvalidated()
    }

    final override fun addSubviewListener(subview: View) {
        if (layout != null) {
            onInvalidated()
        }

        // Distribution is already scheduled, so no further child update is requested.
        if (layoutPending) {
            return
        }

        markLayoutPending()
    }

    override fun onRemoved() {
        if (layout != null) {
            onInvalidated()
        }
    }

    final override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)

        if (layout != null) {
            onInvalidated()
        }
    }

    override fun onChildrenUpdate() {
        if (layoutPending) {
            // Cleared before the block runs, so each marking triggers one distribution.
            layoutPending = false

            val nLayoutBounds = layoutBounds ?: LayoutProperties()

            val block = layoutBlock ?: verticalMeasure

            block(this, nLayoutBounds)
        }
    }

    override var width: Float
        get() = super.width
        set(value) {
            if (super.width == value) {
                return
            }

            super.width = value

            markLayoutPending()

            // Distribution is always re-marked, but a layout pass is requested only when a layout
            // function exists.
            if (!needsLayout && layoutCallback != null) {
                requestLayoutIfNeeded()
            }
        }

    override fun <T> insertChild(child: T, at: Int) where T: ViewGroup, T: NestLeveler, T: LayoutNode, T: SubviewHost {
        super.insertChild(child, at)

        if (layoutPending) {
            return
        }

        markLayoutPending()
    }

    override fun <T> addChild(child: T) where T: ViewGroup, T: NestLeveler, T: LayoutNode, T: SubviewHost {
        super.addChild(child)

        if (layoutPending) {
            return
        }

        markLayoutPending()
    }


    fun markLayoutPending() {
        layoutPending = true

        requestChildUpdate()
    }

    fun requestLayoutIfNeeded() {
        if (needsLayout || needsCreateChildren) {
            return
        }

        ValidationManager.instance.invalidateLayout(this)
    }

    override fun updateLayout() {
        layoutCallback?.invoke(this)

        postLayout?.invoke()
    }
}
