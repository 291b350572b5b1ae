/*
 * Receives a notification whenever CallToActionManager rebuilds or clears its data.
 */
package com.calbeza.calltoactionmodule

interface CallToActionListener {

    fun onChanged()
}
