/*
 * Declares two operations: run work that reports completion through a callback, and reset.
 */
package com.calbeza.headermodule

interface HeaderActions {
    fun runWithCallback(actionComplete: () -> Unit)
    fun reset()
}
