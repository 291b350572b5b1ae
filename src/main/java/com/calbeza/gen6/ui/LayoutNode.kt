package com.calbeza.gen6.ui

import android.view.View
import android.view.ViewGroup
import com.calbeza.gen6.validation.NestLeveler

/**
 * Sizes and positions are Float values. heightInt and widthInt expose the same dimensions as Int.
 */
interface LayoutNode {
    /**
     * Indicates whether the [View] is currently visible or not
     */
    var visible: Boolean

    /**
     * Indicates whether the [View] should be included in the [superview] layout calculation or not
     */
    var includeInLayout: Boolean

    /**
     * The [width] of the [View]
     */
    var width: Float

    /**
     * The [height] of the [View]
     */
    var height: Float

    /**
     * The [View]'s direct child list
     */
    val children: List<LayoutNode>

    /**
     * The [View]'s subview list
     */
    val subviews: List<LayoutNode>

    /**
     * The [height] as an Int
     */
    var heightInt: Int

    /**
     * The [width] as an Int
     */
    var widthInt: Int

    /**
     * The parent [View], or `null` if the [View] has no parent view
     */
    var superview: LayoutNode?

    var percentWidth: Float

    var staticWidth: Int

    fun onLayoutPass()

    /**
     * The child must be a ViewGroup that is also a LayoutNode, a SubviewHost and a NestLeveler.
     */
    fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost

    fun <T> insertChild(child: T, at: Int) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost

    /**
     * Removal does not require NestLeveler.
     */
    fun <T> removeSubview(subview: T) where T : ViewGroup, T : LayoutNode, T : SubviewHost

    fun layoutChildren()
}

/**
 * Position in dp. Every LayoutNode is a View, whose getX/setX the implementers keep in dp.
 */
var LayoutNode.x: Float
    get() = (this as View).x
    set(value) {
        (this as View).x = value
    }

var LayoutNode.y: Float
    get() = (this as View).y
    set(value) {
        (this as View).y = value
    }
