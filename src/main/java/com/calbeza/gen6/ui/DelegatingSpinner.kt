/*
 * A spinner that tells its delegate about every setSelection position before the base class
 * applies it.
 */
package com.calbeza.gen6.ui

import android.content.Context
import androidx.appcompat.widget.AppCompatSpinner

internal class DelegatingSpinner(context: Context, mode: Int, val delegate: IndexCallback) : AppCompatSpinner(context, mode) {
    override fun setSelection(position: Int) {
        delegate.onIndexChanged(position)
        super.setSelection(position)
    }
}
