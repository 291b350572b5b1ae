/*
 * Callbacks for selection changes; both default to doing nothing, so implementers override only
 * what they need.
 */
package com.calbeza.gen6.ui

interface ChoiceDelegate {
    fun onSelectionCleared() {}
    fun onItemSelected(item: String) {}
}
