/*
 * Receives a tapped option's ID and whether that option is a container.
 */
package com.calbeza.openaccountmodule

interface OpenAccountOptionDelegate {
    fun onOptionSelected(optionID: String, isContainer: Boolean)
}
