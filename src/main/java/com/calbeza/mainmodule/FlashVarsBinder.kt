/*
 * Registers with the shared sports config when built, and copies GlobalState.label into
 * ashesInterceptor each time flash vars are parsed.
 */
package com.calbeza.mainmodule

import com.calbeza.ashes.AshesInterceptor
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener

class FlashVarsBinder(
    var ashesInterceptor: AshesInterceptor
) : SportsConfigListener {

    init {
        GlobalState.sportsConfig.addDelegate(this)
    }

    override fun onReloadStarted() {}

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        // Reads the label from GlobalState, not from the flashVars argument.
        ashesInterceptor.updateLabel(GlobalState.label)
    }
}
