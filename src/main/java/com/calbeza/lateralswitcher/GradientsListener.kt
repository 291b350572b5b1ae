/*
 * Callback that bindStem invokes with a changed gradients value, which may be null.
 */
package com.calbeza.lateralswitcher

interface GradientsListener {
    fun onGradientsChanged(gradients: String?)
}
