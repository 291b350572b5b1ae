/*
 * Callback that ClassificationBroadcaster runs with the new id after storing each selection.
 */
package com.calbeza.atozmenumodule

interface ClassificationChangeListener {
    fun onClassificationChanged(toClassificationId: String)
}
