/*
 * Implementers must supply only onLayoutChanged; the other callbacks default to nothing.
 */
package com.calbeza.gen6.ui

import android.view.View

interface SubviewHost {
    fun addSubviewListener(subview: View) {
    }

    fun onLayoutChanged()

    fun onRemoved() {
    }
}
