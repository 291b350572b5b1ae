package com.calbeza.mainmodule.tabs

/**
 * Listener for height changes in tab containers.
 */
interface TabHeightListener {

    /**
     * Called when the tab's height has been updated.
     *
     * @param h the new height
     */
    fun onHeightChanged(h: Float)
}
