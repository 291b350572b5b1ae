package com.calbeza.mainmodule

/**
 * What the main module tells the view that holds it (SportsbookView): its layout changed, an
 * update screen now covers it, it is ready.
 */
interface ConfigurationChangeListener {
    fun onLayoutRefresh()
    fun onAppUpdateRequired() {}
    fun onReady() {}
}
