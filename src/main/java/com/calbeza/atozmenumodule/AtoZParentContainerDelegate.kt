/*
 * Callback a child container uses to make its parent menu apply its layout again.
 */
package com.calbeza.atozmenumodule

interface AtoZParentContainerDelegate {
    fun refreshLayout()
}
