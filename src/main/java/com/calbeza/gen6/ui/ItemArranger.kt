/*
 * Places one LayoutNode relative to another by docking, centering, padding, aligning or filling
 * width. Only placeBelow has a default body: it sets the item's y to the target's bottom edge, so
 * a target at y 10 with height 30 puts the item at 40.
 */
package com.calbeza.gen6.ui

interface ItemArranger {
    fun dockLeft(target: LayoutNode, item: LayoutNode, padding: Float)
    fun dockRight(target: LayoutNode, item: LayoutNode, padding: Float)
    fun centerHorizontally(target: LayoutNode, item: LayoutNode)
    fun centerVertically(target: LayoutNode, item: LayoutNode)
    fun padTop(target: LayoutNode, item: LayoutNode, padding: Float)
    fun alignTop(target: LayoutNode, item: LayoutNode)
    fun alignBottom(target: LayoutNode, item: LayoutNode)
    fun padBottom(target: LayoutNode, item: LayoutNode, padding: Float)
    fun fillWidth(target: LayoutNode, item: LayoutNode)
    fun padEnd(target: LayoutNode, item: LayoutNode, padding: Float)
    /** Puts item just under target, both children of one parent. */
    fun placeBelow(target: LayoutNode, item: LayoutNode) { item.y = target.y + target.height }
}
