package com.calbeza.headermodule

import com.calbeza.gen6.ui.Color2

/**
 * Receives header refresh and colour-change callbacks.
 */
interface HeaderColorListener {
    fun onRefresh2()

    fun onColorChanged(colour: Color2)
}
