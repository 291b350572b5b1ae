/*
 * Supplies a View outline as a rounded rectangle whose bounds, radius and rounded side can be
 * changed; each setter invalidates the last view that requested an outline, so getOutline reruns
 * with the new values. Bounds and radius pass through ComponentView.scaleValue, with bounds
 * truncated to Int and the radius kept as Float.
 */
package com.calbeza.gen6.ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundedOutlineProvider : ViewOutlineProvider() {

    var left = 0f
        set(value) { field = value; attachedView?.invalidateOutline() }
    var top = 0f
        set(value) { field = value; attachedView?.invalidateOutline() }
    var height = 0f
        set(value) { field = value; attachedView?.invalidateOutline() }
    var width = 0f
        set(value) { field = value; attachedView?.invalidateOutline() }
    var cornerRadius = 0f
        set(value) { field = value; attachedView?.invalidateOutline() }
    var cornerSide = Edge.All
        set(value) { field = value; attachedView?.invalidateOutline() }

    /**
     * Set only inside getOutline, so property changes made before the first outline request
     * invalidate nothing.
     */
    private var attachedView: View? = null

    override fun getOutline(view: View, outline: Outline) {
        attachedView = view
        // For a single rounded side, the rectangle is stretched by cornerRadius past the opposite
        // side, placing those corners beyond the given bounds. For example, Top with top 0, height
        // 40 and radius 8 puts the bottom at scaleValue(48). Edge.All and any other Edge value
        // fall to the last branch, which rounds all four corners within the exact bounds.
        return when(cornerSide) {
            Edge.Top -> outline.setRoundRect(ComponentView.scaleValue(left).toInt(), ComponentView.scaleValue(top).toInt(), ComponentView.scaleValue(left + width).toInt(), ComponentView.scaleValue(top + height + cornerRadius).toInt(), ComponentView.scaleValue(cornerRadius))
            Edge.Bottom -> outline.setRoundRect(ComponentView.scaleValue(left).toInt(), ComponentView.scaleValue(top - cornerRadius).toInt(), ComponentView.scaleValue(left + width).toInt(), ComponentView.scaleValue(top + height).toInt(), ComponentView.scaleValue(cornerRadius))
            Edge.Left -> outline.setRoundRect(ComponentView.scaleValue(left).toInt(), ComponentView.scaleValue(top).toInt(), ComponentView.scaleValue(left + width + cornerRadius).toInt(), ComponentView.scaleValue(top + height).toInt(), ComponentView.scaleValue(cornerRadius))
            Edge.Right -> outline.setRoundRect(ComponentView.scaleValue(left - cornerRadius).toInt(), ComponentView.scaleValue(top).toInt(), ComponentView.scaleValue(left + width).toInt(), ComponentView.scaleValue(top + height).toInt(), ComponentView.scaleValue(cornerRadius))
            else -> outline.setRoundRect(ComponentView.scaleValue(left).toInt(), ComponentView.scaleValue(top).toInt(), ComponentView.scaleValue(left + width).toInt(), ComponentView.scaleValue(top + height).toInt(), ComponentView.scaleValue(cornerRadius))
        }
    }

}
