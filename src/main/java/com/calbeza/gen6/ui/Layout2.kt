/*
 * Bundles a function run on a LayoutView, its LayoutProperties, and a distributor called with a
 * LayoutNode and properties.
 */
package com.calbeza.gen6.ui

data class Layout2(
    val function: (LayoutView) -> Unit,
    val properties: LayoutProperties,
    val distributor: (LayoutNode, LayoutProperties) -> Unit
) {
    override fun toString(): String =
        "Layout(function=$function, properties=$properties, distributor=$distributor)"
}
