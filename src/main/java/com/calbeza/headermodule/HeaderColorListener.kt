package com.calbeza.headermodule

import com.calbeza.gen6.ui.Color2

/**
 * Receives the header indicator's clear and colour-change callbacks.
 */
interface HeaderColorListener {
    fun onIndicatorCleared()

    fun onColorChanged(colour: Color2)
}
