/*
 * Contract for a card's position and progress value, with change callbacks and a state reset; the
 * index may be null.
 */
package com.calbeza.cardstack

interface CardProgress {
    val index: Int?
    val progress: Number
    fun addCallback(callback: (Int) -> Unit)
    fun clearState()
}
