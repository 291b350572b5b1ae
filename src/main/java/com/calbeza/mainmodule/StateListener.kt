package com.calbeza.mainmodule

/**
 * Callback through which a state picker reports the chosen state's name, code and domain.
 */
interface StateListener {
    fun onStateSelected(stateName: String, stateCode: String, stateDomain: String)
}
