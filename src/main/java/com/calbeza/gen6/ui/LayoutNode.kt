package com.calbeza.gen6.ui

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
     * The [x position][x] of the [View]
     */
    var x: Float

    /**
     * The [y position][y] of the [View]
     */
    var y: Float

    /**
     * The [View]'s direct child list
     */
    val children: List<LayoutNode>

    /**
     * The [View]'s subview list
     */
    var subviews: List<LayoutNode>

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
     * The child must be a ViewGroup that is also a LayoutNode and a SubviewHost. Adding does not
     * require NestLeveler.
     */
    fun <T> addChildView(child: T) where T : ViewGroup, T : LayoutNode, T : SubviewHost

    /**
     * Unlike addChildView, insertion and removal also require the child to be a NestLeveler.
     */
    fun <T> insertChildView(child: T, index: Int) where T : ViewGroup, T : LayoutNode, T : SubviewHost, T : NestLeveler

    fun <T> removeChildView(child: T) where T : ViewGroup, T : LayoutNode, T : SubviewHost, T : NestLeveler

    fun layoutChildren()
}
